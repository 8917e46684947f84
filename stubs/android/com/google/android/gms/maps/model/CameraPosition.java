/*
 * Stand-in for Google Play services' CameraPosition (play-services-maps), written from the app's
 * callers: where the map's camera looks and at what zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
