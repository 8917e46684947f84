/*
 * Shows the user's position on a Google map and controls the route recording done by
 * LocationService. While no route is being recorded, the fragment's own GoogleApiClient streams
 * fused location fixes into onLocationChanged. Once the fragment is bound to a recording service,
 * that client is disconnected, and the service pushes points, distance and the finished walk
 * through the Callbacks methods. The map and the service connection arrive asynchronously and in
 * either order; fetchStateOfService, called from both, redraws the marker, route line, distance
 * and elapsed time once both are present. onResume connects and binds, and onPause undoes both.
 */
package pl.torderix.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.rest.dto.Walk;
import pl.torderix.rest.dto.WalkPoint;
import pl.torderix.service.LocationService;
import pl.torderix.sync.WalkRepository;

public class RouteTrackerFragment extends Fragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, LocationService.Callbacks {

    private static final Logger LOGGER =
        LoggerFactory.getLogger(RouteTrackerFragment.class);

    /**
     * Set in onAttach, which runs before onCreate; onCreate, the click handlers and the service
     * code all dereference it.
     */
    private MainActivity activity;

    private GoogleMap map;

    private Polyline polyline;

    private GoogleApiClient googleApiClient;

    private LocationRequest locationRequest;

    /**
     * Last fix seen by onLocationChanged; fetchStateOfService replays it after the map is cleared.
     */
    private Location currentLocation;

    private Marker userMarker;

    private LocationService service;

    /**
     * False until the camera has jumped to the first fix on the current map. It is reset when a
     * new map arrives or a walk finishes, so the next fix jumps again instead of animating.
     */
    private boolean mapCentered = false;

    /**
     * Shown when recording is stopped and hidden in onWalkFinish; because it is not cancelable, it
     * blocks input until the service reports the finished walk.
     */
    private ProgressDialog progressDialog;

    @BindView(R.id.recorderButton) Button recorderButton;

    @BindView(R.id.showHistory) Button showHistoryButton;

    @BindView(R.id.settings) Button settingsButton;

    @BindView(R.id.arrowUp) ImageView arrowUpView;

    @BindView(R.id.time) TextView timeTextView;

    @BindView(R.id.distance) TextView distanceTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs after onAttach, so activity is already set for the client builder and the dialog
        // below.
        super.onCreate(savedInstanceState);

        // prepare location request for route tracking
        locationRequest = LocationService.Mode.ROUTE_TRACKING.createLocationRequest();

