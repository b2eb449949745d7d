/*
 * Stand-in for Google Maps, which is not served: only the members the app calls. It draws no map;
 * it keeps what it is given.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
