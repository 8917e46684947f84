/*
 * Robolectric tests of the main screen's map: the markers for other users and adverts, pin icons
 * that change with the zoom, and info windows that open a profile or an advert with its link and
 * e-mail buttons. Each scenario first edits the backend's state while holding the lock on
 * Backend.state(). It then logs in, starts MainActivity and gets the GoogleMap from the map
 * fragment. Asynchronous results are polled with await, and the looper clock is moved forward when
 * a timed fetch must run.
 */
package pl.torderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.State;
import pl.torderix.activity.MainActivity;
import pl.torderix.fragment.MapPointAdvertFragment;
import pl.torderix.fragment.ProfileFragment;
import pl.torderix.map.MapMarker;

public class WalksMapTest extends AppTestCase {

    @Test
    public void mapShowsOtherUsersAndAdvertsAndTheInfoWindowOpensTheProfile() {
        // Celina gets an avatar URL so her info window has an image to load; Bartek's account is
        // kept so he can be checked in later under the same lock.
        State.Acc bartek;
        synchronized (Backend.state()) {
            Backend.state().byLogin("celina").account.imageUrl = Backend.BASE_URL + "/avatars/101";
            bartek = Backend.state().byLogin("bartek");
        }
        // Darek is the logged-in user, and his own marker is expected to be absent from the map.
        login("darek", "secret4");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = startMain();
        GoogleMap map = mapOf(activity);
        await(() -> marker(map, "Celina Wisniewska") != null && marker(map, "Dog Corner Pet Shop") != null);
        assertNull(marker(map, "Darek Zielinski"));

        // Only after a location fix do the map controls become visible, which the next line waits
        // for.
        simulateFix(52.2300, 21.0100, 0, 10);
        await(() -> activity.findViewById(R.id.mapControls).getVisibility() == View.VISIBLE);

        // a user who checks in meanwhile shows up with the next fetch, 30 s later
        synchronized (Backend.state()) {
            bartek.checkIn = new State.CheckIn();
            bartek.checkIn.lat = 52.2200;
            bartek.checkIn.lon = 21.0200;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> marker(map, "Bartek Kowalski") != null);

        // Zoom 16 is at least 15, so pins are LARGE; at zoom 10, below 12, they are SMALL,
        // matching the buckets checked in pinSizeBucketsFollowTheZoom.
        map.moveCamera(CameraUpdateFactory.zoomTo(16));
        assertIcon(MapMarker.USER, MapMarker.Size.LARGE, marker(map, "Celina Wisniewska"));
        assertIcon(MapMarker.ADVERTISEMENT, MapMarker.Size.LARGE, marker(map, "Happy Paws Grooming"));
        map.moveCamera(CameraUpdateFactory.zoomTo(10));
        assertIcon(MapMarker.USER, MapMarker.Size.SMALL, marker(map, "Bartek Kowalski"));

        Marker celina = marker(map, "Celina Wisniewska");
        map.clickMarker(celina);
        // The info window breaks the title after its first word: "Celina Wisniewska" shows as
        // "Celina\nWisniewska".
        assertEquals("Celina\nWisniewska", text(map.getInfoWindowView(), R.id.accountName));
        assertEquals("Mila, border collie, needs a lot of running", text(map.getInfoWindowView(), R.id.info));
        awaitImage(() -> map.getInfoWindowView().findViewById(R.id.accountImage));

        map.clickInfoWindow(celina);
        await(() -> activity.getCurrentFragment() instanceof ProfileFragment);
        // The profile opens with the account id of the tapped user, 3 for Celina.
        assertEquals(3, activity.getCurrentFragment().getArguments().getLong("id"));
    }

    @Test
    public void advertOpensFromTheMapWithItsLinkAndEmail() {
        login("anna", "secret1");
        MainActivity activity = startMain();
        GoogleMap map = mapOf(activity);
        await(() -> marker(map, "Happy Paws Grooming") != null);
        Marker advert = marker(map, "Happy Paws Grooming");
        map.clickMarker(advert);
        assertEquals("Happy\nPaws Grooming", text(map.getInfoWindowView(), R.id.accountName));
        map.clickInfoWindow(advert);

        await(() -> activity.getCurrentFragment() instanceof MapPointAdvertFragment
                && activity.findViewById(R.id.advertLayout).getVisibility() == View.VISIBLE);
        assertEquals("Happy Paws Grooming", text(activity.findViewById(R.id.advertLayout), R.id.advertTitle));
        assertEquals("Professional grooming salon for all breeds. Bathing, trimming and claw clipping by appointment.", text(activity.findViewById(R.id.advertLayout), R.id.advertDescription));
        awaitImage(() -> activity.findViewById(R.id.image));

        Application app = RuntimeEnvironment.getApplication();
        activity.findViewById(R.id.openUrlButton).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://happypaws.example.com"), browser.getData());
        // Lets a frame pass before the second button is tapped.
        await(() -> true);
        activity.findViewById(R.id.sendEmailButton).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@happypaws.example.com", mail.getData().toString());
    }

    @Test
    public void pinSizeBucketsFollowTheZoom() {
        // The buckets are: below 12 is SMALL, 12 up to but not including 15 is MEDIUM, and 15 or
        // more is LARGE; each bound is tested on both sides.
        assertEquals(MapMarker.Size.SMALL, MapMarker.Size.getSizeForZoom(11.9f));
        assertEquals(MapMarker.Size.MEDIUM, MapMarker.Size.getSizeForZoom(12));
        assertEquals(MapMarker.Size.MEDIUM, MapMarker.Size.getSizeForZoom(14.9f));
        assertEquals(MapMarker.Size.LARGE, MapMarker.Size.getSizeForZoom(15));
    }

    /**
     * The map arrives through a callback, so the AtomicReference holds it until await sees it set.
     */
    static GoogleMap mapOf(MainActivity activity) {
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getCurrentFragment()
                .getChildFragmentManager().findFragmentById(R.id.mapContainer);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        mapFragment.getMapAsync(map::set);
        await(() -> map.get() != null);
        return map.get();
    }

    static Marker marker(GoogleMap map, String title) {
        // Returns the first marker whose title matches exactly, or null; callers use the null both
        // to poll for a marker and to assert its absence.
        return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertIcon(MapMarker kind, MapMarker.Size size, Marker marker) {
        // Compares the descriptors by their string forms rather than as objects.
        assertEquals(kind.getBitmapDescriptor(size).toString(), marker.getIcon().toString());
    }
}
