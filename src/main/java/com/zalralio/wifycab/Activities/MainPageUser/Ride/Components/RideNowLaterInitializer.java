/*
 * Finds the ride-now and ride-later buttons and their container, and forwards each tap to a single
 * RideNowLaterInterface. Both buttons are shown or hidden together through the container's
 * visibility.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride.Components;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalralio.wifycab.R;

/**
 * The "ride now" and "ride later" buttons under the vehicle strip. The context must be the
 * Activity whose layout holds them.
 */
public class RideNowLaterInitializer {

    Context context;
    LinearLayout buttonsLL;
    Button rideNow, rideLater;
    /**
     * Stored, but the click listeners use the final parameter; after each call, both refer to the
     * same latest object.
     */
    RideNowLaterInterface rideNowLaterInterface;

    public RideNowLaterInitializer(Context context) {
        this.context = context;
        buttonsLL = getActivity().findViewById(R.id.main_page_ride_now_later_ll);
        rideNow = getActivity().findViewById(R.id.main_page_ride_now_button);
        rideLater = getActivity().findViewById(R.id.main_page_ride_later_button);
    }

    public void setRideNowLaterInterface(final RideNowLaterInterface rideNowLaterInterface) {
        this.rideNowLaterInterface = rideNowLaterInterface;
        rideNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rideNowLaterInterface.onRideNowClick();
            }
        });
        rideLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rideNowLaterInterface.onRideLaterClick();
            }
        });
    }

    public void hideRideButtons() {
        // GONE removes the row from the layout until showRideButtons restores it; the individual
        // buttons' visibility is never changed here.
        buttonsLL.setVisibility(View.GONE);
    }

    public void showRideButtons() {
        buttonsLL.setVisibility(View.VISIBLE);
    }

    private Activity getActivity() {
        return (Activity) context;
    }

    public interface RideNowLaterInterface {
        void onRideNowClick();

        void onRideLaterClick();
    }
}
