// Stand-in for com.google.android.gms.maps.Projection (Google Maps Android API): converts between
// map coordinates and pixels of the map view for the camera at the time it was made (Web
// Mercator, 256 dp world width at zoom 0; the camera target sits at the centre of the padded area).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    final double centreX, centreY;
    private final double scale, cos, sin;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.camera = camera;
        centreX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        centreY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        scale = 256.0 * density * Math.pow(2, camera.zoom);
        cos = Math.cos(Math.toRadians(camera.bearing));
        sin = Math.sin(Math.toRadians(camera.bearing));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - x(camera.target.longitude);
        dx = (dx - Math.floor(dx + 0.5)) * scale;
        double dy = (y(location.latitude) - y(camera.target.latitude)) * scale;
        return new Point((int) Math.round(centreX + dx * cos + dy * sin), (int) Math.round(centreY - dx * sin + dy * cos));
    }

    LatLng fromScreen(double px, double py) {
        double sx = px - centreX, sy = py - centreY;
        double dx = (sx * cos - sy * sin) / scale, dy = (sx * sin + sy * cos) / scale;
        return latLng(x(camera.target.longitude) + dx, y(camera.target.latitude) + dy);
    }

    /** Mercator x of a longitude, 0..1 across the world. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Mercator y of a latitude, 0 (north) .. 1 (south). */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }
}
