// Stand-in for com.google.android.gms.maps.model.Polygon (Google Maps Android API): an area on the
// stand-in GoogleMap; GoogleMap.getPolygons() lists the ones not removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> onMap;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolygon; onMap is the map's list of polygons. */
    public Polygon(List<Polygon> onMap, PolygonOptions options) {
        this.onMap = onMap;
        this.points = new ArrayList<>(options.getPoints());
    }

    public void remove() {
        onMap.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
