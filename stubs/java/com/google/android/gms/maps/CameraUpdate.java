// Stand-in for Google Maps' CameraUpdate (not served for the support library); only the members this app calls.
package com.google.android.gms.maps;

/** A camera move; the stand-in's map draws nothing, so it holds nothing. */
public final class CameraUpdate {

    CameraUpdate() {
    }
}
