/*
 * Drives anna's check-in from the main screen and from a directly started LocationService, then
 * checks what reaches the backend state. The first test binds the activity to a service instance
 * the test owns. It grants location through the permission callback, then clicks check-in and
 * check-out, handing the service by hand the start command that Robolectric only records. The
 * second test starts the service alone and feeds it fixes to show which are sent and which become
 * the current location. Both read the result through checkIn(), under the backend state's lock.
 */
package pl.torderix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import backend.Backend;
import backend.State;
import pl.torderix.activity.MainActivity;
import pl.torderix.service.LocationService;

public class CheckInTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One intent serves as the service's create intent, its bind intent, and the expected action
     * of the service the check-in button starts.
     */
    private final Intent checkIn = new Intent(app, LocationService.class).setAction(LocationService.Mode.CHECKED_IN.name());

    /** Here the test plays the host that runs LocationService. */
    @Override
    public void locationServiceNotRunning() {
    }

    @Test
    public void checkInSendsTheLocationAndCheckOutRemovesItAndStopsTheService() {
        login("anna", "secret1");
        ServiceController<LocationService> host = Robolectric.buildService(LocationService.class, checkIn).create();
        // Bind requests from the activity for LocationService get this host's binder, so the
        // screen and the started service share one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), host.get().onBind(checkIn));
        MainActivity activity = startMain();

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting alone is not enough: the activity hears of the grant only through this
        // callback, as it would after a real dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> true);
        simulateFix(52.2300, 21.0100, 1000, 10);
        await(() -> activity.findViewById(R.id.mapControls).getVisibility() == View.VISIBLE);

        // Earlier recorded starts are dropped, so the next started service is the one the button
        // asked for.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.checkInBtn).performClick();
        assertEquals(checkIn.getAction(), shadowOf(app).getNextStartedService().getAction());
        // Robolectric records startService without running it, so the test hands the command to
        // the host itself.
        host.startCommand(0, 1);
        await(() -> true);
        simulateFix(52.2310, 21.0110, 2000, 10);
        await(() -> checkIn() != null);
        // The stored latitude is that of the fix after check-in (52.2310), not the 52.2300 fix
        // that showed the map controls.
        assertEquals(52.2310, checkIn().lat, 1e-9);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkOutBtn).getVisibility());

        pause(); // the check-in's reply first, so it can't land after the check-out
        activity.findViewById(R.id.checkOutBtn).performClick();
        // Both must hold: the backend record is gone and the service has called stopSelf.
        await(() -> checkIn() == null && shadowOf(host.get()).isStoppedBySelf());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkInBtn).getVisibility());
    }

    /**
     * Fix times are 0, 29 s, 30 s (80 m accuracy), 20 s (5 m) and 31 s. Only the first is sent at
     * once. The 29 s fix is too soon to send but becomes the current location. The 80 m fix and
     * the 20 s fix, older than the kept 29 s one, leave it unchanged. The 31 s fix, over 30 s
     * after the sent one, is sent.
     */
    @Test
    public void checkInSendsAFixAtMostEvery30sAndKeepsOnlyAccurateFixesInOrder() {
        login("anna", "secret1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationService service = Robolectric.buildService(LocationService.class, checkIn).create().startCommand(0, 1).get();
        await(() -> true);

        simulateFix(52.2300, 21.0100, 0, 10);
        await(() -> checkIn() != null);
        pause();
        // Held by reference, so assertSame below shows that no further check-in replaced it.
        State.CheckIn sent = checkIn();
        simulateFix(52.2310, 21.0100, 29_000, 10);
        simulateFix(52.2320, 21.0100, 30_000, 80);
        simulateFix(52.2330, 21.0100, 20_000, 5);
        pause();
        assertSame(sent, checkIn());
        assertEquals(52.2310, service.getCurrentLocation().getLatitude(), 1e-9);

        simulateFix(52.2340, 21.0100, 31_000, 10);
        await(() -> checkIn().lat == 52.2340);
        assertEquals(52.2340, service.getCurrentLocation().getLatitude(), 1e-9);
    }

    /**
     * Returns anna's stored check-in, or null after check-out, read under the same lock every test
     * here takes on Backend.state().
     */
    private static State.CheckIn checkIn() {
        synchronized (Backend.state()) {
            return Backend.state().byLogin("anna").checkIn;
        }
    }

    /** Lets replies of the app's HTTP calls arrive. */
    private static void pause() {
        // The deadline is taken once, so the wait ends one wall-clock second after the call.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
    }
}
