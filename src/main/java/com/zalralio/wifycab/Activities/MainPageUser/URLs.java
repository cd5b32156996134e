/*
 * Collects the endpoints the user side talks to. Absolute URLs are built once from server when the
 * class loads. The short relative paths hold no host, so they work only once prefixed, as
 * HomeInfoLayout prefixes data with home. One entry points at an external IP-lookup service
 * instead of the server.
 */
package com.zalralio.wifycab.Activities.MainPageUser;

public class URLs {
    // The server's address; the system property "wifycab.server" points the app at another one.
    public static String server = System.getProperty("wifycab.server", "203.0.113.10");
    /**
     * These concatenations run in the static initializer after server is set, so changing server
     * later leaves home, schedule, operator_data and the about pages with the old address.
     */
    public static String home = "http://" + server + "/app/";
    /**
     * Relative folder under home that holds customer files, such as the profile photo
     * HomeInfoLayout loads.
     */
    public static String data = "data/customer/";
    /**
     * A complete address of an outside service, independent of server.
     */
    public static String location = "http://ip-api.com/json/";
    public static String ride = "php/ride.php";
    public static String map_data = "php/googlemap_fetcher.php";
    public static String schedule = "http://" + server + "/schedules/ride_scheduler.php";

    public static String state = "php/get_state.php";
    /**
     * One string of number pairs; each pair is two comma-separated decimals, and every line except
     * the last ends with a comma and a newline.
     */
    public static String vicinity = "26.074360, 91.533676,\n" +
            "26.078754, 91.557864,\n" +
            "26.080680, 91.580335,\n" +
            "26.079983, 91.596106,\n" +
            "26.075352, 91.606319,\n" +
            "26.079425, 91.611380,\n" +
            "26.088034, 91.616868,\n" +
            "26.091530, 91.621406,\n" +
            "26.098214, 91.634688,\n" +
            "26.103256, 91.648205,\n" +
            "26.104399, 91.662194,\n" +
            "26.100904, 91.679701,\n" +
            "26.098540, 91.692403,\n" +
            "26.096869, 91.704504,\n" +
            "26.095532, 91.720809,\n" +
            "26.092666, 91.723292,\n" +
            "26.085482, 91.724575,\n" +
            "26.086417, 91.734778,\n" +
            "26.085964, 91.746783,\n" +
            "26.092632, 91.765966,\n" +
            "26.097026, 91.778927,\n" +
            "26.092639, 91.779262,\n" +
            "26.087636, 91.782344,\n" +
            "26.087412, 91.788687,\n" +
            "26.090580, 91.794001,\n" +
            "26.097238, 91.809075,\n" +
            "26.095446, 91.816564,\n" +
            "26.102826, 91.823280,\n" +
            "26.107123, 91.835489,\n" +
            "26.105658, 91.852741,\n" +
            "26.097834, 91.868488,\n" +
            "26.101108, 91.871876,\n" +
            "26.109661, 91.864575,\n" +
            "26.115976, 91.853578,\n" +
            "26.122132, 91.847034,\n" +
            "26.130743, 91.856604,\n" +
            "26.142417, 91.857204,\n" +
            "26.152819, 91.870079,\n" +
            "26.178856, 91.867676,\n" +
            "26.194212, 91.861576,\n" +
            "26.207718, 91.852044,\n" +
            "26.217479, 91.838472,\n" +
            "26.206910, 91.790739,\n" +
            "26.205581, 91.752963,\n" +
            "26.209355, 91.742792,\n" +
            "26.210548, 91.734359,\n" +
            "26.212454, 91.731774,\n" +
            "26.211588, 91.726785,\n" +
            "26.212281, 91.712837,\n" +
            "26.209432, 91.690521,\n" +
            "26.216593, 91.681080,\n" +
            "26.207507, 91.673698,\n" +
            "26.163643, 91.641941,\n" +
            "26.150738, 91.623745,\n" +
            "26.142957, 91.599884,\n" +
            "26.140953, 91.571045,\n" +
            "26.136638, 91.558192,\n" +
            "26.124925, 91.541219,\n" +
            "26.118452, 91.518742,\n" +
            "26.100571, 91.497982,\n" +
            "26.096794, 91.501978,\n" +
            "26.098567, 91.516961,\n" +
            "26.091322, 91.531649";
    public static String push_promotions = "php/push_promotions.php";
    public static String fileUploadUrl = "data/file_upload.php";
    public static String login_register_rider = "php/login_register_rider.php";
    /**
     * operator_data and the about pages are absolute and lie outside the app root, so they are
     * used as they are rather than appended to home.
     */
    public static String operator_data = "http://" + server + "/operator_data/";
    public static String terms_conditions = "http://" + server + "/about/terms_conditions.php";
    public static String software_license = "http://" + server + "/about/software_license.php";
    public static String privacy_policy = "http://" + server + "/about/privacy_policy.php";
    public static String about_us = "http://" + server + "/about/about_us.php";
    public static String get_otp = "php/get_otp_user.php";
    public static String country = "php/get_country.php";
}
