// Stand-in for com.google.android.gms.maps.model.PolygonOptions (Google Maps Android API): the
// stand-in GoogleMap draws no polygon, so the points are not kept.
package com.google.android.gms.maps.model;

public final class PolygonOptions {
    public PolygonOptions addAll(Iterable<LatLng> points) {
        return this;
    }
}
