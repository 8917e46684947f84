/*
 * Stand-in for Google Play services' BitmapDescriptor (play-services-maps), written from the app's
 * callers: the image of a marker, here the drawable resource it is made from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "resource 0x" + Integer.toHexString(resourceId);
    }
}
