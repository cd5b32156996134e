/*
 * Adapts LocationFetcher's coordinate callback into android.location.Location objects for an
 * OnLocationUpdatedListener. setInterface stores the listener and then starts fetching, so the
 * listener exists before the first update.
 */
package com.zalralio.wifycab.Backend.GoogleLocation;

import android.content.Context;
import android.location.Location;

import com.zalralio.wifycab.Activities.MainPageUser.Location.Components.LocationFetcher;

/**
 * Turns LocationFetcher's coordinate callback into a Location for OnLocationUpdatedListener.
 */
public class SmartLocation
{
    Context context;
    LocationFetcher locationFetcher;

    public interface OnLocationUpdatedListener
    {
        void onLocationUpdate(Location lastLocation);
    }

    OnLocationUpdatedListener onLocationUpdatedListener;

    public SmartLocation(Context context)
    {
        this.context = context;
    }

    public void setInterface(OnLocationUpdatedListener onLocationUpdatedListener)
    {
        this.onLocationUpdatedListener = onLocationUpdatedListener;
        initialize();
    }

    public void initialize()
    {
        // Each call creates a new LocationFetcher. The listener must already be set, since a
        // callback with a null listener throws NullPointerException.
        locationFetcher = new LocationFetcher(context);
        locationFetcher.getLocation(false, new LocationFetcher.GetLocation()
        {
            @Override
            public void onLocationChanged(Double lastLocationLat, Double lastLocationLng, float accuracy)
            {
                // Only latitude and longitude are copied and the accuracy argument is dropped, so
                // the Location reports no accuracy, time or altitude.
                Location location = new Location("");
                location.setLatitude(lastLocationLat);
                location.setLongitude(lastLocationLng);
                onLocationUpdatedListener.onLocationUpdate(location);
            }
        });
    }
}
