/*
 * Wires the main page's my-location button and a GoogleCoordinateFetcher to a single
 * LocationManagerInterface listener. The constructor finds the button in the Activity passed as
 * context, wraps it in LocationActions for show and hide, and creates the fetcher. setInterface
 * attaches the click listener and the fetcher's callbacks, turning each coordinate pair into a
 * LatLng. Of the fetcher's callbacks, only onCoordinatesAvailable is forwarded.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Location;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.zalralio.wifycab.Backend.GoogleLocation.CoordinateFetcherInterface;
import com.zalralio.wifycab.Backend.GoogleLocation.GoogleCoordinateFetcher;
import com.zalralio.wifycab.R;
import com.google.android.gms.maps.model.LatLng;

/**
 * The rider's own position on the main page: the my-location button, and continuous location
 * updates through GoogleCoordinateFetcher (a settings resolution there comes back to the activity
 * with request code 300).
 */
public class LocationManager {

    Context context;
    ImageButton myLocationButton;
    GoogleCoordinateFetcher coordinateFetcher;
    LocationActions actions;
    LocationManagerInterface locationManagerInterface;

    public LocationManager(Context context) {
        this.context = context;
        // The context must be an Activity whose layout holds this button; otherwise the cast
        // fails.
        myLocationButton = ((Activity) context).findViewById(R.id.main_page_my_location_button);
        actions = new LocationActions(myLocationButton);
        coordinateFetcher = new GoogleCoordinateFetcher(context);
    }

    /**
     * Starts the location updates; the listener hears every button tap and every position.
     */
    public void setInterface(final LocationManagerInterface locationManagerInterface) {
        // Kept in a field, but the listeners below use the final parameter directly.
        this.locationManagerInterface = locationManagerInterface;
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationManagerInterface.onLocationClick();
            }
        });
        // The connection and settings callbacks below are left empty, so the listener is told only
        // about coordinates, never about failures or needed resolutions.
        coordinateFetcher.setInterface(new CoordinateFetcherInterface() {
            @Override
            public void onApiInitConnection() {
            }

            @Override
            public void onApiConnectionEstablished() {
            }

            @Override
            public void onApiConnectionSuspended() {
            }

            @Override
            public void onApiConnectionFailed() {
            }

            @Override
            public void onApiConnectionResultSuccess() {
            }

            @Override
            public void onApiConnectionResultNeedResolution() {
            }

            @Override
            public void onApiConnectionResultUnavailable() {
            }

            @Override
            public void onCoordinatesAvailable(Double latitude, Double longitude) {
                // The two Doubles are unboxed here, so a null coordinate would throw
                // NullPointerException.
                locationManagerInterface.onLocationCoordinatesAvailable(new LatLng(latitude, longitude));
            }
        });
    }

    /**
     * Gives callers the show and hide helper for the same button this manager listens to.
     */
    public LocationActions getActions() {
        return actions;
    }

    /**
     * onLocationClick fires on each tap of the button; onLocationCoordinatesAvailable fires for
     * each coordinate pair the fetcher reports.
     */
    public interface LocationManagerInterface {
        void onLocationClick();

        void onLocationCoordinatesAvailable(LatLng latLng);
    }
}
