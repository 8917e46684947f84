/*
 * Stand-in for Google Play services' GoogleMap (play-services-maps), written from the app's
 * callers. Nothing is drawn: the map keeps its markers, polylines, camera and the shown info
 * window so a run can read them. moveCamera applies at once and stops an animation still running,
 * animateCamera when the main looper runs (the animation's end); both then call the camera change
 * and idle listeners. Marker ids are "m0", "m1", ... in the order markers are added.
 * Test hooks (a user's taps, which the real map takes on screen): getMarkers(), getPolylines(),
 * getInfoWindowView(), clickMarker(Marker), clickInfoWindow(Marker).
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    /** Width of the whole world in dp at zoom 0. */
    private static final int WORLD_DP = 256;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int nextMarkerId;
    private Runnable animation;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        handler.removeCallbacks(animation);
        setCamera(update.apply(this));
    }

    public void animateCamera(final CameraUpdate update) {
        handler.removeCallbacks(animation);
        animation = new Runnable() {
            @Override
            public void run() {
                setCamera(update.apply(GoogleMap.this));
            }
        };
        handler.post(animation);
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        cameraPosition = new CameraPosition(position.target, zoom);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
        }
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    /** Web Mercator zoom at which the bounds fill a width x height px box less the map's padding and the given padding. */
    float zoomToFit(LatLngBounds bounds, int width, int height, int padding) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        double widthDp = Math.max(1, width - paddingLeft - paddingRight - 2 * padding) / metrics.density;
        double heightDp = Math.max(1, height - paddingTop - paddingBottom - 2 * padding) / metrics.density;
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        // a single point (zero span) gives an infinite zoom, capped at the map's largest
        double zoom = Math.min(log2(widthDp / WORLD_DP / lngFraction), log2(heightDp / WORLD_DP / latFraction));
        return (float) zoom;
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Called by Marker.remove(). */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (marker == infoWindowMarker) {
            hideInfoWindow();
        }
    }

    /** Called by Polyline.remove(). */
    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        hideInfoWindow();
    }

    /**
     * Called by Marker.showInfoWindow(): the adapter's window, else its contents, else the
     * marker's title and snippet; a marker without a title shows none. One window at a time.
     */
    public void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        infoWindowMarker = window == null ? null : marker;
        infoWindow = window;
    }

    private void hideInfoWindow() {
        infoWindowMarker = null;
        infoWindow = null;
    }

    /** Test hook: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Test hook: the polylines on the map. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Test hook: the view of the info window shown, or null. */
    public View getInfoWindowView() {
        return infoWindow;
    }

    /** Test hook: a tap on the marker; unless the click listener consumes it, its info window opens. */
    public void clickMarker(Marker marker) {
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!consumed) {
            marker.showInfoWindow();
        }
    }

    /** Test hook: a tap on the info window the marker shows. */
    public void clickInfoWindow(Marker marker) {
        if (marker != infoWindowMarker) {
            throw new IllegalStateException("the info window of " + marker.getId() + " is not shown");
        }
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
