// Stand-in for Google Maps' Marker (not served for the support library); only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a GoogleMap; getTitle and getSnippet are there for tests to read. */
public final class Marker {

    private final List<Marker> map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker; map is the map's list of markers, left by remove(). */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        map.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", icon=" + icon + "}";
    }
}
