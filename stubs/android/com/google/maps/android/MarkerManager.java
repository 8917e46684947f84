/*
 * Stand-in for android-maps-utils' MarkerManager, written from the app's callers: named
 * collections of the markers a ClusterManager puts on a map.
 */
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MarkerManager {

    private final GoogleMap map;

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        return new Collection();
    }

    public class Collection {

        private final List<Marker> markers = new ArrayList<>();
        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        public boolean remove(Marker marker) {
            if (markers.remove(marker)) {
                marker.remove();
                return true;
            }
            return false;
        }

        public List<Marker> getMarkers() {
            return new ArrayList<>(markers);
        }

        /**
         * Accepted for the callers' sake: info windows come from the adapter set on the map
         * itself, as the app does; this stand-in routes none through collections.
         */
        public void setOnInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
        }
    }
}
