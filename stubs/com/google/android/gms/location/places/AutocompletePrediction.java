// Stand-in for com.google.android.gms.location.places.AutocompletePrediction (Google Places API
// for Android): a place that matched the typed text; primary text is the place name, secondary
// its address; a CharacterStyle marks where the typed text matched.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {
    private final Place place;
    private final String query;

    AutocompletePrediction(Place place, String query) {
        this.place = place;
        this.query = query.toLowerCase(Locale.ROOT);
    }

    public String getPlaceId() {
        return place.getId();
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styled(place.getName().toString(), matchStyle);
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return styled(place.getAddress().toString(), matchStyle);
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(place.getName() + ", " + place.getAddress(), matchStyle);
    }

    private CharSequence styled(String text, CharacterStyle matchStyle) {
        int at = text.toLowerCase(Locale.ROOT).indexOf(query);
        if (matchStyle == null || at < 0 || query.isEmpty()) {
            return text;
        }
        SpannableString spanned = new SpannableString(text);
        spanned.setSpan(CharacterStyle.wrap(matchStyle), at, at + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanned;
    }
}
