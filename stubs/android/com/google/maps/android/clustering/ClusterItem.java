/*
 * Stand-in for android-maps-utils' ClusterItem, written from the app's callers: an item a
 * ClusterManager puts on the map.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
