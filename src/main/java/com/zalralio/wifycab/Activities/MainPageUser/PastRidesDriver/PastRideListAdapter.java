/*
 * Adapter for a driver's past rides: each row shows a static map image of pickup and drop, the
 * formatted time and date, the fare, the operator and a cancelled mark. For each row it builds an
 * image URL from both coordinates and a zoom level that MapCameraCalculation.getBoundsZoomLevel
 * works out for a fixed 1080 by 300 image, and Picasso loads that URL into the row. Row views are
 * recycled, with their child views cached in a ViewHolder stored as the view's tag.
 */
package com.zalralio.wifycab.Activities.MainPageUser.PastRidesDriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralio.wifycab.Activities.MainPageUser.Map.Components.MapCameraCalculation;
import com.zalralio.wifycab.Activities.MainPageUser.URLs;
import com.zalralio.wifycab.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PastRideListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;

    /**
     * The constructor replaces this list with the caller's own list object, so later changes to
     * that list show here after notifyDataSetChanged.
     */
    List<PastRideListModel> items = new ArrayList<>();
    /**
     * Overwritten on each getView call; it holds only the row being bound at the moment.
     */
    ViewHolder holder;

    public PastRideListAdapter(Context mContext, List<PastRideListModel> items) {
        context = mContext;
        this.items = items;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PastRideListModel getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every id is 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View mView;

        // A new row gets its holder stored as its tag, so a recycled row skips the findViewById
        // lookups.
        if (convertView == null) {
            mView = inflater.inflate(R.layout.past_rides_list_item, null, false);
            holder = new ViewHolder(context, mView);
            mView.setTag(holder);
        } else {
            mView = convertView;
            holder = (ViewHolder) mView.getTag();
        }




        // Both coordinate strings must be "lat,lng"; Double.valueOf throws on malformed parts.
        String[] P_coors = getItem(position).getPick_coors().split(",");
        String[] D_coors = getItem(position).getDrop_coors().split(",");

        // The bounds stretch to cover both points, whichever is further north or east.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(Double.valueOf(P_coors[0]), Double.valueOf(P_coors[1])));

        builder.include(new LatLng(Double.valueOf(D_coors[0]), Double.valueOf(D_coors[1])));



        final int width = 1080;
        final int height = 300;
        // Example: two points at the same latitude and 0.036 degrees of longitude apart give
        // lngFraction 0.0001, and floor(log2(1080/256/0.0001)) = floor(15.36) = 15. The zero
        // latitude span makes the latitude zoom infinite, which the int cast turns into
        // Integer.MAX_VALUE, so min picks 15; as a float it goes into the URL as "15.0".
        float res = MapCameraCalculation.getBoundsZoomLevel(builder.build(), width, height);


        String url = URLs.home + URLs.map_data + "?action=get_map_image_geek&zoom=" + String.valueOf(res) +
                "&width=" + String.valueOf(width) + "&height=" + String.valueOf(height) +
                "&p_lat=" + P_coors[0] + "&p_lng=" + P_coors[1] +
                "&d_lat=" + D_coors[0] + "&d_lng=" + D_coors[1];


        // fit() waits until the ImageView has a size and scales to it; loading into the same
        // ImageView replaces the request a recycled row had pending.
        Picasso.with(context).load(url).fit().into(holder.map);


        String corrected_time = "";
        // "14:05:00" becomes "02:05 PM", with the AM/PM marker in the default locale; text that
        // fails to parse is shown as it came.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        try {
            final Date dateObj = sdf.parse(getItem(position).getTime());
            corrected_time = new SimpleDateFormat("hh:mm aaa").format(dateObj);
        } catch (final ParseException e) {
            corrected_time = getItem(position).getTime();
        }
        String corrected_date = "";
        // Turns year-month-day text into day, abbreviated month and year in the default locale,
        // again falling back to the raw text.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            final Date dateObj = sdf.parse(getItem(position).getDate());
            corrected_date = new SimpleDateFormat("dd MMM yyyy").format(dateObj);
        } catch (final ParseException e) {
            corrected_date = getItem(position).getDate();
        }

        holder.time.setText(corrected_time + ", " + corrected_date);

        String money = getItem(position).getMoney();
        // Empty text and the literal text "null" both show as 0.
        if(money.equalsIgnoreCase("") || money.equalsIgnoreCase("null"))
            money = "0";
        holder.money.setText(" ₹" + money);

        String operator = getItem(position).getOperator();
        // An empty operator hides its view; a recycled row shows it again for one that is set.
        if(operator.length() < 1)
            holder.operator.setVisibility(View.GONE);
        else {
            holder.operator.setVisibility(View.VISIBLE);
            holder.operator.setText(operator);
        }

        // Only "yes", in any letter case, shows the mark; anything else hides it, which also
        // resets a recycled row.
        if(getItem(position).getIsCancelled().equalsIgnoreCase("yes")){
            holder.cancelled.setVisibility(View.VISIBLE);
        }else{
            holder.cancelled.setVisibility(View.GONE);

        }

        return mView;
    }


    /**
     * Looks up the five child views once for each inflated row.
     */
    public class ViewHolder {

        Context context;

        ImageView map;
        TextView time;
        TextView money;
        TextView operator;
        ImageView cancelled;

        View row;

        public ViewHolder(Context context, View row) {
            this.context = context;
            this.row = row;
            initialize();
        }


        private void initialize() {
            map = row.findViewById(R.id.past_ride_list_item_map);
            time = row.findViewById(R.id.past_ride_list_item_time);
            money = row.findViewById(R.id.past_ride_list_item_money);
            operator = row.findViewById(R.id.past_ride_list_item_operator);
            cancelled = row.findViewById(R.id.past_ride_list_item_cancelled);
        }

    }
}
