/*
 * Stand-in for Google Play services' Polyline (play-services-maps), written from the app's
 * callers: a line kept by its GoogleMap.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final GoogleMap map;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    /**
     * These are fixed at creation here; the real Polyline also has setters for points, width,
     * colour and visibility.
     */
    private final boolean visible;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
        this.visible = options.isVisible();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        map.removePolyline(this);
    }
}
