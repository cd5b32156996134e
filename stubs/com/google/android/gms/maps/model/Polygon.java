// Stand-in for com.google.android.gms.maps.model.Polygon (Google Maps Android API): an area on the
// stand-in GoogleMap, which draws nothing.
package com.google.android.gms.maps.model;

public final class Polygon {
}
