/*
 * Builds the ride screen's components and the two objects that work on them, all around one
 * RideElements. RideElements is created first because RideActions and RideResponse both take it.
 * Component events reach the caller only after setInterface has been called.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride;

import android.content.Context;

public class RideManager {
    Context context;

    RideElements elements;
    RideActions actions;
    RideResponse response;

    public RideManager(Context context){
        this.context = context;
        //initialize elements
        elements = new RideElements(context);
        //initialize actions
        actions = new RideActions(context,elements);
        //initialize response
        response = new RideResponse(context,elements);
    }

    /**
     * The given interface is handed to RideResponse, which sets a listener on each component and
     * forwards events to it. Calling this again sets a new set of listeners.
     */
    public void setInterface(final RideManagerInterface rideManagerInterface){
        response.initialize(rideManagerInterface);
    }

    public RideActions getActions(){
        return actions;
    }

    /**
     * The callbacks RideResponse turns component events into. A vehicle deselect arrives as
     * onVehicleSelect with an empty string.
     */
    public interface RideManagerInterface{
        void onVehicleSelect(String v);
        void onConnectingDriverCancel();
        void onDriverCall();
        void onCancelRide();
        void onRideNowClick();
        void onRideLaterClick();
        void onRequestRideClick();
        void onPromoItemSelected(String promoItem);
        void onSubmitBill();
    }
}
