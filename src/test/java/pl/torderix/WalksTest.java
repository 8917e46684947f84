/*
 * Robolectric tests of walk recording with LocationService, route details, walk history by period
 * with totals and deletion, and the sync adapter that uploads local walks. Tests combine three
 * kinds of shared state: the backend's State, read and changed only under its lock; the local
 * WalkRepository behind TordeRixContentProvider; and the activity field set by openTracker. Before
 * each test, binds that carry no action find no service. After each test, the provider is shut
 * down. Recording tests go through startRecording, which builds the service and wires its binder
 * by hand. History tests start from openHistory, which adds one local one-minute walk for Anna.
 */
package pl.torderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.location.Location;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;
import pl.torderix.activity.MainActivity;
import pl.torderix.fragment.RouteFragment;
import pl.torderix.fragment.RouteTrackerFragment;
import pl.torderix.fragment.RoutesListFragment;
import pl.torderix.rest.dto.LocalDateTime;
import pl.torderix.rest.dto.Walk;
import pl.torderix.rest.dto.WalkPoint;
import pl.torderix.service.LocationService;
import pl.torderix.sync.TordeRixContentProvider;
import pl.torderix.sync.WalkRepository;

/** Jobs 6-9: record a walk, route details, walks history, sync of local walks. */
public class WalksTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openTracker; a test that calls startMain directly leaves it unset.
     */
    private MainActivity activity;

    /** The fragments' flag-0 binds (no action) find no running service; a recording test starts one. */
    @Before
    @Override
    public void locationServiceNotRunning() {
        shadowOf(app).declareActionUnbindable(null);
    }

    /** Robolectric drops the provider without shutting it down, which would leave its database open. */
    @After
    public void closeDatabase() {
        // Shuts down the provider registered for the walks URI.
        ShadowContentResolver.getProvider(TordeRixContentProvider.URI_WALKS).shutdown();
    }

    @Test
    public void recordedWalkIsUploadedAndOpened() throws InterruptedException {
        login("anna", "secret1");
        LocationService service = startRecording();
        // the walk started 90 s ago
        service.getWalk().startDate = new LocalDateTime(System.currentTimeMillis() - 90_000);
        // The three accepted fixes are 5 s apart with 5 m accuracy. The next two must be dropped:
        // one for its 80 m accuracy, the other because its timestamp, 2000, is older than the last
        // one, 11000.
        Location a = simulateFix(52.2300, 21.0100, 1000, 5), b = simulateFix(52.2310, 21.0100, 6000, 5), c = simulateFix(52.2320, 21.0110, 11000, 5);
        simulateFix(52.2400, 21.0200, 12000, 80); // too inaccurate
        simulateFix(52.2200, 21.0000, 2000, 5); // older than the last fix
        // With the tracker check-in preference left as it is, recording checks Anna in on the
        // backend.
        await(() -> checkIn() != null);
        finishRequests(); // the check-in's sends land before the walk ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The distance shown is the two legs a→b and b→c, each cut to whole meters before being
        // added.
        assertEquals(Walk.getFriendlyDistance((long) a.distanceTo(b) + (long) b.distanceTo(c)), text(R.id.distance));
        assertEquals("00:01:30", text(R.id.time));
        assertEquals(3, map(activity.getCurrentFragment()).getPolylines().get(0).getPoints().size());
        // While recording, the local copy already holds the 90 s duration.
        assertEquals(90, WalkRepository.of(app).findAllWalks().get(0).duration.longValue());

        // A second tap stops recording, uploads the walk and checks out, and then the route opens.
        click(R.id.recorderButton);
        await(() -> activity.getCurrentFragment() instanceof RouteFragment && checkIn() == null);
        // After a successful upload, the id argument is the server's walk key.
        String id = activity.getCurrentFragment().getArguments().getString("id");
        synchronized (Backend.state()) {
            State.Walk uploaded = Backend.state().walks.get(id);
            assertEquals(4, uploaded.points.size()); // the three fixes and the closing point
            assertEquals(TimeZone.getDefault().getID(), uploaded.zone);
        }
        // Once uploaded, the walk is removed from local storage.
        assertTrue(WalkRepository.of(app).findAllWalks().isEmpty());
    }

    @Test
    public void walkStaysLocalWhenUploadFails() {
        login("anna", "secret1");
        // Check-in is turned off, so no check-in request competes with the upload.
        TordeRix.session.getPreferences().edit().putBoolean("trackerCheckIn", false).commit();
        startRecording();
        simulateFix(52.2300, 21.0100, 1000, 5);
        simulateFix(52.2310, 21.0100, 6000, 5);
        synchronized (Backend.state()) {
            assertNull(checkIn());
            Backend.state().tokens.clear(); // the server now refuses the upload
        }

        click(R.id.recorderButton);
        await(() -> activity.getCurrentFragment() instanceof RouteFragment);
        String id = activity.getCurrentFragment().getArguments().getString("id");
        // The route opens with the local row's content URI as its id, and this id is also the
        // repository walk's id.
        assertTrue(id.startsWith("content://"));
        assertEquals(id, WalkRepository.of(app).findAllWalks().get(0).id);
        // The two fixes plus the closing point make three.
        assertEquals(3, map(activity.getCurrentFragment()).getPolylines().get(0).getPoints().size());
        // A walk that exists only locally has no share button.
        assertEquals(View.GONE, activity.findViewById(R.id.share).getVisibility());
    }

    @Test
    public void checkOutWhileRecordingOutlivesARestartAndTheStoppedServiceTakesNoFixes() throws InterruptedException {
        login("anna", "secret1");
        LocationService service = startRecording();
        // Check-in is on by default, so recording also checks in.
        assertTrue(service.isCheckedIn());
        service.checkOut(); // the map's check-out button
        // the system restarts the killed sticky service with no intent
        ServiceController<LocationService> restarted = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // The restarted service still tracks the route but is no longer checked in, so the
        // check-out survived the restart.
        assertTrue(restarted.get().isRouteTracking());
        assertFalse(restarted.get().isCheckedIn());
        restarted.destroy();

        // the check-out's reply reconnects for tracking alone, and the walk's reply comes before that connection
        replied();
        // Stopping the recording after the check-out should make the service stop itself.
        activity.findViewById(R.id.recorderButton).performClick();
        replied();
        await(() -> shadowOf(service).isStoppedBySelf());
        simulateFix(52.2300, 21.0100, 1000, 5);
        // A fix delivered after the stop leaves no current location.
        assertNull(service.getCurrentLocation());
    }

    /** Waits, without running the main looper, until the app's requests have answered. */
    private static void replied() throws InterruptedException {
        // This first pause gives sends a chance to start before requestsRunning is polled every 20
        // ms; the last pause adds a margin after the last request ends.
        Thread.sleep(100);
        while (requestsRunning()) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }

    @Test
    public void routeDetailsOfServerAndLocalWalks() {
        RecyclerView list = openHistory();
        click(R.id.allButton);
        // With all periods shown, the local walk and the three server walks give 4 rows.
        await(() -> list.getAdapter().getItemCount() == 4);
        // Row 2 is walk-1, the 20-minute server walk with five points.
        row(list, 2).performClick();
        await(() -> activity.getCurrentFragment() instanceof RouteFragment);
        GoogleMap map = map(activity.getCurrentFragment());
        await(() -> map.getPolylines().size() == 1);
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(5, line.size());
        // A marker sits at the first point of the line, and another at its last.
        assertEquals(line.get(0), map.getMarkers().get(0).getPosition());
        assertEquals(line.get(4), map.getMarkers().get(1).getPosition());
        assertEquals("00:20:00", text(R.id.time));
        synchronized (Backend.state()) {
            assertEquals(Walk.getFriendlyDistance(Backend.state().walks.get("walk-1").distance), text(R.id.distance));
        }
        click(R.id.share);
        // The shared course link points at the server walk.
        assertTrue(ShareDialog.getLastShownContent().getAction().getString("fitness:course").endsWith("/walk-1"));

        click(R.id.arrowDown);
        await(() -> activity.getCurrentFragment() instanceof RoutesListFragment);
        // Row 3 is the local one-minute walk, which has two points.
        row(activity.findViewById(R.id.walksList), 3).performClick();
        await(() -> activity.getCurrentFragment() instanceof RouteFragment);
        assertEquals(2, map(activity.getCurrentFragment()).getPolylines().get(0).getPoints().size());
        assertEquals("00:01:00", text(R.id.time));
        click(R.id.newRoute);
        await(() -> activity.getCurrentFragment() instanceof RouteTrackerFragment);

        // a walk that could not be loaded has nothing to share
        activity.showWalkFragment("walk-9");
        // walk-9 is not on the server, so loading fails with a toast and the route has no points.
        await(() -> app.getString(R.string.error_unexpected_try_later).equals(ShadowToast.getTextOfLatestToast()));
        click(R.id.share);
        assertEquals(app.getString(R.string.could_not_share_route_no_points_recorded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyByPeriodWithTotalsAndDelete() {
        RecyclerView list = openHistory();
        // the local walk is always listed; the server's walks are 2, 10 and 40 days old
        assertEquals(1, list.getAdapter().getItemCount());
        int[] buttons = {R.id.weekButton, R.id.monthButton, R.id.allButton};
        for (int i = 0; i < 3; i++) {
            // A captured local is needed for the lambda. Week shows 2 rows (local plus the 2-day
            // walk), month shows 3 (plus the 10-day walk) and all shows 4 (plus the 40-day walk).
            int count = i + 2;
            click(buttons[i]);
            await(() -> list.getAdapter().getItemCount() == count);
        }
        assertEquals(Arrays.asList("00:30:00", "00:21:00", "00:20:00", "00:01:00"), rowTimes(list));
        // The total is 30 + 21 + 20 + 1 = 72 minutes, shown as 01:12:00.
        assertEquals("01:12:00", text(R.id.time));

        // The first delete removes walk-1 at row 2, and the rows move up. The second delete
        // removes the local one-minute walk, which is now at row 2.
        delete(list, 2);
        delete(list, 2);
        await(() -> {
            synchronized (Backend.state()) {
                return !Backend.state().walks.containsKey("walk-1");
            }
        });
        assertTrue(WalkRepository.of(app).findAllWalks().isEmpty());
        // 30 + 21 = 51 minutes remain.
        assertEquals("00:51:00", text(R.id.time));
        // a tap before the changed list is laid out again opens nothing
        View first = row(list, 0);
        list.getAdapter().notifyDataSetChanged();
        click(first);
        assertTrue(activity.getCurrentFragment() instanceof RoutesListFragment);
    }

    @Test
    public void periodListsItsOwnLocalWalksAndOnlyTheLastTappedPeriod() throws InterruptedException {
        RecyclerView list = openHistory();
        // A second local walk, 20 days old, falls inside the month but outside the week.
        localWalk(System.currentTimeMillis() - 20 * 86_400_000L);
        // both replies wait until both periods are tapped
        synchronized (Backend.state()) {
            click(R.id.weekButton);
            click(R.id.monthButton);
        }
        // The month's rows are shown: both local walks and the server walks within the month. The
        // week's reply, handled too, must not replace them.
        await(() -> list.getAdapter().getItemCount() == 4);
        finishRequests();
        assertEquals(Arrays.asList("00:01:00", "00:21:00", "00:20:00", "00:01:00"), rowTimes(list));

        // without the server's walks the week lists its local walk and its totals
        failNext("getWalksFromDate");
        click(R.id.weekButton);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("00:01:00", text(R.id.time));
    }

    @Test
    public void syncUploadsOldLocalWalksAndDeletesThem() throws Exception {
        login("anna", "secret1");
        long now = System.currentTimeMillis();
        // The old walk started 3 hours ago and the recent one a minute ago. The started walk has
        // no start or duration; it is saved only to get an id.
        Walk old = localWalk(now - 3 * 3600_000);
        Walk recent = localWalk(now - 60_000);
        Walk started = WalkRepository.of(app).save(new Walk());
        // Starting the main activity while logged in is what creates the sync account and the sync
        // request checked below.
        startMain();

        // the system's sync manager: the account, the requested sync and the adapter declared for them
        String authority = app.getString(R.string.provider_authority);
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0];
        assertTrue(ContentResolver.getSyncAutomatically(account, authority));
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
        assertEquals(1, status.syncRequests);
        // Resolves the service this package declares for the SyncAdapter action, then reads that
        // service's meta-data XML.
        Intent intent = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        ServiceInfo info = app.getPackageManager().resolveService(intent, PackageManager.GET_META_DATA).serviceInfo;
        XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(), "android.content.SyncAdapter");
        // Skips ahead to the root element, which holds the adapter's attributes.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals(authority, app.getString(xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                "contentAuthority", 0)));
        // Builds the service from the class named in the manifest, so the test uses the declared
        // adapter.
        Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().get();
        AtomicReference<SyncResult> result = new AtomicReference<>();
        // Makes the binder call appear to come from the system process, as the sync manager's
        // would.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The sync context records the result when the sync finishes; heartbeats are ignored.
        ISyncAdapter.Stub.asInterface(service.onBind(intent)).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result.set(syncResult);
            }
        }, authority, account, status.syncExtras);
        await(() -> result.get() != null);

        assertEquals(0, result.get().stats.numIoExceptions); // the walk just started was not sent
        List<Walk> left = WalkRepository.of(app).findAllWalks();
        // Only the old walk was uploaded; the recent one and the started one stay, in that order.
        assertEquals(Arrays.asList(recent.id, started.id), Arrays.asList(left.get(0).id, left.get(1).id));
        synchronized (Backend.state()) {
            List<State.Walk> walks = Backend.state().walksOf(1);
            // The newest walk on the server for user 1 has the old walk's start time.
            assertEquals(old.startDate.getTime(), walks.get(walks.size() - 1).start);
        }
    }

    /** Opens the tracker and taps record; the test plays the host that runs the service. */
    private LocationService startRecording() {
        // Recording needs fine location permission before the tracker is opened.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openTracker();
        Intent intent = new Intent(app, LocationService.class).setAction(LocationService.Mode.ROUTE_TRACKING.name());
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class, intent).create();
        // Makes a later bindService with this intent connect to the service built here, through
        // its own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, LocationService.class), controller.get().onBind(intent));
        // the host creates and starts the service before it delivers the binding
        activity.findViewById(R.id.recorderButton).performClick();
        // The tap must have started the service in route-tracking mode before the start command is
        // delivered.
        assertEquals(intent.getAction(), shadowOf(app).getNextStartedService().getAction());
        controller.startCommand(0, 1);
        return controller.get();
    }

    private State.CheckIn checkIn() {
        synchronized (Backend.state()) {
            return Backend.state().byLogin("anna").checkIn;
        }
    }

    /** A finished local walk of a minute with two points. */
    private Walk localWalk(long start) {
        Walk walk = new Walk();
        // A duration of 60 s makes the row show 00:01:00.
        walk.startDate = new LocalDateTime(start);
        walk.duration = 60L;
        WalkRepository repository = WalkRepository.of(app);
        // The walk is saved first, which gives it the id used when the points are added.
        repository.save(walk);
        for (int i = 0; i < 2; i++) {
            // Points are 0.001° of latitude apart, with timestamps one minute apart.
            WalkPoint point = new WalkPoint(52.1 + i / 1000.0, 21.1);
            point.timestamp = start + i * 60_000;
            repository.update(walk, point);
        }
        return walk;
    }

    private void openTracker() {
        activity = startMain();
        activity.selectItem(R.id.routes);
        await(() -> activity.getCurrentFragment() instanceof RouteTrackerFragment);
    }

    /** Anna with one local walk of a minute opens the history from the tracker. */
    private RecyclerView openHistory() {
        login("anna", "secret1");
        // Anna's local walk is listed at once, so the list is awaited until it has any rows.
        localWalk(System.currentTimeMillis() - 60_000);
        openTracker();
        click(R.id.showHistory);
        await(() -> activity.getCurrentFragment() instanceof RoutesListFragment);
        RecyclerView list = activity.findViewById(R.id.walksList);
        await(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // A layout 4000 pixels tall makes the layout manager bind views for the rows the tests
        // reach; findViewByPosition returns null for any row it has not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static List<String> rowTimes(RecyclerView list) {
        List<String> times = new ArrayList<>();
        // Expects at least four laid-out rows.
        for (int i = 0; i < 4; i++) {
            times.add(((TextView) row(list, i).findViewById(R.id.time)).getText().toString());
        }
        return times;
    }

    /** Taps the row's options and "delete" in the popup menu. */
    private void delete(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.options).performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The first item of the popup is the delete entry.
        menu.performItemClick(null, 0, 0);
        await(() -> true);
    }

    /** A user's tap, then the frame after it (ButterKnife takes one click per frame). */
    private void click(int id) {
        activity.findViewById(id).performClick();
        await(() -> true);
    }

    private String text(int id) {
        // Looks the view up in the current fragment's view, not in the whole activity.
        return ((TextView) activity.getCurrentFragment().getView().findViewById(id)).getText().toString();
    }

    private static GoogleMap map(Fragment fragment) {
        // Works like WalksMapTest.mapOf but for any fragment, for example RouteFragment, that has
        // a map container.
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.mapContainer);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        mapFragment.getMapAsync(map::set);
        await(() -> map.get() != null);
        return map.get();
    }
}
