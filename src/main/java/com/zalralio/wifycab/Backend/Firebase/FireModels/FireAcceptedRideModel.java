/*
 * Holds one ride's data as a plain mutable bean of fifteen String fields, each with a public
 * getter and setter that read or overwrite it with no checks or conversion. Every field starts as
 * the empty string, so an unset value reads back as "" rather than null, unless null is passed to
 * a setter. There is no declared constructor, so the implicit no-argument one builds an all-empty
 * instance that callers then fill field by field.
 */
package com.zalralio.wifycab.Backend.Firebase.FireModels;

public class FireAcceptedRideModel
{
    private String Ride_ID     = "";
    private String User_ID     = "";
    private String Driver_ID   = "";
    private String From_Place  = "";
    private String To_Place    = "";
    /**
     * Coordinates are kept as text, so callers must parse them to numbers. An unset one is empty,
     * which Double.parseDouble rejects with NumberFormatException.
     */
    private String From_Latitude = "";
    private String From_Longitude = "";
    private String To_Latitude  = "";
    private String To_Longitude  = "";
    /**
     * Distance and fare are also text, so no unit, rounding or arithmetic is applied here; the
     * setter's string is returned unchanged.
     */
    private String Distance    = "";
    private String Fare        = "";
    private String Vehicle    = "";
    private String User_Mobile = "";
    private String Driver_Mobile = "";
    /**
     * Ride_OTP is copied in and out like the other fields; nothing in this class generates or
     * compares it.
     */
    private String Ride_OTP = "";

    public String getRide_OTP()
    {
        return Ride_OTP;
    }

    public void setRide_OTP(String ride_OTP)
    {
        Ride_OTP = ride_OTP;
    }

    public String getUser_Mobile()
    {
        return User_Mobile;
    }

    public void setUser_Mobile(String user_Mobile)
    {
        User_Mobile = user_Mobile;
    }

    public String getDriver_Mobile()
    {
        return Driver_Mobile;
    }

    public void setDriver_Mobile(String driver_Mobile)
    {
        Driver_Mobile = driver_Mobile;
    }

    public String getVehicle()
    {
        return Vehicle;
    }
    public void setVehicle(String vehicle)
    {
        Vehicle = vehicle;
    }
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

    public String getDistance()
    {
        return Distance;
    }

    public void setDistance(String distance)
    {
        Distance = distance;
    }

    public String getFare()
    {
        return Fare;
    }

    public void setFare(String fare)
    {
        Fare = fare;
    }
}
