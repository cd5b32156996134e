// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API): the
// image a marker is drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The marker image (its size gives the marker's touch area; tests can read its pixels). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
