/*
 * Plain holder for one online driver's phone number, vehicle name and coordinates, filled and read
 * through matching getter and setter pairs that copy values in and out with no checks.
 */
package com.zalralio.wifycab.Backend.DataModels;

/**
 * One online driver read from DRIVERS_ONLINE/{vehicle}/{mobile}. A blank model stands at (0, 0).
 */
public class DriverOnlineModel {
    /**
     * Empty-string defaults let a caller read an unset model without checking for null.
     */
    private String driver_phone_no = "";
    private String vehicle_name = "";
    private double latitude = 0;
    private double longitude = 0;

    public String getDriver_phone_no() {
        return driver_phone_no;
    }

    public void setDriver_phone_no(String driver_phone_no) {
        this.driver_phone_no = driver_phone_no;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
