// Stands in for Google Play services' LocationRequest (com.google.android.gms.location, in
// play-services-location, which needs the Play services app).
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000;
    long fastestInterval = 600000;
    /** Balanced power and accuracy (102) unless set. */
    int priority = 102;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** The platform providers that serve this request: GPS and network for high accuracy, else network. */
    String[] providers() {
        return priority == PRIORITY_HIGH_ACCURACY
                ? new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}
                : new String[]{android.location.LocationManager.NETWORK_PROVIDER};
    }
}
