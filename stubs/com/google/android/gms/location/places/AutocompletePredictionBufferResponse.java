// Stand-in for com.google.android.gms.location.places.AutocompletePredictionBufferResponse (Google
// Places API for Android): the predictions of one GeoDataClient.getAutocompletePredictions call.
package com.google.android.gms.location.places;

import java.util.List;

/**
 * Unlike the library's buffer, this is not Iterable; release() only hides the plain prediction
 * list.
 */
public final class AutocompletePredictionBufferResponse {
    private final List<AutocompletePrediction> predictions;
    private boolean released;

    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    public int getCount() {
        return released ? 0 : predictions.size();
    }

    public AutocompletePrediction get(int position) {
        if (released) {
            throw new IllegalStateException("buffer is released");
        }
        return predictions.get(position);
    }

    public void release() {
        released = true;
    }
}
