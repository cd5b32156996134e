package com.zalralio.wifycab.Backend.Firebase.FireModels;

/**
 * A driver's online entry as FirebaseController.pushDriverOnline writes it. Every field starts as
 * an empty string.
 */
public class FireOnlineDriverModel
{
    private String Latitude = "";
    private String Longitude = "";
    private String Online_time = "";
    private String On_ride = "";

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

    public String getOn_ride()
    {
        return On_ride;
    }
}
