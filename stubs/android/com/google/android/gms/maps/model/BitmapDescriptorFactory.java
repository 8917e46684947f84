/*
 * Stand-in for Google Play services' BitmapDescriptorFactory (play-services-maps), written from the
 * app's callers.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
