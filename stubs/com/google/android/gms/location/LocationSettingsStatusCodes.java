// Stands in for Google Play services' LocationSettingsStatusCodes (com.google.android.gms.location,
// in play-services-location, which needs the Play services app); SUCCESS and RESOLUTION_REQUIRED
// come from basement's CommonStatusCodes.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
