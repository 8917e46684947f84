/*
 * Stand-in for Google Play services' Marker (play-services-maps), written from the app's callers:
 * a marker kept by its GoogleMap.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final String id;
    /**
     * Title and snippet are fixed here; the real Marker can also change them with setTitle and
     * setSnippet.
     */
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private LatLng position;
    private float zIndex;
    private Object tag;

    /**
     * Anchors in the options are dropped, unlike the real marker, which places its icon by them.
     */
    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.position = options.getPosition();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Test hook: the icon the marker is drawn with. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void remove() {
        map.removeMarker(this);
    }
}
