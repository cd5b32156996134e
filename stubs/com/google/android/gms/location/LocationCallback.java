// Stands in for Google Play services' LocationCallback (com.google.android.gms.location, in
// play-services-location, which needs the Play services app).
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
