// Stand-in for Google Maps' BitmapDescriptor (not served for the support library); only the members this app calls.
package com.google.android.gms.maps.model;

/** A marker icon: the default marker in a hue (degrees). */
public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    @Override
    public String toString() {
        return "defaultMarker(" + hue + ")";
    }
}
