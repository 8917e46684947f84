/*
 * Stand-in for Google Play services' OnMapReadyCallback (play-services-maps), written from the
 * app's callers: handed the map by SupportMapFragment.getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
