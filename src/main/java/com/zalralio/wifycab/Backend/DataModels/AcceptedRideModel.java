/*
 * Holds one accepted ride as plain mutable strings: the ride and driver identity, the pickup and
 * drop coordinates and place names, the estimated distance and fare, both phone numbers, the ride
 * code, and the vehicle and driver details. Each setter stores its argument exactly as given.
 * Nothing here parses coordinates or amounts, so callers that need numbers must convert the text
 * themselves and handle the empty default.
 */
package com.zalralio.wifycab.Backend.DataModels;

public class AcceptedRideModel
{
    /**
     * Every field starts as an empty string, so a getter returns non-null text until a setter is
     * passed null.
     */
    private String ride_id = "";
    private String driver_id = "";
    private String vehicle_name = "";
    /**
     * Latitude and longitude are kept as text, not doubles, so turning them into a map position
     * happens in the caller, which must cope with "".
     */
    private String pick_latitude = "";
    private String pick_longitude = "";
    private String drop_latitude = "";
    private String drop_longitude = "";
    private String pick_place = "";
    private String drop_place = "";
    private String estimated_distance = "";
    private String estimated_fare = "";
    private String user_mobile = "";
    private String driver_mobile = "";
    /**
     * ride_otp is stored as given, with no check on its length or format.
     */
    private String ride_otp = "";
    private String driver_name = "";
    private String vehicle_no = "";
    private String driver_rating = "";
    /**
     * isCancelled is the only field that does not default to "": an untouched model reports "0".
     * The class never reads the flag itself, so any other value passes through unchanged.
     */
    private String isCancelled = "0";

    public String getIsCancelled() {
        return isCancelled;
    }

    /**
     * There is no validation here: any string, including null, replaces the flag.
     */
    public void setIsCancelled(String isCancelled) {
        this.isCancelled = isCancelled;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getVehicle_no() {
        return vehicle_no;
    }

    public void setVehicle_no(String vehicle_no) {
        this.vehicle_no = vehicle_no;
    }

    public String getDriver_rating() {
        return driver_rating;
    }

    public void setDriver_rating(String driver_rating) {
        this.driver_rating = driver_rating;
    }

    public String getRide_otp() {
        return ride_otp;
    }

    public void setRide_otp(String ride_otp) {
        this.ride_otp = ride_otp;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getDriver_mobile() {
        return driver_mobile;
    }

    public void setDriver_mobile(String driver_mobile) {
        this.driver_mobile = driver_mobile;
    }

    public String getRide_id() {
        return ride_id;
    }

    public void setRide_id(String ride_id) {
        this.ride_id = ride_id;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getPick_latitude() {
        return pick_latitude;
    }

    public void setPick_latitude(String pick_latitude) {
        this.pick_latitude = pick_latitude;
    }

    public String getPick_longitude() {
        return pick_longitude;
    }

    public void setPick_longitude(String pick_longitude) {
        this.pick_longitude = pick_longitude;
    }

    public String getDrop_latitude() {
        return drop_latitude;
    }

    public void setDrop_latitude(String drop_latitude) {
        this.drop_latitude = drop_latitude;
    }

    public String getDrop_longitude() {
        return drop_longitude;
    }

    public void setDrop_longitude(String drop_longitude) {
        this.drop_longitude = drop_longitude;
    }

    public String getPick_place() {
        return pick_place;
    }

    public void setPick_place(String pick_place) {
        this.pick_place = pick_place;
    }

    public String getDrop_place() {
        return drop_place;
    }

    public void setDrop_place(String drop_place) {
        this.drop_place = drop_place;
    }

    public String getEstimated_distance() {
        return estimated_distance;
    }

    public void setEstimated_distance(String estimated_distance) {
        this.estimated_distance = estimated_distance;
    }

    public String getEstimated_fare() {
        return estimated_fare;
    }

    public void setEstimated_fare(String estimated_fare) {
        this.estimated_fare = estimated_fare;
    }

}
