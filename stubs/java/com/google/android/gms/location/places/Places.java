// Stand-in for Google Play services' Places (not served for the support library); only the members this app calls.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    /** The Places API takes no options here. */
    public static final Api<Void> GEO_DATA_API = new Api<>("Places.GEO_DATA_API");

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
