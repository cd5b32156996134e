/*
 * Shared string values for the user's ride states and a pending-status flag. Matching code needs
 * these exact strings, and conn_driver's value is "conn_drivers".
 */
package com.zalralio.wifycab.Activities.MainPageUser;

public class States {
    public static String idle = "idle";
    public static String ride_request = "ride_request";
    public static String on_ride = "on_ride";
    public static String on_way = "on_way";
    public static String conn_driver = "conn_drivers";
    public static String active_pending_status = "true";
    public static String finished_ride = "finished_ride";
}
