// Stand-in for com.google.android.gms.location.places.PlaceBufferResponse (Google Places API for
// Android): the places found by GeoDataClient.getPlaceById; unreadable after release().
package com.google.android.gms.location.places;

import java.util.List;

public final class PlaceBufferResponse {
    private final List<Place> places;
    private boolean released;

    PlaceBufferResponse(List<Place> places) {
        this.places = places;
    }

    public int getCount() {
        return released ? 0 : places.size();
    }

    public Place get(int position) {
        if (released) {
            throw new IllegalStateException("buffer is released");
        }
        return places.get(position);
    }

    public void release() {
        released = true;
    }
}
