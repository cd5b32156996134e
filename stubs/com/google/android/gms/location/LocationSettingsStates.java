// Stands in for Google Play services' LocationSettingsStates (com.google.android.gms.location, in
// play-services-location, which needs the Play services app). Callers ask for it and read nothing.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
