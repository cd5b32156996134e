/*
 * Holds the current, pickup and drop place names and coordinates in public static fields that the
 * whole process shares, starting as "" and 0.0.
 */
package com.zalralio.wifycab.Backend;

public class StaticVariables {
    public static String CURR_PLACE = "";
    public static String PICK_PLACE = "";
    public static String DROP_PLACE = "";
    public static Double CURR_LAT = 0.0;
    public static Double CURR_LONG = 0.0;
    public static Double PICK_LAT = 0.0;
    public static Double PICK_LONG = 0.0;
    public static Double DROP_LAT = 0.0;
    public static Double DROP_LONG = 0.0;


}
