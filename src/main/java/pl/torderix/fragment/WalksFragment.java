/*
 * Shows a map of points fetched from the REST API and lets the user check in or out through
 * LocationService. Advertisement points become plain markers; other points go into a
 * ClusterManager. onResume connects the location client, starts a 30-second fetch loop and binds
 * the service; onPause undoes all three. Each fetch result rebuilds every marker and the
 * id-to-point map that the info window and click handlers read. centerMap runs after both location
 * updates and fetches, and moves the camera only once: when points are loaded and either a target
 * id or a location is known.
 */
package pl.torderix.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.map.MapMarker;
import pl.torderix.map.UserClusterItem;
import pl.torderix.map.UserClusterRenderer;
import pl.torderix.rest.RestCallback;
import pl.torderix.rest.dto.MapPoint;
import pl.torderix.service.LocationService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WalksFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnCameraChangeListener,
        OnMapReadyCallback,
        LocationListener,
        GoogleMap.InfoWindowAdapter,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener,
        Callback<List<MapPoint>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(WalksFragment.class);

    /**
     * Delay in milliseconds between point fetches (30000), used by both onResume and the
     * self-reposting fetcher.
     */
    private static final int MAP_POINTS_FETCH_INTERVAL = 30 * 1000;

    private View view;
    private MainActivity activity;
    private GoogleMap map;
    private GoogleApiClient googleApiClient;
    private Location currentLocation;
    private Marker userMarker;
    private LocationRequest locationRequest;
    private List<Marker> markers;
    /**
     * Kept so onStop can cancel a pending avatar load for the open info window.
     */
    private Target mapAvatarPicassoTarget;
    /**
     * Last fetched list; setUpPointsOnMap removes the logged-in user's own point from it in place.
     */
    private List<MapPoint> points;
    /**
     * Starts at 0, so the first camera change always counts as a zoom change.
     */
    private float prevZoom;
    /**
     * Maps a marker key to its point: the map marker id for adverts, a running counter string for
     * user cluster items.
     */
    private Map<String, MapPoint> mapPoints;
    private Long userId;
    private ClusterManager<UserClusterItem> clusterManager;
    private List<UserClusterItem> userClusterItems;
    private MapMarker.Size currentMarkerSize;
    private Handler pointsFetchHandler;
    /**
     * Read from the "id" argument on first inflation; when set, the one-time centering animates to
     * this point instead of the nearest marker.
     */
    private Long pointIdToCenter;
    /**
     * centerMap only acts once a fetch has succeeded, so nearest-marker and by-id lookups see real
     * data.
     */
    private boolean mapPointsFetched = false;
    /**
     * Set after the first successful centering so later locations and fetches do not move the
     * camera again.
     */
    private boolean mapCentered = false;
    /**
     * Fetches now and reposts itself, so it keeps running every interval until onPause removes it
     * from the handler.
     */
    private Runnable mapPointsFetcher = new Runnable() {
        @Override
        public void run() {
            requestPoints();
            LOGGER.info("fetching map points");
            pointsFetchHandler.postDelayed(mapPointsFetcher, MAP_POINTS_FETCH_INTERVAL);
        }
    };
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            LOGGER.info("on service connected");
            LocationService.ServiceBinder binder = (LocationService.ServiceBinder) iBinder;
            service = binder.getService();
            if (service.isCheckedIn()) {
                setCheckInButtonState(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            LOGGER.info("on service disconnected");
            service = null;
        }
    };
    private LocationService service;

    /**
     * Collections and the handler are created here so they outlive view re-creation; the handler
     * binds to the looper of the creating thread.
     */
    public WalksFragment() {
        markers = new ArrayList<Marker>();
        mapPoints = new HashMap<String, MapPoint>();
        pointsFetchHandler = new Handler();
        currentMarkerSize = MapMarker.Size.MEDIUM;
        userClusterItems = new ArrayList<UserClusterItem>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000);
        googleApiClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            ButterKnife.bind(this, view);
        } else {
            view = inflater.inflate(R.layout.fragment_walks, container, false);
            ButterKnife.bind(this, view);
            if (getArguments() != null) {
                pointIdToCenter = getArguments().getLong("id");
            }
            FragmentManager fm = getChildFragmentManager();
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.none, R.anim.none, R.anim.none, R.anim.none)
                    .replace(R.id.mapContainer, mapFragment).commit();
            // The map arrives later in onMapReady; until then map stays null and the handlers that
            // use it skip their map work.
            mapFragment.getMapAsync(this);
            setCheckInButtonState(false);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    @Override
    public void onStop() {
        if (mapAvatarPicassoTarget != null) {
            Picasso.with(activity).cancelRequest(mapAvatarPicassoTarget);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        googleApiClientConnect();
        pointsFetchHandler.postDelayed(mapPointsFetcher, MAP_POINTS_FETCH_INTERVAL);
        requestPoints();
        activity.askForLocalizationPermissions();
        activity.bindService(new Intent(activity, LocationService.class), connection, 0);
    }

    /**
     * Connects only when fine location is granted; without it no location updates arrive until
     * onLocalizationPermissionsGranted calls this again.
     */
    public void googleApiClientConnect() {
        if (googleApiClient != null) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleApiClient.connect();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        pointsFetchHandler.removeCallbacks(mapPointsFetcher);
        service = null;
        activity.unbindService(connection);
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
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
        LOGGER.info("Location received: " + location.toString());
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (!mapCentered && map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        }
        currentLocation = location;
        centerMap();
        if (map != null) {
            if (userMarker == null) {
                userMarker = map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapa_pinezka_polozenie_uzytkownika))
                        .title(getResources().getString(R.string.location_my))
                        .anchor(0.5f, 0.5f).position(latLng));
                userMarker.setZIndex(2);
            } else {
                userMarker.setPosition(latLng);
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (map == null) {
            LOGGER.info("map is null");
        } else {
            float currentZoom = cameraPosition.zoom;
            if (currentZoom > 18) {
                map.animateCamera(CameraUpdateFactory.zoomTo(18));
            }
            if (prevZoom != currentZoom) {
                prevZoom = currentZoom;
                MapMarker.Size prevMarkerSize = currentMarkerSize;
                currentMarkerSize = MapMarker.Size.getSizeForZoom(currentZoom);
                if (prevMarkerSize != currentMarkerSize) {
                    if (points != null) {
                        setUpPointsOnMap();
                    }
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        LOGGER.info("map ready. configuring...");
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setPadding(0, 150, 0, 0);
        map.setOnCameraChangeListener(this);
        map.setInfoWindowAdapter(this);
        map.setOnInfoWindowClickListener(this);
        map.setOnMarkerClickListener(this);
        setUpClusterer();
    }

    public void onLocalizationPermissionsGranted() {
        activity.askForLocalizationPermissions();
        googleApiClientConnect();
    }

    /**
     * Returning null keeps the default window frame and makes the map call getInfoContents for the
     * body.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(final Marker marker) {
        MapPoint point = mapPoints.get(marker.getTag());
        if (point == null) {
            point = mapPoints.get(marker.getId());
            if (point == null) {
                LOGGER.info("map point is null");
                return null;
            }
        }
        View infoView = LayoutInflater.from(activity).inflate(R.layout.info_window_layout, null);
        TextView name = ButterKnife.findById(infoView, R.id.accountName);
        name.setText(point.name.replaceFirst(" ", "\n"));
        if (!TextUtils.isEmpty(point.info)) {
            TextView info = ButterKnife.findById(infoView, R.id.info);
            info.setText(point.info);
            info.setVisibility(View.VISIBLE);
        }
        final ImageView imageView = ButterKnife.findById(infoView, R.id.accountImage);
        if (!TextUtils.isEmpty(point.image)) {
            mapAvatarPicassoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    LOGGER.info("infoWindowAvatar", from.name());
                    imageView.setImageBitmap(bitmap);
                    // re-open the info window so that the freshly loaded avatar is drawn
                    if (!from.equals(Picasso.LoadedFrom.MEMORY)) {
                        marker.showInfoWindow();
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    LOGGER.error("infoWindowAvatar", "onBitmapFailed");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    LOGGER.info("infoWindowAvatar", "onPrepareLoad");
                }
            };
            Picasso.with(activity).load(point.image).transform(new RoundedTransformationBuilder().oval(true)
                    .build()).into(mapAvatarPicassoTarget);
        }
        return infoView;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        MapPoint point = mapPoints.get(marker.getTag());
        if (point == null) {
            point = mapPoints.get(marker.getId());
            if (point == null) {
                return;
            }
        }
        if (MapMarker.ADVERTISEMENT.name().equals(point.type)) {
            activity.showMapAdvertFragment(point.id);
        } else {
            activity.showProfileFragment(point.id);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return true;
    }

    @Override
    public void success(List<MapPoint> points, Response response) {
        if (map == null) {
            LOGGER.warn("map is null");
        } else {
            this.points = points;
            userId = TordeRix.session.getLoginResponse().id;
            setUpPointsOnMap();
            mapPointsFetched = true;
            centerMap();
        }
    }

    @Override
    public void failure(RetrofitError error) {

    }

    @OnClick({R.id.checkInBtn, R.id.checkOutBtn})
    public void checkIn(View pressedView) {
        switch (pressedView.getId()) {
            case R.id.checkInBtn:
                Intent intent = new Intent(activity, LocationService.class);
                intent.setAction(LocationService.Mode.CHECKED_IN.name());
                activity.startService(intent);
                activity.bindService(intent, connection, 0);
                break;
            case R.id.checkOutBtn:
                if (service != null) {
                    service.checkOut();
                }
                break;
        }
        setCheckInButtonState(R.id.checkInBtn == pressedView.getId());
    }

    private void setCheckInButtonState(boolean checkedIn) {
        ButterKnife.findById(view, R.id.checkOutBtn).setVisibility(checkedIn ? View.VISIBLE : View.GONE);
        ButterKnife.findById(view, R.id.checkInBtn).setVisibility(checkedIn ? View.GONE : View.VISIBLE);
    }

    /**
     * Called from both location updates and fetch results, so whichever arrives second triggers
     * the single centering. The map controls are revealed only after centering.
     */
    private void centerMap() {
        // An id to center wins over a known location: a move to the nearest marker would stop the
        // animation to the chosen point.
        if (!mapCentered && mapPointsFetched) {
            if (pointIdToCenter != null) {
                centerCameraToUsersMarker(pointIdToCenter);
                mapCentered = true;
            } else if (currentLocation != null) {
                centerCameraToNearestMarker(currentLocation);
                mapCentered = true;
            }
        }
        if (mapCentered) {
            ButterKnife.findById(view, R.id.mapControls).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan over user cluster items only, so advertisements are never the nearest target.
     * The bounds hold the user plus that item, with 120 pixels of padding; with no items they hold
     * the user's location alone.
     */
    private void centerCameraToNearestMarker(Location referenceLocation) {
        float closestMarkerDistance = Float.MAX_VALUE;
        UserClusterItem closestItem = null;
        for (UserClusterItem m : userClusterItems) {
            Location markerLocation = new Location("map");
            markerLocation.setLatitude(m.getPosition().latitude);
            markerLocation.setLongitude(m.getPosition().longitude);
            float distance = referenceLocation.distanceTo(markerLocation);
            if (distance < closestMarkerDistance) {
                closestItem = m;
                closestMarkerDistance = distance;
            }
        }
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        bounds.include(new LatLng(referenceLocation.getLatitude(), referenceLocation.getLongitude()));
        if (closestItem != null) {
            bounds.include(closestItem.getPosition());
        }
        if (map != null) {
            if (userMarker != null) {
                userMarker.showInfoWindow();
            }
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 120));
        }
    }

    /**
     * Scans a copy of the keys for a point whose id matches and animates there at zoom 13. If none
     * matches, for example when the point is absent from the last fetch, a toast reports that the
     * user is not checked in.
     */
    private void centerCameraToUsersMarker(Long userId) {
        List<String> keys = new ArrayList<String>(mapPoints.keySet());
        for (String key : keys) {
            MapPoint mp = mapPoints.get(key);
            if (mp.id.equals(userId) && map != null) {
                LatLng latLng = new LatLng(Double.parseDouble(mp.lat), Double.parseDouble(mp.lon));
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                return;
            }
        }
        Toast.makeText(activity, R.string.map_user_not_checked_in, Toast.LENGTH_SHORT).show();
    }

    private void requestPoints() {
        // The response comes back to success or failure on this fragment through the wrapping
        // callback.
        TordeRix.api.getMapPoints(RestCallback.with(activity, this));
    }

    private void setUpPointsOnMap() {
        // Full rebuild: old advert markers, the key map and all cluster items are cleared before
        // the new points are added.
        for (Marker m : markers) {
            m.remove();
        }
        markers.clear();
        mapPoints.clear();
        clusterManager.clearItems();
        userClusterItems.clear();
        Iterator<MapPoint> iterator = points.iterator();
        while (iterator.hasNext()) {
            MapPoint point = iterator.next();
            // the logged-in user's own point is not shown
            if (point.id.equals(userId)) {
                iterator.remove();
                continue;
            }
            MapMarker mapMarker;
            if (MapMarker.ADVERTISEMENT.name().equals(point.type)) {
                mapMarker = MapMarker.ADVERTISEMENT;
            } else {
                mapMarker = MapMarker.USER;
            }
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(mapMarker.getBitmapDescriptor(currentMarkerSize))
                    .anchor(0.5f, 1f).infoWindowAnchor(0.5f, 0f)
                    .position(new LatLng(Double.parseDouble(point.lat), Double.parseDouble(point.lon)))
                    .title(point.name).snippet(point.image);
            String id = null;
            // Adverts are drawn directly at z-index 1 and keyed by their marker id. User items are
            // keyed by the current mapPoints size, which also counts adverts: after two adverts,
            // the first user item gets key "2".
            if (mapMarker == MapMarker.ADVERTISEMENT) {
                Marker marker = map.addMarker(markerOptions);
                marker.setZIndex(1);
                markers.add(marker);
                id = marker.getId();
            } else if (mapMarker == MapMarker.USER) {
                id = Integer.toString(mapPoints.size());
                UserClusterItem userClusterItem = new UserClusterItem(markerOptions);
                userClusterItem.setId(id);
                clusterManager.addItem(userClusterItem);
                userClusterItems.add(userClusterItem);
            }
            mapPoints.put(id, point);
        }
        // the renderer draws the new user items now, not only at the next camera move
        clusterManager.cluster();
    }

    private void setUpClusterer() {
        // Builds the cluster manager with the custom renderer. Both click listeners return false,
        // so default handling continues. The manager is registered as the map's marker click and
        // camera idle listener, and this fragment serves as the info window adapter for both
        // marker collections.
        clusterManager = new ClusterManager<UserClusterItem>(getContext(), map);
        UserClusterRenderer clusterRenderer = new UserClusterRenderer(activity, map, clusterManager);
        clusterManager.setRenderer(clusterRenderer);
        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<UserClusterItem>() {
            @Override
            public boolean onClusterClick(Cluster<UserClusterItem> cluster) {
                return false;
            }
        });
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<UserClusterItem>() {
            @Override
            public boolean onClusterItemClick(UserClusterItem clusterItem) {
                return false;
            }
        });
        map.setOnMarkerClickListener(clusterManager);
        clusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(this);
        clusterManager.getMarkerCollection().setOnInfoWindowAdapter(this);
        map.setOnCameraIdleListener(clusterManager);
        map.setInfoWindowAdapter(this);
    }
}
