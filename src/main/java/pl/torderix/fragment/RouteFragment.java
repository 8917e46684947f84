package pl.torderix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.rest.RestCallback;
import pl.torderix.rest.dto.Walk;
import pl.torderix.rest.dto.WalkPoint;
import pl.torderix.sync.WalkRepository;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RouteFragment extends Fragment implements Callback<Walk>, OnMapReadyCallback {

  private static final Logger LOGGER = LoggerFactory.getLogger(RouteFragment.class);

  @BindView(R.id.time) TextView timeTextView;
  @BindView(R.id.distance) TextView distanceTextView;
  @BindView(R.id.newRoute) Button newRouteButton;
  @BindView(R.id.share) Button shareRouteButton;
  @BindView(R.id.arrowDown) ImageView arrowDown;

  /**
   * Set only when a walk with at least one point arrives; shareRoute treats null as nothing to
   * share.
   */
  private Walk walk;
  private MainActivity activity;
  /**
   * Assigned in onMapReady, the only place a walk request starts.
   */
  private GoogleMap map;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Needs activity already set by onAttach.
    FacebookSdk.sdkInitialize(activity.getApplicationContext());
    View view = inflater.inflate(R.layout.fragment_route, container, false);

    // bind elements
    ButterKnife.bind(this, view);

    // initiate google maps
    FragmentManager fm = getChildFragmentManager();
    SupportMapFragment mapFragment = SupportMapFragment.newInstance();
    // The map fragment is placed into mapContainer with no-op animations; getMapAsync delivers
    // onMapReady once the map exists.
    fm.beginTransaction()
        .setCustomAnimations(R.anim.none, R.anim.none, R.anim.none, R.anim.none)
        .replace(R.id.mapContainer, mapFragment)
        .commit();
    mapFragment.getMapAsync(this);

    // show others
    newRouteButton.setVisibility(View.VISIBLE);
    shareRouteButton.setVisibility(View.VISIBLE);
    arrowDown.setVisibility(View.VISIBLE);

    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof MainActivity) {
      this.activity = (MainActivity) context;
    }
  }

  @OnClick(R.id.newRoute)
  public void showRouteTracker(View view) {
    // Hands navigation to the activity by selecting the routes item.
    activity.selectItem(R.id.routes);
  }

  @OnClick(R.id.share)
  public void shareRoute(View view) {
    // walk is also null while loading, and after a response with no points.
    if (walk == null) {
      // hasn't been loaded, meaning there are no points recorded
      Toast.makeText(
          activity,
          R.string.could_not_share_route_no_points_recorded,
          Toast.LENGTH_LONG).show();
    } else {
      // The course property is a fixed address with the walk id appended, and the same key serves
      // as the preview property below.
      ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
          .setActionType("fitness.walks")
          .putString("fitness:course", "https://walks.example/walk/" + walk.id)
          .build();
      ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
          .setPreviewPropertyName("fitness:course")
          .setAction(action)
          .build();

      ShareDialog.show(activity, content);
    }
  }

  @OnClick(R.id.back)
  public void back() {
    activity.onBackPressed();
  }

  @Override
  public void success(Walk walk, Response response) {
    // An empty or missing point list only shows a toast; fields, map and walk stay as they were.
    if (walk.points == null || walk.points.size() == 0) {
      Toast.makeText(activity, R.string.route_no_points_recorded, Toast.LENGTH_LONG).show();
    } else {
      this.walk = walk;

      this.timeTextView.setText(walk.getFriendlyDuration());
      this.distanceTextView.setText(walk.getFriendlyDistance());

      // create polyline
      PolylineOptions polylineOptions = new PolylineOptions()
          .width(10)
          .color(ContextCompat.getColor(activity, R.color.routeColor));

      // init formatter
      DateFormat dateFormat = DateFormat.getTimeInstance();
      // The marker times below are shown in the walk's own zone; TimeZone.getTimeZone falls back
      // to GMT for an unknown id.
      dateFormat.setTimeZone(TimeZone.getTimeZone(walk.zone));

      // draw points
      LatLngBounds.Builder builder = new LatLngBounds.Builder();
      for (WalkPoint point : walk.points) {
        LatLng latLng = new LatLng(point.lat, point.lon);
        polylineOptions.add(latLng);
        builder.include(latLng);

        // create start / finish markers
        int index = walk.points.indexOf(point);
        // Only the first and last points get markers: for 5 points, indexes 0 and 4. A single
        // point gets one marker with the start icon.
        if (index == 0 || index == walk.points.size() - 1) {
          int iconId = index == 0
              ? R.drawable.mapa_pinezka_polozenie_uzytkownika
              : R.drawable.mapa_pinezka_polozenie_uzytkownika_koniec;
          MarkerOptions markerOptions = new MarkerOptions()
              .icon(BitmapDescriptorFactory.fromResource(iconId))
              .anchor(0.5F, 0.5F)
              .title(dateFormat.format(new Date(point.timestamp)))
              .position(latLng);
          map.addMarker(markerOptions);
        }
      }

      // paint polyline
      this.map.addPolyline(polylineOptions);

      // set bounds
      LatLngBounds bounds = builder.build();

      // paint view; a local walk can arrive before the map's layout, so the screen's size stands in
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      // Leaves 120 pixels of padding around the route's bounds.
      map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, metrics.widthPixels, metrics.heightPixels, 120));
    }
  }

  @Override
  public void failure(RetrofitError error) {
    // Only logged; nothing is drawn and the time and distance fields keep their layout defaults.
    LOGGER.error("fetch walk rest error", error);
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    this.map = googleMap;

    // request points
    String walkId = getArguments().getString("id");
    // With no id nothing is requested and the map stays empty.
    if (walkId == null) {
      LOGGER.warn("provided walkId is null");
    } else if (walkId.contains("content://")) {
      // hide sharing for locally stored walks
      shareRouteButton.setVisibility(View.GONE);

      // load the walk from the local repository
      Walk walk = WalkRepository.of(activity).findWalkWithPoints(walkId);
      // Calls success directly with a null Response, which success never reads.
      success(walk, null);
    } else {
      // The response comes back to this fragment's success or failure.
      TordeRix.api.getWalk(walkId, RestCallback.with(activity, this));
    }
  }
}
