/*
 * Connects to Google Play services, checks that the device's location settings allow high-accuracy
 * updates, then streams fused location fixes to a CoordinateFetcherInterface; separately, it asks
 * a web endpoint to turn coordinates into an address. Control starts at setInterface, which stores
 * the listener and builds the API client. The client's onConnected then builds the location
 * request and checks settings, and only a SUCCESS result reaches startLocationUpdates, after which
 * each fix passes through updateGeographicalCoordinates before the listener sees it. Every
 * callback uses the shared listener field, so setInterface must come first, and the context must
 * be a FragmentActivity.
 */
package com.zalralio.wifycab.Backend.GoogleLocation;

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
import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalralio.wifycab.Activities.MainPageUser.URLs;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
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

import java.util.HashMap;
import java.util.Map;

public class GoogleCoordinateFetcher implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    private FusedLocationProviderClient mFusedLocationClient;
    private Location mCurrentLocation;
    /**
     * startLocationUpdates removes the previous callback before registering a new one, so at most
     * one callback is registered through this field.
     */
    private LocationCallback mLocationCallback;
    private CoordinateFetcherInterface fetcherInterface;
    // Google API Client, location request and pending settings result
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    LocationSettingsRequest.Builder builder;
    PendingResult<LocationSettingsResult> result;

    // Context
    Context context;
    /**
     * One request queue per fetcher, created in the constructor and used for every address lookup.
     */
    RequestQueue VolleyRequest;

    /**
     * Last fix read from a location result, overwritten on each result, including fixes that are
     * not passed on.
     */
    Double latitude, longitude;

    public GoogleCoordinateFetcher(Context context)
    {
        this.context = context;
        VolleyRequest = Volley.newRequestQueue(context);
    }

    /**
     * Each call stores the listener and builds a fresh API client. The listener must be non-null,
     * because initialize calls it at once.
     */
    public void setInterface(CoordinateFetcherInterface fetcherInterface)
    {
        this.fetcherInterface = fetcherInterface;
        initialize();
    }

    private void initialize()
    {
        fetcherInterface.onApiInitConnection();
        buildGoogleApiClient();
    }

    private void buildGoogleApiClient()
    {
        // enableAutoManage ties the client's connect and disconnect to the activity's lifecycle,
        // so no explicit connect call is made here. The cast throws ClassCastException if the
        // context is not a FragmentActivity.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage((FragmentActivity) context, GoogleCoordinateFetcher.this)
                .addConnectionCallbacks(GoogleCoordinateFetcher.this)
                .addOnConnectionFailedListener(GoogleCoordinateFetcher.this)
                .addApi(AppInvite.API)
                .addApi(LocationServices.API)
                .build();

        // With autoLaunchDeepLink true, the library launches an invitation deep link it finds; the
        // result callback is empty, so nothing here reads the invitation.
        boolean autoLaunchDeepLink = true;
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient , (Activity)context, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {}});
    }

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        fetcherInterface.onApiConnectionEstablished();

        // Creating location request
        mLocationRequest = new LocationRequest();
        // Asks for a fix every 2000 ms but accepts fixes as often as every 1000 ms, at high
        // accuracy.
        mLocationRequest.setInterval(2000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Check whether the current location settings satisfy the request
        builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        // Result
        result.setResultCallback(new ResultCallback<LocationSettingsResult>()
        {
            @Override
            public void onResult(LocationSettingsResult result)
            {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();

                switch (status.getStatusCode())
                {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // The settings result arrives asynchronously and the client may have
                        // disconnected meanwhile; in that case neither success nor updates are
                        // reported.
                        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
                        {
                            fetcherInterface.onApiConnectionResultSuccess();
                            startLocationUpdates();
                        }
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        fetcherInterface.onApiConnectionResultNeedResolution();
                            try
                            {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult((Activity)context, 300);
                            }
                            catch (IntentSender.SendIntentException e)
                            {
                            }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        fetcherInterface.onApiConnectionResultUnavailable();
                        break;
                }
            }
        });
    }

    private void startLocationUpdates()
    {
        // Without either fine or coarse permission it returns silently, so the listener hears
        // nothing after onApiConnectionResultSuccess.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        // One callback at a time: a repeated start replaces the running one.
        if (mLocationCallback != null)
        {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        mLocationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                super.onLocationResult(locationResult);
                // enableAutoManage disconnects the client when the activity stops, so the updates
                // end there; onConnected starts them again when it starts.
                if (!mGoogleApiClient.isConnected())
                {
                    mFusedLocationClient.removeLocationUpdates(this);
                    return;
                }
                mCurrentLocation = locationResult.getLastLocation();
                updateGeographicalCoordinates();
            }
        };

        if (mFusedLocationClient != null)
        {
            // Results are delivered on the looper of the calling thread, which here is the thread
            // running the settings callback or a previous location callback.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        }
    }

    private void updateGeographicalCoordinates()
    {
        if (mCurrentLocation != null)
        {
            latitude = mCurrentLocation.getLatitude();
            longitude = mCurrentLocation.getLongitude();

            // A fix with latitude exactly 0 is not reported; instead updates are restarted, which
            // unregisters the current callback and registers a new one. For example, a fix at 0.0,
            // 77.5 yields no onCoordinatesAvailable call, while 12.9, 0.0 is passed on because
            // only latitude is tested.
            if (latitude == 0)
            {
                startLocationUpdates();
            }
            else
            {
                fetcherInterface.onCoordinatesAvailable(latitude, longitude);
            }
        }
    }

    /**
     * Both connection callbacks only forward to the listener; no reconnect is attempted here.
     */
    @Override
    public void onConnectionSuspended(int i)
    {
        fetcherInterface.onApiConnectionSuspended();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        fetcherInterface.onApiConnectionFailed();
    }



    /**
     * Receives the raw response body of an address lookup, or the fixed text Address failure on
     * error.
     */
    public interface PlaceInterface
    {
        void onPlaceAvailable(String address);
    }

    /**
     * Each response goes to the listener of its own call, so a second call before the first
     * response still sends each address to its own listener.
     */
    public void getAddress(Double Latitude, Double Longitude, PlaceInterface placeInterface)
    {
        fetchAddress(Latitude, Longitude, placeInterface);
    }

    private void fetchAddress(final Double latitude, final Double longitude, final PlaceInterface placeInterface)
    {
        String tag_string_req = "address";
        // Each call queues a POST to URLs.home plus URLs.map_data, tagged "address" so requests
        // can be cancelled together by that tag on this queue.
        String url = URLs.home + URLs.map_data;

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // The body is handed over unparsed, so the listener gets whatever text the server
                // returns.
                placeInterface.onPlaceAvailable(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Any Volley error, including a timeout or a non-success status, becomes this
                // literal string, which callers must compare against to tell a failure from an
                // address.
                placeInterface.onPlaceAvailable("Address failure");
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Posting parameters to the address url
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "get_address_geek");
                params.put("lat", String.valueOf(latitude));
                params.put("lng", String.valueOf(longitude));

                return params;
            }

        };

        // Adding request to request queue
        strReq.setTag(tag_string_req);
        VolleyRequest.add(strReq);
    }
}
