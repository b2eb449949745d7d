/*
 * Stand-in for Google Maps, which is not served: only the members the app calls. It draws no map;
 * it keeps what it is given.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Stores both values as given, unlike Google Maps, which clamps latitude to ±90 and wraps
     * longitude into -180 to 180.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
