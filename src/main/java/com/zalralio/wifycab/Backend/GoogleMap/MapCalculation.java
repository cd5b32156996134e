package com.zalralio.wifycab.Backend.GoogleMap;

import com.zalralio.wifycab.Activities.MainPageUser.URLs;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

public class MapCalculation {

    /**
     * Whether the point lies inside the service area, the polygon of "lat, lng" vertices in
     * URLs.vicinity.
     */
    public static boolean isOnVicinity(LatLng point) {
        List<LatLng> area = new ArrayList<>();
        for (String vertex : URLs.vicinity.split(",\n")) {
            String[] latLng = vertex.split(",");
            area.add(new LatLng(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim())));
        }
        return PolyUtil.containsLocation(point, area, true);
    }

    /**
     * Great-circle distance in metres.
     */
    public static double CalculationByDistance(LatLng from, LatLng to) {
        return SphericalUtil.computeDistanceBetween(from, to);
    }
}
