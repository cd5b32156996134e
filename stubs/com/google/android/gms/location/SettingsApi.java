// Stands in for Google Play services' SettingsApi (com.google.android.gms.location, in
// play-services-location, which needs the Play services app): asks the platform LocationManager.
// SUCCESS when a provider the requests need (GPS or network for high accuracy, else network) is
// enabled; RESOLUTION_REQUIRED when such a provider exists but is off, with a Status whose
// resolution opens the system location settings for a result; SETTINGS_CHANGE_UNAVAILABLE when
// the device has none of them.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        Context context = client.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean exists = false, enabled = false;
        for (LocationRequest locationRequest : request.requests) {
            for (String provider : locationRequest.providers()) {
                if (!manager.getAllProviders().contains(provider)) continue;
                exists = true;
                enabled |= manager.isProviderEnabled(provider);
            }
        }
        Status status;
        if (enabled || request.requests.isEmpty()) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS);
        } else if (exists) {
            PendingIntent settings = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is turned off", settings);
        } else {
            status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "No location provider on this device");
        }
        return new PendingResult<>(new LocationSettingsResult(status, new LocationSettingsStates()));
    }
}
