/*
 * Backs a ListView of scheduled rides, where each row shows the ride time, its id and the pick-up
 * and drop-off addresses. The addresses are looked up asynchronously from the stored coordinates.
 * Rows are recycled through ViewHolder, and each holder remembers which ride it shows, so late
 * address results do not land on a recycled row. Pressing delete asks for confirmation and cancels
 * the ride on the server. Only on success does it tell RideLaterService to drop the ride, remove
 * the row and report the new count to the listener.
 */
package com.zalralio.wifycab.Activities.MainPageUser.RideLater;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalralio.wifycab.Activities.MainPageUser.Connector;
import com.zalralio.wifycab.Backend.DataModels.RideRequestModel;
import com.zalralio.wifycab.Backend.GoogleLocation.GoogleCoordinateFetcher;
import com.zalralio.wifycab.R;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RideLaterListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    OnItemsUpdateListener onItemsUpdateListener;
    /**
     * After construction this is the caller's own list object, so rows removed here also disappear
     * from it.
     */
    List<RideRequestModel> items = new ArrayList<>();
    /**
     * Replaced with a new Connector on every removal.
     */
    Connector connector;


    public interface OnItemsUpdateListener{
        public void onItemsUpdate(int NumberOfRides);
    }

    public RideLaterListAdapter(Context context, List<RideRequestModel> items, OnItemsUpdateListener onItemsUpdateListener) {
        this.context = context;
        this.items = items;
        this.onItemsUpdateListener = onItemsUpdateListener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public RideRequestModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates and caches the views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        ViewHolder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.ride_later_list_item , null);
            holder = new ViewHolder();
            holder.time = convertView.findViewById(R.id.ride_later_list_item_time);
            holder.id = convertView.findViewById(R.id.ride_later_list_item_code);
            holder.pickat = convertView.findViewById(R.id.ride_later_list_item_pickat);
            holder.dropat = convertView.findViewById(R.id.ride_later_list_item_dropat);
            holder.delete = convertView.findViewById(R.id.ride_later_list_item_delete);

            convertView.setTag(holder);

        }else {
            holder = (ViewHolder) convertView.getTag();

        }

        RideRequestModel mRequestModel = getItem(position);

        //Setting Time
        Date date = null;
        // Ride date and time are joined with a space and read in the US locale. A stored time of
        // "14:05:00" comes out as "02:05 PM" in the row text.
        try {
            date =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" , Locale.US).parse(
                    mRequestModel.getRide_Date() + " " + mRequestModel.getRide_Time());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        final String rideTime = new SimpleDateFormat("MMMM dd yyyy, hh:mm a").format(date);

        holder.time.setText(rideTime);

        //Setting id
        holder.id.setText("ID : "+getItem(position).getRide_ID());

        //Setting delete click
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm is the positive button and cancel is the neutral one, whose empty
                // callback just lets the dialog close. The position used on confirm is the one
                // captured when the row was drawn.
                showMessage("Are you sure ?" , "Remove pending ride at "+rideTime,"CONFIRM", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        removeRide(getItem(position).getRide_ID() , position);
                        dialog.dismiss();
                    }
                }, "CANCEL", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                },null,null);
            }
        });

        //Setting PickUp point
        holder.pickat.setText("Pick At : Loading address...");
        // Both address callbacks write into this holder whenever their lookup returns, unless the
        // row has been recycled for another ride by then. The "Loading address..." text stays
        // until then.
        final ViewHolder finalHolder = holder;
        final RideRequestModel finalModel = mRequestModel;
        holder.model = mRequestModel;
        // Coordinates are stored as strings and parsed to doubles here; a value that is not a
        // number throws out of getView.
        new GoogleCoordinateFetcher(context).getAddress(
                Double.valueOf(getItem(position).getFrom_Latitude()),
                Double.valueOf(getItem(position).getFrom_Longitude()),
                new GoogleCoordinateFetcher.PlaceInterface(){

           @Override
           public void onPlaceAvailable(String PlaceName) {

            if (finalHolder.model == finalModel)
                finalHolder.pickat.setText("Pick At : "+PlaceName);
           }
        });

        //Setting Drop point
        holder.dropat.setText("Drop At : Loading address...");
        new GoogleCoordinateFetcher(context).getAddress(
                Double.valueOf(getItem(position).getTo_Latitude()),
                Double.valueOf(getItem(position).getTo_Longitude()),
                new GoogleCoordinateFetcher.PlaceInterface(){

                    @Override
                    public void onPlaceAvailable(String PlaceName) {

                        if (finalHolder.model == finalModel)
                            finalHolder.dropat.setText("Drop At : "+PlaceName);
                    }
                });
        return convertView;
    }

    /**
     * Shows a "please wait" dialog that cannot be dismissed while the server cancel runs, and
     * closes it whichever way the call ends.
     */
    private void removeRide(String ride_ID, final int position) {

        final MaterialStyledDialog updatingDialog =showMessage("Removing ride" , "Please wait" , null,null,null,null,null,null);
        updatingDialog.setCanceledOnTouchOutside(false);
        updatingDialog.setCancelable(false);

        connector = new Connector(context);
        connector.cancelRideLater(ride_ID, new Connector.CancelRideLaterListeners() {
            @Override
            public void onSuccess() {

                // The phone forgets the ride too, so that its alarm no longer starts the search.
                context.startService(new Intent(context, RideLaterService.class).putExtra("action", "remove").putExtra("ride_request_model", items.get(position)));
                // The service intent above reads the ride at this position before it is removed,
                // so both refer to the same ride. The listener then gets the new size, e.g. 2
                // after deleting one of 3 rides.
                items.remove(position);
                notifyDataSetChanged();
                onItemsUpdateListener.onItemsUpdate(getCount());
                updatingDialog.dismiss();



            }

            @Override
            public void onFailure( String errormessage) {

                updatingDialog.dismiss();

            }
        });




    }

    /**
     * Builds and shows a styled dialog with up to three buttons and returns it, so callers such as
     * removeRide can dismiss it later.
     */
    public MaterialStyledDialog showMessage(String title , String message, String positiveButtonText, MaterialDialog.SingleButtonCallback positiveButtonAction,String neutralButtonText, MaterialDialog.SingleButtonCallback neutralButtonAction, String negativeButtonText, MaterialDialog.SingleButtonCallback negativeButtonAction) {

        return new MaterialStyledDialog.Builder(context)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle(title)
                .setDescription(message)
                .setHeaderDrawable(R.drawable.dialog_background)
                .onPositive(positiveButtonAction)
                .setPositiveText(positiveButtonText)
                .onNeutral(neutralButtonAction)
                .setNeutralText(neutralButtonText)
                .onNegative(negativeButtonAction)
                .setNegativeText(negativeButtonText)
                .show();

    }


    /**
     * The model field is the ride the row currently shows; the address callbacks compare it by
     * identity before writing.
     */
    public static class ViewHolder {
        TextView time;
        TextView id;
        TextView pickat;
        TextView dropat;
        Button delete;
        RideRequestModel model;
    }
}
