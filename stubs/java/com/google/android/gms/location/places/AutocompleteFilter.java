// Stand-in for Google Play services' Places AutocompleteFilter (not served for the support library); only the members this app calls.
package com.google.android.gms.location.places;

/** The app passes no filter (null); the type is all it needs. */
public final class AutocompleteFilter {

    /**
     * There is no builder here, unlike Play services' filter.
     */
    private AutocompleteFilter() {
    }
}
