package com.zalralio.wifycab.Activities.MainPageUser.Map.Components;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapCameraCalculation {

    private static final int WORLD_PX_HEIGHT = 256;
    private static final int WORLD_PX_WIDTH = 256;
    private static final int ZOOM_MAX = 21;
    private static final double LN2 = .693147180559945309417;

    /**
     * Returns the largest whole Web Mercator zoom at which the bounds fit the given pixel size,
     * capped at 21. A longitude span crossing ±180 is wrapped: sw 170, ne -170 gives 20/360.
     */
    public static int getBoundsZoomLevel(LatLngBounds bounds, int mapWidth, int mapHeight) {
        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;

        double latFraction = (latRad(ne.latitude) - latRad(sw.latitude)) / Math.PI;

        double lngDiff = ne.longitude - sw.longitude;
        double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360;

        int latZoom = (int) zoom(mapHeight, WORLD_PX_HEIGHT, latFraction);
        int lngZoom = (int) zoom(mapWidth, WORLD_PX_WIDTH, lngFraction);

        int result = Math.min(latZoom, lngZoom);
        return Math.min(result, ZOOM_MAX);
    }

    /**
     * Mercator y of a latitude, halved. The clamp to ±π keeps the poles finite, where log would be
     * infinite.
     */
    private static double latRad(double lat) {
        double sin = Math.sin(lat * Math.PI / 180);
        double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    private static double zoom(int mapPx, int worldPx, double fraction) {
        // mapPx / worldPx is a double: 1080/256 = 4.22 and 300/256 = 1.17. With fraction 0.01
        // and 1080 px, that gives floor(log2 421.9) = 8. A zero fraction gives Infinity, which the
        // int cast turns into the 21 cap.
        return Math.floor(Math.log((double) mapPx / worldPx / fraction) / LN2);
    }
    /**
     * Great-circle distance by the spherical law of cosines, in statute miles (degrees × 60
     * nautical miles × 1.1515). For identical points, rounding can push the cosine past 1, so it
     * is capped at 1 and the distance is 0 instead of NaN.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {

        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(Math.min(dist, 1));
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;

        return (dist);
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
