/*
 * Turns the events of the ride components into calls on one RideManagerInterface. initialize sets
 * a listener on each component held by the shared RideElements, and each listener calls the
 * matching interface method. The listener for ride-now clicks drops clicks that come too soon
 * after the last accepted one. initialize must run after RideElements has built its components,
 * which its constructor ensures.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride;

import android.content.Context;
import android.os.SystemClock;

import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.DriverConnectorInitializer;
import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.DriverOnTheWayInitializer;
import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.RideBillInitializer;
import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.RideNowLaterInitializer;
import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.RideRequestInitializer;
import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.VehiclesInitializer;

public class RideResponse {
    /**
     * Time of the last accepted ride-now click, in elapsedRealtime milliseconds since boot. It
     * starts at 0, so the first click passes unless it comes within one second of boot.
     */
    private long mLastClickTime = 0;
    Context context;
    RideElements elements;

    public RideResponse(Context context, RideElements elements){
        this.context = context;
        this.elements = elements;
    }

    public void initialize(final RideManager.RideManagerInterface managerInterface){
        elements.mVehiclesInitializer.setVehiclesSelectInterface(new VehiclesInitializer.VehiclesSelectInterface() {
            @Override
            public void onVehicleSelect(String v) {
                managerInterface.onVehicleSelect(v);
            }

            @Override
            public void onVehicleDeselect() {
                // A deselect is reported as a select with an empty string, so the manager must
                // read "" as "no vehicle".
                managerInterface.onVehicleSelect("");
            }
        });

        elements.mDriverConnectorInitializer.setRideSearchingCancel(new DriverConnectorInitializer.RideSearchingCancel() {
            @Override
            public void onCancel() {
                managerInterface.onConnectingDriverCancel();
            }
        });

        elements.mRideNowLaterInitializer.setRideNowLaterInterface(new RideNowLaterInitializer.RideNowLaterInterface() {
            @Override
            public void onRideNowClick() {
                //ignore repeated clicks within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                managerInterface.onRideNowClick();
            }

            @Override
            public void onRideLaterClick() {
                // Ride-later clicks are forwarded without the one-second check.
                managerInterface.onRideLaterClick();
            }
        });

        elements.mDriverOnWayInitializer.setDriverOnWayInterface(new DriverOnTheWayInitializer.DriverOnWayInterface() {
            @Override
            public void onDriverCall() {
                managerInterface.onDriverCall();
            }

            @Override
            public void onCancelRide() {
                managerInterface.onCancelRide();
            }
        });
        // The on-ride component gets no listener argument, so none of its events reach
        // managerInterface.
        elements.mOnRideInitializer.setInterface();

        elements.mRideRequestInitializer.setInterface(new RideRequestInitializer.OnRideRequestListener() {
            @Override
            public void onRideRequestClick() {
                managerInterface.onRequestRideClick();
            }

            @Override
            public void onPromoItemSelected(String promoItem) {
                // The promo item string from the request spinner is passed on unchanged.
                managerInterface.onPromoItemSelected(promoItem);
            }
        });

        elements.mRideBillInitializer.setInterface(new RideBillInitializer.RideBill() {
            @Override
            public void onSubmit() {
                // Bill submission only signals the manager. The review text is read separately
                // through RideActions.GetReviewAndSuggestion.
                managerInterface.onSubmitBill();
            }
        });
    }
}
