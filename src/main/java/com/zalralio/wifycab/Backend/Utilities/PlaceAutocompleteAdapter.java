/*
 * Keeps its own prediction list in mResultList and serves getCount, getItem and getView from it,
 * leaving ArrayAdapter's internal list empty. Text typed in the field reaches getFilter's Filter:
 * performFiltering runs on a worker thread and calls getAutocomplete, which blocks on the Places
 * task for up to 60 seconds, copies every prediction out of the response buffer and then releases
 * the buffer. publishResults then runs on the UI thread and is the only place the list is swapped,
 * followed by a notify call so the dropdown redraws.
 */
package com.zalralio.wifycab.Backend.Utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Suggestions for an AutoCompleteTextView: the typed text is sent to the Places client (within
 * bounds, through filter) and each row shows a prediction's place name (the matched part in bold)
 * over its address. getItem gives the AutocompletePrediction; choosing one fills the field with
 * its full text.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {
    /**
     * One span object, passed to getPrimaryText for every row to bold the part of the name that
     * matched the typed text.
     */
    private static final StyleSpan STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    /**
     * Starts empty, so getCount is 0 before any query; publishResults replaces this list and never
     * edits it in place.
     */
    private List<AutocompletePrediction> mResultList = new ArrayList<>();
    private GeoDataClient mGeoDataClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;

    public PlaceAutocompleteAdapter(Context context, GeoDataClient geoDataClient, LatLngBounds bounds,
                                    AutocompleteFilter filter) {
        // The two-line layout gives text1 for the place name and text2 for the address.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        mGeoDataClient = geoDataClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public int getCount() {
        // Counts mResultList rather than calling super, since the items are never added to
        // ArrayAdapter's own list.
        return mResultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and fills text1 from the item's toString; both
        // texts are overwritten just below.
        View row = super.getView(position, convertView, parent);
        // getSecondaryText with a null span returns the address with no styling.
        AutocompletePrediction item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getPrimaryText(STYLE_BOLD));
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getSecondaryText(null));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread, where getAutocomplete may wait for the answer.
                FilterResults results = new FilterResults();
                // A null constraint sends no query, so the results keep a count of 0 and the list
                // is cleared.
                List<AutocompletePrediction> found = constraint == null ? null : getAutocomplete(constraint);
                // A failed or timed-out query gives null, which is handled the same way as zero
                // predictions.
                if (found != null) {
                    results.values = found;
                    results.count = found.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    // The cast holds because performFiltering puts nothing but the List from
                    // getAutocomplete into values.
                    mResultList = (List<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    mResultList = new ArrayList<>();
                    // Invalidated rather than changed, so the dropdown drops its rows when nothing
                    // matched.
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // This is the text written into the field once a suggestion is chosen.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                }
                return super.convertResultToString(resultValue);
            }
        };
    }

    /**
     * The predictions for the text, or null when the query fails or times out.
     */
    private List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        Task<AutocompletePredictionBufferResponse> results =
                mGeoDataClient.getAutocompletePredictions(constraint.toString(), mBounds, mPlaceFilter);
        try {
            if (!results.isComplete()) {
                // Throws on timeout, interruption or task failure; the catch below turns each of
                // these into a null result.
                Tasks.await(results, 60, TimeUnit.SECONDS);
            }
            // If the task failed, getResult throws here, and the catch below handles it.
            AutocompletePredictionBufferResponse buffer = results.getResult();
            List<AutocompletePrediction> found = new ArrayList<>();
            for (int i = 0; i < buffer.getCount(); i++) {
                found.add(buffer.get(i));
            }
            // Released only after every prediction has been copied into the found list.
            buffer.release();
            return found;
        } catch (Exception e) {
            // Logs the failed text and returns null, which performFiltering treats as no results.
            Log.e("PlaceAutocomplete", "no predictions for " + constraint, e);
            return null;
        }
    }
}
