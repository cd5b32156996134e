/*
 * Callback contract for a location fetcher: seven methods report stages of the API connection and
 * the location-settings check, and onCoordinatesAvailable delivers each latitude and longitude.
 */
package com.zalralio.wifycab.Backend.GoogleLocation;

public interface CoordinateFetcherInterface
{
    void onApiInitConnection();

    void onApiConnectionEstablished();

    void onApiConnectionSuspended();

    void onApiConnectionFailed();

    void onApiConnectionResultSuccess();

    void onApiConnectionResultNeedResolution();

    void onApiConnectionResultUnavailable();

    void onCoordinatesAvailable(Double Latitude, Double Longitude);

}
