// Stand-in for com.google.android.gms.location.places.PlacesOptions (Google Places API for
// Android): client options; the callers pass null.
package com.google.android.gms.location.places;

public final class PlacesOptions {
    private PlacesOptions() {
    }
}
