package com.zalralio.wifycab.Backend.Firebase.FireModels;

/**
 * A driver's offline entry as FirebaseController.pushDriverOffline writes it; getOnline_time is
 * the time written as OFFLINE_TIME. Every field starts as an empty string.
 */
public class FireOfflineDriverModel
{
    private String Latitude = "";
    private String Longitude = "";
    private String Online_time = "";

    public String getLatitude()
    {
        return Latitude;
    }

    public String getLongitude()
    {
        return Longitude;
    }

    public String getOnline_time()
    {
        return Online_time;
    }
}
