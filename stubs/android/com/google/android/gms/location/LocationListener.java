/*
 * Stand-in for Google Play services' location LocationListener (play-services-location), written
 * from the app's callers: receives the fixes of FusedLocationApi.requestLocationUpdates.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
