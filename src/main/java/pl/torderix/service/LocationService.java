/*
 * Foreground service that takes fused location fixes and runs two modes. Check-in reports the
 * device position to the server, and route tracking records a walk's points and distance and
 * uploads the walk when it ends. The active modes sit in a set that is saved to the session on
 * each change, so a sticky restart without an action restores them and the open walk.
 * refreshLocationRequest reconnects the API client with route tracking's request when that mode is
 * on, else with check-in's, and stops the service when no mode is left. Bound clients get the
 * service through ServiceBinder and receive progress through one Callbacks listener.
 */
package pl.torderix.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.rest.dto.RestResponse;
import pl.torderix.rest.dto.Walk;
import pl.torderix.rest.dto.WalkPoint;
import pl.torderix.sync.WalkRepository;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocationService.class);
    private static final int NOTIFICATION_ID = 1;
    /**
     * This is the largest accuracy radius accepted, in meters. A fix that reports above 50 is not
     * recorded: 65 is rejected and 50 passes.
     */
    private static final float MIN_LOCATION_ACCURACY = 50;
    /**
     * Preference that says whether starting route tracking also checks in; it is absent until the
     * first tracking start.
     */
    private static final String KEY_TRACKER_CHECK_IN = "trackerCheckIn";

    private WalkRepository repository;
    private ServiceBinder binder;

    /**
     * The walk being recorded; null before tracking starts and after it finishes.
     */
    private Walk walk;
    private Set<Mode> modes = EnumSet.noneOf(Mode.class);
    private Location currentLocation;
    /**
     * Last fix the server accepted as a check-in; it throttles updateMapLocation and is cleared on
     * each start command.
     */
    private Location lastCheckedInLocation;

    private Callbacks callbacks;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    @Override
    public void onCreate() {
        binder = new ServiceBinder(this);
        repository = WalkRepository.of(this);
        locationRequest = LocationRequest.create();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // The service enters the foreground at once with a title-only notification;
        // updateNotification later adds the mode text under the same id.
        startForeground(NOTIFICATION_ID, buildNotification(null));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Clearing this sends the next fix to the server without waiting for the check-in
        // interval.
        lastCheckedInLocation = null;
        // A null intent, as after a sticky restart, or an empty action restores the saved modes
        // instead of adding one.
        boolean gotAction = intent != null && !TextUtils.isEmpty(intent.getAction());
        if (gotAction) {
            startModeFromIntent(intent);
        } else {
            restoreModesAfterRestart();
        }
        refreshLocationRequest();
        return START_STICKY;
    }

    /**
     * Restores service state when the service is restarted without an action
     */
    private void restoreModesAfterRestart() {
        modes = TordeRix.session.getLocationModes();
        if (isRouteTracking()) {
            String walkId = TordeRix.session.getWalkId();
            // With no stored walk id a fresh walk is saved, so the restored tracking mode has a
            // walk to record into.
            if (TextUtils.isEmpty(walkId)) {
                walk = repository.save(new Walk());
            } else {
                walk = repository.findWalk(walkId);
            }
        }
        updateNotification();
    }

    private void startModeFromIntent(Intent intent) {
        // The action must be a Mode name; any other text makes valueOf throw
        // IllegalArgumentException.
        Mode mode = Mode.valueOf(intent.getAction());
        addMode(mode);
        if (Mode.ROUTE_TRACKING.equals(mode)) {
            SharedPreferences prefs = TordeRix.session.getPreferences();
            // On the first tracking start the preference is absent, so the user is told and
            // check-in is stored as on; later starts follow the stored choice.
            if (!prefs.contains(KEY_TRACKER_CHECK_IN)) {
                Toast.makeText(this, R.string.tracker_checked_in_automatically, Toast.LENGTH_LONG).show();
                prefs.edit().putBoolean(KEY_TRACKER_CHECK_IN, true).apply();
            }
            if (prefs.getBoolean(KEY_TRACKER_CHECK_IN, true)) {
                addMode(Mode.CHECKED_IN);
            }
            // Each tracking start begins a new walk, and its id is saved so that a restart can
            // reopen it.
            walk = repository.save(new Walk());
            TordeRix.session.putWalkId(walk.id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates are removed only if still connected, since refreshLocationRequest may already
        // have disconnected; a client still connecting is disconnected too.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Without fine location permission the service stops itself instead of requesting updates.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } else {
            stopSelf();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LOGGER.warn("Location services suspended. Please reconnect.");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LOGGER.error("Connection failed");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Check-in reporting sees every fix before the filters below, so only its own throttle
        // decides what is sent.
        updateMapLocation(location);
        // A fix that is older than the current one, or less accurate than the limit, is dropped
        // and does not replace currentLocation.
        if (currentLocation != null && currentLocation.getTime() > location.getTime()) {
            LOGGER.warn("new location is before previous location");
        } else if (location.getAccuracy() > MIN_LOCATION_ACCURACY) {
            LOGGER.warn("location accuracy is too low to be recorded: {}", location.getAccuracy());
        } else {
            if (isRouteTracking()) {
                updateTrackerLocation(location);
            }
            this.currentLocation = location;
        }
    }

    /**
     * With null or empty text only the title is shown. Tapping the notification brings
     * MainActivity forward, reusing it when it is on top.
     */
    private Notification buildNotification(@Nullable String text) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(getString(R.string.localization_notification_title))
                .setContentIntent(pendingIntent);
        if (!TextUtils.isEmpty(text)) {
            builder.setContentText(text);
        }
        return builder.build();
    }

    private void updateNotification() {
        String text = getString(R.string.localization_notification_content_checked_in);
        // The tracking text takes precedence over the check-in text when both modes are on.
        if (isRouteTracking()) {
            text = getString(R.string.localization_notification_content_tracker);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, buildNotification(text));
    }

    private void updateTrackerLocation(final Location location) {
        // Distance grows only from the second accepted fix on. distanceTo gives meters as a float,
        // truncated here, so 12.8 m adds 12.
        if (currentLocation != null) {
            walk.distance += (long) currentLocation.distanceTo(location);
            walk.updateDuration();
            if (callbacks != null) {
                callbacks.onDistanceChange(walk.distance);
            }
        }
        // Every accepted fix is stored, the first included.
        repository.update(walk, new WalkPoint(location.getLatitude(), location.getLongitude()));
        if (callbacks != null) {
            callbacks.onNewWalkPoint(location);
        }
    }

    private void updateMapLocation(final Location location) {
        if (!isCheckedIn()) {
            LOGGER.info("not checked in");
        } else if (lastCheckedInLocation != null && location.getTime() - lastCheckedInLocation.getTime() <= Mode.CHECKED_IN.interval) {
            LOGGER.info("no map location update required");
        } else {
            TordeRix.api.updateLocalization(location.getLatitude(), location.getLongitude(), new Callback<RestResponse>() {
                @Override
                public void success(RestResponse restResponse, Response response) {
                    // Updated only on success, so a failed report is retried with the next fix.
                    lastCheckedInLocation = location;
                }

                @Override
                public void failure(RetrofitError error) {
                    LOGGER.error("location send rest error");
                }
            });
        }
    }

    public void finishRouteTracking() {
        // Checks out first when tracking is set to check in; if the preference is missing it
        // counts as true.
        if (TordeRix.session.getPreferences().getBoolean(KEY_TRACKER_CHECK_IN, true)) {
            checkOut();
        }
        if (currentLocation != null) {
            // Replaying the last accepted fix passes the checks, adds zero distance, stores a
            // final point and refreshes the duration.
            onLocationChanged(currentLocation);
        }
        repository.finish(walk);
        List<WalkPoint> points = repository.findPoints(walk);
        // The server gets only the stored points and the device zone.
        TordeRix.api.createWalk(TimeZone.getDefault().getID(), points, new Callback<Walk>() {
            @Override
            public void success(Walk savedWalk, Response response) {
                // The local copy is deleted only after a successful upload; on failure it stays in
                // the repository and the local walk is reported instead.
                repository.deleteWalk(walk.id);
                commonCallback(savedWalk);
            }

            @Override
            public void failure(RetrofitError error) {
                LOGGER.error("saving walk rest error", error);
                commonCallback(walk);
            }

            // Both outcomes end tracking the same way, and refreshLocationRequest then stops the
            // service if no mode is left.
            private void commonCallback(Walk savedWalk) {
                if (callbacks != null) {
                    callbacks.onWalkFinish(savedWalk);
                }
                walk = null;
                TordeRix.session.clearTrackerState();
                removeMode(Mode.ROUTE_TRACKING);
                refreshLocationRequest();
            }
        });
    }

    public void checkOut() {
        // The mode is dropped locally before the server answers, and either answer refreshes the
        // request.
        removeMode(Mode.CHECKED_IN);
        TordeRix.api.deleteLocalization(new Callback<RestResponse>() {
            @Override
            public void success(RestResponse restResponse, Response response) {
                refreshLocationRequest();
            }

            @Override
            public void failure(RetrofitError error) {
                LOGGER.error("checking out rest error", error);
                refreshLocationRequest();
            }
        });
    }

    public void refreshLocationRequest() {
        // Updates are removed and the client is reconnected; onConnected then registers with the
        // new locationRequest.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        // A client still connecting is disconnected too, so it can't register on a stopped service.
        googleApiClient.disconnect();
        if (modes.isEmpty()) {
            onDestroy();
            stopSelf();
        } else {
            // Route tracking wins, and its 5-second high-accuracy request also serves check-in.
            if (modes.contains(Mode.ROUTE_TRACKING)) {
                locationRequest = Mode.ROUTE_TRACKING.createLocationRequest();
            } else {
                locationRequest = Mode.CHECKED_IN.createLocationRequest();
            }
            googleApiClient.connect();
        }
    }

    public void setCallbacks(Callbacks callbacks) {
        // Only one listener is kept; null detaches it, and every call site checks for null.
        this.callbacks = callbacks;
    }

    public boolean isRouteTracking() {
        return isModeTurnedOn(Mode.ROUTE_TRACKING);
    }

    public boolean isCheckedIn() {
        return isModeTurnedOn(Mode.CHECKED_IN);
    }

    public boolean isModeTurnedOn(Mode mode) {
        return modes.contains(mode);
    }

    public void addMode(Mode mode) {
        modes.add(mode);
        // Persisted here and in removeMode so a restart restores the same modes.
        TordeRix.session.putLocationModes(modes);
        updateNotification();
    }

    public void removeMode(Mode mode) {
        modes.remove(mode);
        TordeRix.session.putLocationModes(modes);
        updateNotification();
    }

    public Walk getWalk() {
        return walk;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }


    /**
     * interval is in milliseconds and also serves as the check-in reporting window in
     * updateMapLocation.
     */
    public enum Mode {
        // precision, minimum displacement, interval
        CHECKED_IN(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 10, 30_000), // every 30 seconds, at least 10 meters apart
        ROUTE_TRACKING(LocationRequest.PRIORITY_HIGH_ACCURACY, 10, 5_000); // every 5 seconds, at least 10 meters apart

        private int accuracy;
        private float displacement;
        private int interval;

        Mode(int accuracy, float displacement, int interval) {
            this.accuracy = accuracy;
            this.displacement = displacement;
            this.interval = interval;
        }

        public LocationRequest createLocationRequest() {
            return LocationRequest.create()
                    .setPriority(accuracy)
                    .setSmallestDisplacement(displacement)
                    .setInterval(interval);
        }
    }


    /**
     * Returned from onBind; its private constructor lets only the service create it, and
     * getService hands that instance to bound clients.
     */
    public static class ServiceBinder extends Binder {

        private LocationService service;

        private ServiceBinder(LocationService service) {
            this.service = service;
        }

        public LocationService getService() {
            return service;
        }
    }


    /**
     * onDistanceChange gets the walk's total in meters. onWalkFinish gets the server's walk, or
     * the local one if the upload failed.
     */
    public interface Callbacks {

        void onNewWalkPoint(Location location);

        void onDistanceChange(long distance);

        void onWalkFinish(Walk walk);
    }

}
