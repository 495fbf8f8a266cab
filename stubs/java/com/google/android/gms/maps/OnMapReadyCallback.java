// Stand-in for Google Maps' OnMapReadyCallback (not served for the support library); only the members this app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
