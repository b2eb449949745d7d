/*
 * Stand-in for Google Maps, which is not served: only the members the app calls. It draws no map;
 * it keeps what it is given.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
