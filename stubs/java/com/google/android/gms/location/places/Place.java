// Stand-in for Google Play services' Places Place (not served for the support library); only the members this app calls.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** One place of the list kept in stubs/places.tsv. */
public final class Place {

    /**
     * These fields are package-private here, while Play services' Place offers getId, getName and
     * getAddress.
     */
    final String id;
    final String name;
    final String address;
    private final LatLng latLng;

    Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
