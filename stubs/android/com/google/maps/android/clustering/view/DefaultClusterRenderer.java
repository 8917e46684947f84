/*
 * Stand-in for android-maps-utils' DefaultClusterRenderer, written from the app's callers. Each
 * render replaces the markers of the previous one: one marker per item in the manager's marker
 * collection, with the hooks onBeforeClusterItemRendered (style the options) and
 * onClusterItemRendered (the marker is on the map).
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {

    private final ClusterManager<T> clusterManager;
    private final Map<T, Marker> markers = new LinkedHashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.clusterManager = clusterManager;
    }

    /** Called by ClusterManager.cluster() with all its items. */
    public void onItemsChanged(Collection<T> items) {
        MarkerManager.Collection collection = clusterManager.getMarkerCollection();
        for (Marker marker : markers.values()) {
            collection.remove(marker);
        }
        markers.clear();
        for (T item : items) {
            MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
            onBeforeClusterItemRendered(item, markerOptions);
            Marker marker = collection.addMarker(markerOptions);
            markers.put(item, marker);
            onClusterItemRendered(item, marker);
        }
    }

    /** Hook: subclasses style the item's marker; by default it is plain at the item's position. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Hook: subclasses see the item's marker once it is on the map. */
    protected void onClusterItemRendered(T item, Marker marker) {
    }

    public Marker getMarker(T item) {
        return markers.get(item);
    }

    public T getClusterItem(Marker marker) {
        for (Map.Entry<T, Marker> entry : markers.entrySet()) {
            if (entry.getValue() == marker) {
                return entry.getKey();
            }
        }
        return null;
    }
}
