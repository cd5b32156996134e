// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps Android API): which gestures and
// buttons the map offers; the stand-in map pans by touch only while scroll gestures are enabled.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean scrollGestures = true, zoomGestures = true, tiltGestures = true, rotateGestures = true;
    boolean myLocationButton = true, zoomControls = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = zoomGestures = tiltGestures = rotateGestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
