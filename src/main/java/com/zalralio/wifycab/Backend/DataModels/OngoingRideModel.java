/*
 * Holds an ongoing ride as twelve string fields: the ride, user and driver ids, the start and end
 * place names and coordinates, distance, fare and vehicle. It is a plain mutable holder with no
 * Parcelable support and no parsing. Every field starts as "", and each setter stores its argument
 * as given.
 */
package com.zalralio.wifycab.Backend.DataModels;

public class OngoingRideModel {
    /**
     * The setters assign these fields without "this." because each parameter differs from its
     * field only in the case of the first letter. If a parameter were renamed to match its field
     * exactly, that assignment would write the parameter to itself and leave the field unchanged.
     */
    private String Ride_ID = "", User_ID = "", Driver_ID = "", From_Place = "", To_Place = "", From_Latitude = "", From_Longitude = "",
            To_Latitude = "", To_Longitude = "", Distance = "", Fare = "", Vehicle = "";

    /**
     * The no-argument constructor leaves all twelve fields at "".
     */
    public OngoingRideModel() {
    }

    public String getRide_ID() {
        return Ride_ID;
    }

    public void setRide_ID(String ride_ID) {
        Ride_ID = ride_ID;
    }

    public String getUser_ID() {
        return User_ID;
    }

    public void setUser_ID(String user_ID) {
        User_ID = user_ID;
    }

    public String getDriver_ID() {
        return Driver_ID;
    }

    public void setDriver_ID(String driver_ID) {
        Driver_ID = driver_ID;
    }

    public String getFrom_Place() {
        return From_Place;
    }

    public void setFrom_Place(String from_Place) {
        From_Place = from_Place;
    }

    public String getTo_Place() {
        return To_Place;
    }

    public void setTo_Place(String to_Place) {
        To_Place = to_Place;
    }

    public String getFrom_Latitude() {
        return From_Latitude;
    }

    public void setFrom_Latitude(String from_Latitude) {
        From_Latitude = from_Latitude;
    }

    public String getFrom_Longitude() {
        return From_Longitude;
    }

    public void setFrom_Longitude(String from_Longitude) {
        From_Longitude = from_Longitude;
    }

    public String getTo_Latitude() {
        return To_Latitude;
    }

    public void setTo_Latitude(String to_Latitude) {
        To_Latitude = to_Latitude;
    }

    public String getTo_Longitude() {
        return To_Longitude;
    }

    public void setTo_Longitude(String to_Longitude) {
        To_Longitude = to_Longitude;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public String getFare() {
        return Fare;
    }

    public void setFare(String fare) {
        Fare = fare;
    }

    public String getVehicle() {
        return Vehicle;
    }

    public void setVehicle(String vehicle) {
        Vehicle = vehicle;
    }
}