        // create google api client to use location service
        googleApiClient = new  GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading_please_wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_route, container, false);
        ButterKnife.bind(this, view);

        // The map lives in a child fragment inside mapContainer; getMapAsync later hands the
        // GoogleMap to onMapReady.
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();

        fm.beginTransaction()
                // no animations for the map fragment
                .setCustomAnimations(R.anim.none, R.anim.none, R.anim.none, R.anim.none)
                .replace(R.id.mapContainer, supportMapFragment)
                .commit();

        supportMapFragment.getMapAsync(this);

        // show navigation buttons
        showHistoryButton.setVisibility(View.VISIBLE);
        settingsButton.setVisibility(View.VISIBLE);
        recorderButton.setVisibility(View.VISIBLE);
        arrowUpView.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof MainActivity) {
            this.activity = (MainActivity) context;
        }
    }

    @OnClick({ R.id.showHistory, R.id.arrowUp })
    public void showHistory() {
        activity.showFragment(new RoutesListFragment(), null,
                getString(R.string.menu_routes_history));
    }

    @OnClick(R.id.settings)
    public void showSettings() {
        activity.showSettings();
    }

    @Override
    public void onResume() {
        super.onResume();

        googleApiClientConnect();

        activity.askForLocalizationPermissions();

        // bind to service
        Intent intent = new Intent(activity, LocationService.class);
        // Flags 0 omit BIND_AUTO_CREATE, so binding does not start LocationService;
        // onServiceConnected fires only once the service is running, for example after record
        // starts it.
        activity.bindService(intent, connection, 0);
    }

    @Override
    public void onPause() {
        // disconnect google api client
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

        // reset service callback and unbind from this service
        if (service != null) {
            service.setCallbacks(null);
            service = null;
        }

        activity.unbindService(connection);

        // Stops the self-reposting elapsed-time runnable, which would otherwise keep reposting
        // every second while the fragment is paused.
        durationChangeHandler.removeCallbacks(durationChangeRunnable);

        super.onPause();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // A new map has no camera position yet, so the next fix must jump rather than animate.
        mapCentered = false;

        fetchStateOfService();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Fixes from the fused provider arrive in onLocationChanged with the settings of
            // locationRequest.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                    locationRequest, this);
        }
    }

    public void googleApiClientConnect() {
        // Without permission the client stays disconnected, so no fixes arrive until a later
        // onResume finds the permission granted.
        if (googleApiClient != null) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                googleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LOGGER.info("GoogleApiClient connection has been suspend");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LOGGER.info("GoogleApiClient connection has failed");
    }

    @Override
    public void onLocationChanged(Location location) {
        LOGGER.info("Location received: " + location);

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17);

        // The first fix moves the camera instantly; later fixes animate at the same zoom. Fixes
        // before the map is ready move nothing.
        if (map != null && !mapCentered) {
            map.moveCamera(cameraUpdate);

            mapCentered = true;
        } else if (map != null) {
            map.animateCamera(cameraUpdate);
        }

        updateUserMarker(latLng);

        currentLocation = location;
    }

    private void updateUserMarker(LatLng latLng) {
        if (map != null) {
            // fetchStateOfService nulls userMarker before clearing the map, so a cleared map gets
            // a fresh marker instead of moving a removed one.
            if (userMarker != null) {
                userMarker.setPosition(latLng);
            } else {
                // Anchor 0.5, 0.5 centres the icon on the position instead of pinning its bottom
                // edge.
                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(
                                R.drawable.mapa_pinezka_polozenie_uzytkownika))
                        .title(activity.getResources().getString(R.string.location_my))
                        .anchor(0.5f, 0.5f)
                        .position(latLng);

                userMarker = map.addMarker(markerOptions);
            }
        } else {
            LOGGER.warn("map is null while user marker updating");
        }
    }

    @OnClick(R.id.recorderButton)
    public void record() {
        // Stopping: the dialog stays up until onWalkFinish hides it, while the button flips back
        // to start at once.
        if (service != null && service.isRouteTracking()) {
            progressDialog.show();

            // stop recording route
            service.finishRouteTracking();

            setRecordingButtonState(false);
        } else {
            // Starting: the old binding is dropped, the service is started with the ROUTE_TRACKING
            // action, and the same connection is bound again. Because the service is now running,
            // the flag-0 bind connects, and onServiceConnected registers the callbacks and
            // switches off the fragment's own updates.
            activity.unbindService(connection);

            // start recording route
            Intent intent = new Intent(activity, LocationService.class);
            intent.setAction(LocationService.Mode.ROUTE_TRACKING.name());
            activity.startService(intent);

            // re-connect
            activity.bindService(intent, connection, 0);

            setRecordingButtonState(true);
        }
    }

    public void setRecordingButtonState(boolean recording) {
        int drawableId = recording ?
                R.drawable.route_record_stop :
                R.drawable.route_record_start;

        recorderButton.setBackgroundResource(drawableId);
    }

    @Override
    public void onWalkFinish(Walk walk) {
        // After a finished walk, the next fix recenters the camera with a jump.
        mapCentered = false;

        setRecordingButtonState(false);

        progressDialog.hide();

        // open finished route in detail
        activity.showWalkFragment(walk.id);
    }

    @Override
    public void onNewWalkPoint(Location location) {
        // While recording, positions come from the service, so the fragment's own client is
        // disconnected to stop a second stream of fixes moving the camera. The line is rebuilt
        // from stored points before the camera and marker move to the new point.
        LOGGER.info("new walk point");
        // disconnect google api client
        googleApiClient.disconnect();

        if (location != null) {
            drawLine();
        }

        onLocationChanged(location);
    }

    @Override
    public void onDistanceChange(long distance) {
        LOGGER.info("distance changed");

        distanceTextView.setText(Walk.getFriendlyDistance(distance));
    }

    private void drawLine() {
        // Draws only while a walk is being recorded and both map and service are present;
        // otherwise any existing line is left as it is.
        if (map != null && service != null && service.isRouteTracking()) {
            // Each call reloads all points of the current walk from WalkRepository and replaces
            // the previous polyline, so the work grows with the length of the walk.
            List<WalkPoint> walkPoints = WalkRepository.of(activity).findPoints(service.getWalk());

            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(10)
                    .color(ContextCompat.getColor(activity, R.color.routeColor))
                    .visible(true);

            for (WalkPoint point : walkPoints) {
                polylineOptions.add(new LatLng(point.lat, point.lon));
            }

            if (polyline != null) {
                polyline.remove();
            }

            polyline = map.addPolyline(polylineOptions);
        }
    }

    /**
     * Called from onMapReady and from onServiceConnected; whichever arrives second finds both map
     * and service and does the full redraw.
     */
    public void fetchStateOfService() {
        if (map != null) {
            // map.clear removes every marker and polyline, so the stale marker reference is
            // dropped and the marker is redrawn from the saved fix.
            userMarker = null;
            map.clear();

            if (currentLocation != null) {
                // update user position
                onLocationChanged(currentLocation);
            }

            if (service != null && service.isRouteTracking()) {
                // update line
                drawLine();

                // update distance and time
                onDistanceChange(service.getWalk().distance);
                // Posts one tick now and another in one second; each tick reposts itself every
                // second until onPause removes them.
                durationChangeHandler.post(durationChangeRunnable);
                durationChangeHandler.postDelayed(durationChangeRunnable, 1000);

                // The service's newer fix, if any, is applied after currentLocation so the camera
                // ends on it.
                if (service.getCurrentLocation() != null) {
                    // update user position
                    onLocationChanged(service.getCurrentLocation());
                }
            }
        }
    }

    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private Handler durationChangeHandler = new Handler();

    private Runnable durationChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // The tick reposts itself even when no walk is being recorded, so the chain runs until
            // onPause removes it.
            if (service != null && service.isRouteTracking()) {
                // Elapsed time is measured from the walk's start, not from the first tick; for
                // example, 125,900 ms converts to 125 seconds because toSeconds truncates.
                long elapsedMillis = new Date().getTime() - service.getWalk().startDate.getTime();
                long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsedMillis);

                timeTextView.setText(Walk.getFriendlyDuration(elapsedSeconds));
            }

            // repeat
            durationChangeHandler.postDelayed(durationChangeRunnable, 1000);
        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LOGGER.info("on service connected");

            // The cast assumes the service was reached in-process through
            // LocationService.ServiceBinder.
            LocationService.ServiceBinder binder = (LocationService.ServiceBinder) service;
            RouteTrackerFragment.this.service = binder.getService();

            // While the service records, it is the only source of fixes, which it delivers through
            // onNewWalkPoint.
            if (RouteTrackerFragment.this.service.isRouteTracking()) {
                // the service tracks the route, own location updates are stopped
                googleApiClient.disconnect();
            }

            // Registering this fragment routes onNewWalkPoint, onDistanceChange and onWalkFinish
            // here; onPause sets the callbacks back to null.
            RouteTrackerFragment.this.service.setCallbacks(RouteTrackerFragment.this);
            setRecordingButtonState(RouteTrackerFragment.this.service.isRouteTracking());

            fetchStateOfService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LOGGER.info("on service disconnected");

            // Losing the service restores the fragment's own location updates, subject to the
            // permission check.
            googleApiClientConnect();
            RouteTrackerFragment.this.service = null;
        }
    };
}
