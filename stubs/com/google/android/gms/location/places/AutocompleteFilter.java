// Stand-in for com.google.android.gms.location.places.AutocompleteFilter (Google Places API for
// Android): a place-type filter for predictions; the callers pass null (no filter).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
