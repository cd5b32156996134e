// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps Android API): a line on the
// stand-in GoogleMap; GoogleMap.getPolylines() lists the ones not removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> onMap;
    private List<LatLng> points;

    /** Made by GoogleMap.addPolyline; onMap is the map's list of polylines. */
    public Polyline(List<Polyline> onMap, PolylineOptions options) {
        this.onMap = onMap;
        this.points = new ArrayList<>(options.getPoints());
    }

    public void remove() {
        onMap.remove(this);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
