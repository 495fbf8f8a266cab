// Stand-in for Google Maps' GoogleMap (not served for the support library); only the members this app calls.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that draws nothing but keeps the markers and lines it is given; getMarkers and
 * getPolylines are there for tests to read them.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {

        void onMapLoaded();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();

    GoogleMap() {
    }

    /**
     * Ignored, because the map type is not stored.
     */
    public void setMapType(int type) {
    }

    /**
     * Does nothing here, while Google Maps throws SecurityException when location permission is
     * missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** Nothing is drawn, so no marker is ever clicked. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    /** A map that draws nothing has loaded at once: the callback runs on the main looper. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    public void moveCamera(CameraUpdate update) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns nothing, while Google Maps returns a Polyline.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }
}
