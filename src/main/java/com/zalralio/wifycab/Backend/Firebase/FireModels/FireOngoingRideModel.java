/*
 * Holds the state of one ride in progress as a mutable bean of thirteen String fields, each with a
 * public getter and setter that store or return the value untouched. Fields start as the empty
 * string, so unset values read as "" rather than null. Unlike the other ride models here, it
 * carries a current position and a travelled distance but no fare, OTP or mobile numbers. The
 * class keeps no history and validates nothing.
 */
package com.zalralio.wifycab.Backend.Firebase.FireModels;

public class FireOngoingRideModel
{
    private String Ride_ID = "";
    private String User_ID = "";
    private String Driver_ID = "";
    private String From_Place = "";
    private String To_Place = "";
    /**
     * Each setter call replaces the previous position outright, so only the latest pair is kept.
     * Latitude and longitude are set by separate calls, so a reader between the two calls sees a
     * mixed pair.
     */
    private String Current_Latitude = "";
    private String Current_Longitude = "";
    private String From_Latitude = "";
    private String From_Longitude = "";
    private String To_Latitude = "";
    private String To_Longitude = "";
    /**
     * Stored as text with no unit or accumulation here: the setter replaces the value rather than
     * adding to it.
     */
    private String Distance_Travelled = "";
    private String Vehicle = "";

    public String getRide_ID()
    {
        return Ride_ID;
    }

    public void setRide_ID(String ride_ID)
    {
        Ride_ID = ride_ID;
    }

    public String getUser_ID()
    {
        return User_ID;
    }

    public void setUser_ID(String user_ID)
    {
        User_ID = user_ID;
    }

    public String getDriver_ID()
    {
        return Driver_ID;
    }

    public void setDriver_ID(String driver_ID)
    {
        Driver_ID = driver_ID;
    }

    public String getFrom_Place()
    {
        return From_Place;
    }

    public void setFrom_Place(String from_Place)
    {
        From_Place = from_Place;
    }

    public String getTo_Place()
    {
        return To_Place;
    }

    public void setTo_Place(String to_Place)
    {
        To_Place = to_Place;
    }

    public String getCurrent_Latitude()
    {
        return Current_Latitude;
    }

    public void setCurrent_Latitude(String current_Latitude)
    {
        Current_Latitude = current_Latitude;
    }

    public String getCurrent_Longitude()
    {
        return Current_Longitude;
    }

    public void setCurrent_Longitude(String current_Longitude)
    {
        Current_Longitude = current_Longitude;
    }

    public String getFrom_Latitude()
    {
        return From_Latitude;
    }

    public void setFrom_Latitude(String from_Latitude)
    {
        From_Latitude = from_Latitude;
    }

    public String getFrom_Longitude()
    {
        return From_Longitude;
    }

    public void setFrom_Longitude(String from_Longitude)
    {
        From_Longitude = from_Longitude;
    }

    public String getTo_Latitude()
    {
        return To_Latitude;
    }

    public void setTo_Latitude(String to_Latitude)
    {
        To_Latitude = to_Latitude;
    }

    public String getTo_Longitude()
    {
        return To_Longitude;
    }

    public void setTo_Longitude(String to_Longitude)
    {
        To_Longitude = to_Longitude;
    }

    public String getDistance_Travelled()
    {
        return Distance_Travelled;
    }

    public void setDistance_Travelled(String distance_Travelled)
    {
        Distance_Travelled = distance_Travelled;
    }

    public String getVehicle()
    {
        return Vehicle;
    }

    public void setVehicle(String vehicle)
    {
        Vehicle = vehicle;
    }
}
