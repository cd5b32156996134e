// Stand-in for com.google.android.gms.maps.model.RoundCap (Google Maps Android API): a rounded
// polyline end.
package com.google.android.gms.maps.model;

public final class RoundCap {
}
