/*
 * Forwards the manager's calls to PlaceTextInitializer and adds address lookup for places given as
 * coordinates. Each LatLng overload first shows the place_loading text, then asks its field's own
 * fetcher for an address. When onPlaceAvailable fires, it stores the address in the static field
 * and puts it into the text field. The String overloads only set the text and leave the static
 * values as they were.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Place;

import android.content.Context;

import com.zalralio.wifycab.Activities.MainPageUser.Place.Components.PlaceTextInitializer;
import com.zalralio.wifycab.Backend.GoogleLocation.GoogleCoordinateFetcher;
import com.zalralio.wifycab.Backend.StaticVariables;
import com.zalralio.wifycab.R;
import com.google.android.gms.maps.model.LatLng;

/**
 * What the user manager does with the pickup and drop fields. A place given as coordinates is
 * named by the server (GoogleCoordinateFetcher.getAddress), and the name is kept in PICK_PLACE or
 * DROP_PLACE, which the ride request reads.
 */
public class PlaceTextActions {

    Context context;
    PlaceTextInitializer initializer;
    // One fetcher for each field.
    GoogleCoordinateFetcher pickFetcher, dropFetcher;

    public PlaceTextActions(Context context, PlaceTextInitializer initializer) {
        this.context = context;
        this.initializer = initializer;
        pickFetcher = new GoogleCoordinateFetcher(context);
        dropFetcher = new GoogleCoordinateFetcher(context);
    }

    public void ActivatePickUp() {
        initializer.activate(true);
    }

    public void ActivateDropUp() {
        initializer.activate(false);
    }

    public boolean IsPickUpActive() {
        return initializer.isPickActive();
    }

    /**
     * Text only: StaticVariables.PICK_PLACE is not updated, so it keeps the last looked-up
     * address.
     */
    public void SetPickUpPlace(String place) {
        initializer.setPick(place);
    }

    public void SetPickUpPlace(LatLng latLng) {
        // Placeholder that stays in the field until the lookup calls onPlaceAvailable.
        initializer.setPick(context.getString(R.string.place_loading));
        pickFetcher.getAddress(latLng.latitude, latLng.longitude, new GoogleCoordinateFetcher.PlaceInterface() {
            @Override
            public void onPlaceAvailable(String address) {
                // Each answer overwrites both PICK_PLACE and the field text with the address it
                // carries.
                StaticVariables.PICK_PLACE = address;
                initializer.setPick(address);
            }
        });
    }

    public void SetDropUpPlace(String place) {
        initializer.setDrop(place);
    }

    public void SetDropUpPlace(LatLng latLng) {
        initializer.setDrop(context.getString(R.string.place_loading));
        dropFetcher.getAddress(latLng.latitude, latLng.longitude, new GoogleCoordinateFetcher.PlaceInterface() {
            @Override
            public void onPlaceAvailable(String address) {
                StaticVariables.DROP_PLACE = address;
                initializer.setDrop(address);
            }
        });
    }

    /**
     * Empties only the field text; DROP_PLACE keeps its previous address.
     */
    public void ClearDropUpPlace() {
        initializer.setDrop("");
    }

    public void ShowRouteInfo(String distance, String time) {
        initializer.showRouteInfo(distance, time);
    }

    public void HideRouteInfo() {
        initializer.hideRouteInfo();
    }

    public void ShowPlace() {
        initializer.showPlace();
    }

    public void HidePlace() {
        initializer.hidePlace();
    }

    public void HidePlaceNoAnim() {
        initializer.hidePlaceNoAnim();
    }
}
