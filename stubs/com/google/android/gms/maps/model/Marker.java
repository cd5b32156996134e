// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API): a marker on the
// stand-in GoogleMap, keeping position, icon, anchor, visibility and its info window as
// state a run can read (GoogleMap.getMarkers() lists the markers not removed).
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Marker {
    private final GoogleMap map;
    private final List<Marker> onMap;
    private final BitmapDescriptor icon;
    private LatLng position;
    private float anchorU = 0.5f, anchorV = 1f;
    private boolean visible = true;
    private View infoWindow;

    /** Made by GoogleMap.addMarker; onMap is the map's list of markers. */
    public Marker(GoogleMap map, List<Marker> onMap, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position set");
        }
        this.map = map;
        this.onMap = onMap;
        this.icon = options.getIcon();
        this.position = options.getPosition();
    }

    public void remove() {
        infoWindow = null;
        onMap.remove(this);
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    /** Horizontal anchor: the fraction of the icon width left of the position. */
    public float getAnchorU() {
        return anchorU;
    }

    /** Vertical anchor: the fraction of the icon height above the position. */
    public float getAnchorV() {
        return anchorV;
    }

    /** The map draws nothing, so alpha is not kept. */
    public void setAlpha(float alpha) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindow = null;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /** The icon it was added with (null: the default pin). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /**
     * Asks the map's InfoWindowAdapter for the window (getInfoWindow, else getInfoContents). With
     * no adapter, or no view from it, nothing is shown: these markers have no title. A map shows
     * one info window at a time.
     */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (!visible || !onMap.contains(this) || adapter == null) {
            return;
        }
        View view = adapter.getInfoWindow(this);
        if (view == null) {
            view = adapter.getInfoContents(this);
        }
        if (view != null) {
            for (Marker other : onMap) {
                other.infoWindow = null;
            }
            infoWindow = view;
        }
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }

    /** The view the adapter gave for the shown info window, or null. */
    public View getInfoWindow() {
        return infoWindow;
    }
}
