// Stand-in for com.google.android.gms.location.places.GeoDataClient (Google Places API for
// Android): answers from the place list shipped with the stand-ins (classpath /standin/places.tsv:
// name, address, latitude, longitude, tab-separated, '#' comments). Place ids are "place-<row>".
// Results come as real play-services Tasks, whose listeners run on the main looper.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the Places service, this stub answers only from a local place list that is read once and
 * kept in a static field, so the places never change while the process runs.
 */
public class GeoDataClient {
    /** At most this many predictions per query, as the service gives. */
    private static final int MAX_PREDICTIONS = 5;
    private static List<Place> placeList;

    GeoDataClient() {
    }

    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            Place place = null;
            for (Place candidate : places()) {
                if (candidate.getId().equals(id)) {
                    place = candidate;
                }
            }
            if (place == null) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: " + id)));
            }
            found.add(place);
        }
        return Tasks.forResult(new PlaceBufferResponse(found));
    }

    /** Places whose name or address holds the query (any case) and that lie within bounds. */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds,
                                                                                 AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String wanted = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (Place place : places()) {
            // Unlike the service, which uses bounds only to bias results, this stub drops every
            // place outside bounds. It also ignores the filter argument and returns no predictions
            // for a blank or null query.
            if (predictions.size() < MAX_PREDICTIONS && !wanted.isEmpty()
                    && (place.getName().toString().toLowerCase(Locale.ROOT).contains(wanted)
                    || place.getAddress().toString().toLowerCase(Locale.ROOT).contains(wanted))
                    && (bounds == null || bounds.contains(place.getLatLng()))) {
                predictions.add(new AutocompletePrediction(place, wanted));
            }
        }
        return Tasks.forResult(new AutocompletePredictionBufferResponse(predictions));
    }

    private static synchronized List<Place> places() {
        if (placeList == null) {
            List<Place> list = new ArrayList<>();
            try (InputStream in = GeoDataClient.class.getResourceAsStream("/standin/places.tsv");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] field = line.split("\t");
                    if (line.startsWith("#") || field.length < 4) {
                        continue;
                    }
                    list.add(new Place("place-" + (list.size() + 1), field[0].trim(), field[1].trim(),
                            new LatLng(Double.parseDouble(field[2].trim()), Double.parseDouble(field[3].trim()))));
                }
            } catch (IOException | NullPointerException e) {
                throw new IllegalStateException("place list /standin/places.tsv not readable", e);
            }
            placeList = list;
        }
        return placeList;
    }
}
