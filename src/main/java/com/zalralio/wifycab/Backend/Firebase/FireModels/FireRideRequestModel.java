/*
 * Holds a ride request as a mutable bean of sixteen String fields, each with a public getter and
 * setter that pass the value through unchanged. All fields start as the empty string, so unset
 * values read back as "" rather than null. Besides the trip endpoints, it carries a separate user
 * position and place, an estimated fare and the user's mobile, and it has no driver fields.
 * Nothing here links the user position to the pickup point.
 */
package com.zalralio.wifycab.Backend.Firebase.FireModels;

public class FireRideRequestModel
{
    private String Ride_ID = "";
    private String From_Latitude = "";
    private String From_Longitude = "";
    private String To_Latitude = "";
    private String To_Longitude = "";
    private String Distance = "";
    /**
     * Estimated_Fare is a separate property name from Fare in the accepted-ride model, so copying
     * a request into that model takes an explicit getEstimated_Fare to setFare step.
     */
    private String Estimated_Fare = "";
    private String User_Mobile = "";
    /**
     * User_Latitude and User_Longitude are independent of From_Latitude and From_Longitude;
     * setting one pair leaves the other as it was.
     */
    private String User_Latitude = "";
    private String User_Longitude = "";
    private String Vehicle = "";
    /**
     * This property is spelled From_PLace, with getFrom_PLace and setFrom_PLace, so any name-based
     * lookup must use that exact spelling rather than From_Place as in the other ride models.
     */
    private String From_PLace = "";
    private String To_Place = "";
    private String User_Place = "";
    private String User_ID = "";
    private String Ride_OTP = "";

    public String getRide_OTP()
    {
        return Ride_OTP;
    }

    public void setRide_OTP(String ride_OTP)
    {
        Ride_OTP = ride_OTP;
    }

    public String getRide_ID()
    {
        return Ride_ID;
    }

    public void setRide_ID(String ride_ID)
    {
        Ride_ID = ride_ID;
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

    public String getEstimated_Fare()
    {
        return Estimated_Fare;
    }

    public void setEstimated_Fare(String estimated_Fare)
    {
        Estimated_Fare = estimated_Fare;
    }

    public String getUser_Mobile()
    {
        return User_Mobile;
    }

    public void setUser_Mobile(String user_Mobile)
    {
        User_Mobile = user_Mobile;
    }

    public String getUser_Latitude()
    {
        return User_Latitude;
    }

    public void setUser_Latitude(String user_Latitude)
    {
        User_Latitude = user_Latitude;
    }

    public String getUser_Longitude()
    {
        return User_Longitude;
    }

    public void setUser_Longitude(String user_Longitude)
    {
        User_Longitude = user_Longitude;
    }

    public String getVehicle()
    {
        return Vehicle;
    }

    public void setVehicle(String vehicle)
    {
        Vehicle = vehicle;
    }

    public String getFrom_PLace()
    {
        return From_PLace;
    }

    public void setFrom_PLace(String from_PLace)
    {
        From_PLace = from_PLace;
    }

    public String getTo_Place()
    {
        return To_Place;
    }

    public void setTo_Place(String to_Place)
    {
        To_Place = to_Place;
    }

    public String getUser_Place()
    {
        return User_Place;
    }

    public void setUser_Place(String user_Place)
    {
        User_Place = user_Place;
    }

    public String getUser_ID()
    {
        return User_ID;
    }

    public void setUser_ID(String user_ID)
    {
        User_ID = user_ID;
    }
}
