/*
 * Delivers device positions to a GetLocation listener through the fused location provider.
 * getLocation builds and connects a GoogleApiClient; onConnected then builds a high-accuracy
 * request and checks the location settings against it. Only a SUCCESS result leads to
 * startLocationUpdates, which registers the callback. When the settings need resolution, the
 * dialog is launched on the context cast to Activity, so the context must be an Activity, and this
 * object starts no updates on that path. With oneShot, the callback unregisters itself after the
 * first non-null fix.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Location.Components;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Hands the device's position to GetLocation: the first fix only (oneShot) or every fix. The
 * location settings are checked first; when they need the rider's consent the settings dialog is
 * shown with request code 199, and its answer comes back to the activity's onActivityResult.
 */
public class LocationFetcher implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Public so the receiving activity can compare the request code in its onActivityResult
     * against this same value.
     */
    public static final int REQUEST_CHECK_SETTINGS = 199;

    /**
     * Called on the looper of the thread that ran startLocationUpdates; accuracy is the fix's
     * estimated radius in meters, as Location.getAccuracy reports it.
     */
    public interface GetLocation {
        void onLocationChanged(Double latitude, Double longitude, float accuracy);
    }

    Context context;
    /**
     * Read inside the location callback on each fix, so it follows the value set by the most
     * recent getLocation call.
     */
    boolean oneShot;
    GetLocation getLocation;
    GoogleApiClient googleApiClient;
    FusedLocationProviderClient fusedLocationClient;
    LocationRequest locationRequest;
    LocationCallback locationCallback;

    public LocationFetcher(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces the client, the provider and the listener fields; a callback registered
     * earlier reads the getLocation field, so it would deliver to the newest listener.
     */
    public void getLocation(boolean oneShot, GetLocation getLocation) {
        this.oneShot = oneShot;
        this.getLocation = getLocation;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // connect is asynchronous; onConnected or onConnectionFailed runs later.
        googleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks for a fix about every 2000 ms, accepting them as often as every 1000 ms. The same
        // request object is used for the settings check and for the updates, so the check matches
        // what is later asked for.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsRequest).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                Status status = result.getStatus();
                // Any other status, such as SETTINGS_CHANGE_UNAVAILABLE, is ignored, and in that
                // case the listener never gets a location.
                if (status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
                    startLocationUpdates();
                } else if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        // The cast requires the constructor's context to be an Activity; any other
                        // Context throws ClassCastException here.
                        status.startResolutionForResult((Activity) context, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void startLocationUpdates() {
        // Without fine location permission it returns silently, so no callback is registered and
        // the listener hears nothing; the permission has to be granted before getLocation is
        // called.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // A result can carry no location; it is skipped rather than passing nulls to the
                // listener.
                if (location == null) return;
                if (oneShot) {
                    // Here "this" is the LocationCallback itself. It is removed before the
                    // listener runs, so the removal still happens if the listener throws.
                    fusedLocationClient.removeLocationUpdates(this);
                }
                getLocation.onLocationChanged(location.getLatitude(), location.getLongitude(), location.getAccuracy());
            }
        };
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    /**
     * Suspension and connection failure are not acted on; the listener gets no call in either
     * case.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
