/*
 * Stand-in for Google Play services' CameraUpdateFactory (play-services-maps), written from the
 * app's callers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, zoom);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(map.getCameraPosition().target, zoom);
            }
        };
    }

    /**
     * Centres the bounds at the largest zoom that fits them into the map, padding px from its edges.
     * As on the real map, this needs the map's size: before its layout it throws.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                if (map.view.getWidth() == 0 || map.view.getHeight() == 0) {
                    throw new IllegalStateException("Map size can't be 0: the map has not been laid out yet.");
                }
                return new CameraPosition(bounds.getCenter(), map.zoomToFit(bounds, map.view.getWidth(), map.view.getHeight(), padding));
            }
        };
    }

    /** As above, for a map of the given size in px, which can be used before the map's layout. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(bounds.getCenter(), map.zoomToFit(bounds, width, height, padding));
            }
        };
    }
}
