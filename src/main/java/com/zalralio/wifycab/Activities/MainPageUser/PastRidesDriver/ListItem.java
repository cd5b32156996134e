/*
 * Row for one past ride in a list: it fills a past_ride_list_item view with time, ride id, status,
 * amount and pickup and drop addresses. Coordinates come as "lat,lng" text and
 * GoogleCoordinateFetcher turns them into addresses through callbacks, so the rows show a loading
 * text first. A non-null, non-empty drop point marks the ride as completed; otherwise the row
 * shows it as cancelled and hides the drop line and amount.
 */
package com.zalralio.wifycab.Activities.MainPageUser.PastRidesDriver;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralio.wifycab.Backend.GoogleLocation.GoogleCoordinateFetcher;
import com.zalralio.wifycab.R;

public class ListItem implements Item {



    private final String time;
    private final String ride_code;
    private final String pick_at;
    private final String drop_at;
    private final String status;
    private final String amount;
    private GoogleCoordinateFetcher coordinateFetcher;


    /**
     * pick_at must be "lat,lng" text that parses as doubles; drop_at may be null or empty for a
     * cancelled ride.
     */
    public ListItem(String time, String ride_code, String pick_at, String drop_at, String status, String amount, GoogleCoordinateFetcher coordinateFetcher) {
        this.time = time;
        this.ride_code = ride_code;
        this.pick_at = pick_at;
        this.drop_at = drop_at;
        this.status = status;
        this.amount = amount;
        this.coordinateFetcher = coordinateFetcher;
    }

    @Override
    public int getViewType() {
        // Uses the ordinal of the enum constant, so reordering RowType changes the number the
        // adapter sees.
        return TwoTextArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        // Reuses the recycled row when one is given; a new one is inflated with no parent.
        if (convertView == null) {
            view = inflater.inflate(R.layout.past_ride_list_item, null);
        } else {
            view = convertView;
        }
        LinearLayout drop_layout = (LinearLayout) view.findViewById(R.id.past_ride_list_item_drop_ll);
        TextView time = (TextView) view.findViewById(R.id.past_ride_list_item_time);
        TextView ride_code = (TextView) view.findViewById(R.id.past_ride_list_item_ride_code);
        final TextView pick_at = (TextView) view.findViewById(R.id.past_ride_list_item_pickat);
        final TextView drop_at = (TextView) view.findViewById(R.id.past_ride_list_item_dropat);
        TextView status = (TextView) view.findViewById(R.id.past_ride_list_item_status);
        TextView rupee = (TextView) view.findViewById(R.id.past_ride_list_item_rupee);


        time.setText(this.time);
        ride_code.setText("ID : " + this.ride_code);
        pick_at.setText("Pick at : Loading address...");
        // "12.97, 77.59" splits into two parts and parseDouble trims the space; text without a
        // comma throws ArrayIndexOutOfBoundsException, and non-numbers throw
        // NumberFormatException.
        final String[] pick_latlng = this.pick_at.split(",");
        // The address arrives later through the callback. The views are tagged with this item, so
        // if convertView has been reused for another ride by then, the late text is dropped.
        pick_at.setTag(this);
        drop_at.setTag(this);
        coordinateFetcher.getAddress(Double.parseDouble(pick_latlng[0]), Double.parseDouble(pick_latlng[1]), new GoogleCoordinateFetcher.PlaceInterface() {
            @Override
            public void onPlaceAvailable(String place) {
                if (pick_at.getTag() == ListItem.this)
                    pick_at.setText("Pick at : " + place);
            }
        });

        // Null and empty drop text both lead to the cancelled layout.
        if (this.drop_at != null) {
            if (!this.drop_at.equalsIgnoreCase("")) {
                drop_at.setText("Drop at : Loading address...");
                // The model's status text is shown only for completed rides; the cancelled
                // branches always show "Cancelled".
                status.setText("Status : "+this.status);
                final String[] drop_latlng = this.drop_at.split(",");
                coordinateFetcher.getAddress(Double.parseDouble(drop_latlng[0]), Double.parseDouble(drop_latlng[1]), new GoogleCoordinateFetcher.PlaceInterface() {
                    @Override
                    public void onPlaceAvailable(String place) {
                        if (drop_at.getTag() == ListItem.this)
                            drop_at.setText("Drop at : " + place);
                    }
                });

                // Rides that have a drop point show the drop line, the status in green and the
                // amount in rupees, also in a row recycled from a cancelled ride.
                drop_layout.setVisibility(View.VISIBLE);
                status.setTextColor(Color.rgb(0, 150, 0));
                rupee.setVisibility(View.VISIBLE);
                rupee.setText("₹ " + amount);

            }else{
                // Hiding these views and setting the red colour undoes the completed layout of a
                // recycled row.
                drop_layout.setVisibility(View.GONE);
                status.setText("Status : Cancelled");
                status.setTextColor(Color.rgb(150, 0, 0));
                rupee.setVisibility(View.GONE);

            }
        }else{
            drop_layout.setVisibility(View.GONE);
            status.setText("Status : Cancelled");
            status.setTextColor(Color.rgb(150, 0, 0));
            rupee.setVisibility(View.GONE);

        }



        return view;
    }

}
