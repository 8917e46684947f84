/*
 * Stand-in for Google Play services' CameraUpdate (play-services-maps), written from the app's
 * callers: a camera move that GoogleMap.moveCamera/animateCamera applies to the map's camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    abstract CameraPosition apply(GoogleMap map);
}
