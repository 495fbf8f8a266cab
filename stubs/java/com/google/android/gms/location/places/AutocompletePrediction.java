// Stand-in for Google Play services' Places AutocompletePrediction (not served for the support library); only the members this app calls.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

/** A place that matched the typed text; the texts mark the matched part with the given style. */
public final class AutocompletePrediction {

    private final Place place;
    private final String query;

    AutocompletePrediction(Place place, String query) {
        this.place = place;
        this.query = query;
    }

    public String getPlaceId() {
        return place.id;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return mark(place.name + ", " + place.address, matchStyle);
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return mark(place.name, matchStyle);
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return mark(place.address, matchStyle);
    }

    private CharSequence mark(String text, CharacterStyle matchStyle) {
        // Styles only the first place where the lowercased text contains the query, while Play
        // services styles the match ranges its server reports.
        int start = text.toLowerCase(Locale.ROOT).indexOf(query);
        if (matchStyle == null || start < 0) {
            return text;
        }
        SpannableString marked = new SpannableString(text);
        marked.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return marked;
    }
}
