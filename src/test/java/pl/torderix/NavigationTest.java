/*
 * Exercises the navigation drawer, the toolbar's unread badge, the header's link to the user's own
 * profile and the back key on MainActivity. slide advances the main looper in frame-sized steps
 * and draws the window each time, because the drawer moves only while drawn. drawerTitles reads
 * the rows that are laid out. Tests switch GPS on or off, log in as anna, and check which
 * fragment, title and toast follow each action.
 */
package pl.torderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import pl.torderix.activity.MainActivity;
import pl.torderix.fragment.FriendsFragment;
import pl.torderix.fragment.ProfileFragment;
import pl.torderix.fragment.ThreadsFragment;
import pl.torderix.fragment.WalksFragment;

public class NavigationTest extends AppTestCase {

    /** Draws a second of frames, as the display would: the drawer slides only while it is drawn. */
    static void slide(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's size, so the decor must already be laid out with a non-zero
        // size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 60 frames of 16 ms each, about one second of looper time.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
    }

    static List<String> drawerTitles(MainActivity activity) {
        RecyclerView drawerList = activity.findViewById(R.id.drawerList);
        List<String> titles = new ArrayList<>();
        // Only rows that have a view are read, not every adapter item.
        for (int i = 0; i < drawerList.getChildCount(); i++) {
            titles.add(((TextView) drawerList.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void drawerRowTapShowsItsFragmentAndRecordingNeedsGps() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the drawer is built without the routes row.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        login("anna", "secret1");
        MainActivity activity = startMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        drawer.openDrawer(GravityCompat.START);
        slide(activity);
        assertTrue(activity.isDrawerOpen());

        List<String> titles = drawerTitles(activity);
        assertFalse(titles.contains(activity.getString(R.string.menu_routes)));
        ((RecyclerView) activity.findViewById(R.id.drawerList)).getChildAt(titles.indexOf("Friends")).performClick();
        // Closing the drawer after the tap on the Friends row also advances only through drawn
        // frames.
        slide(activity);
        await(() -> activity.getCurrentFragment() instanceof FriendsFragment);
        assertFalse(activity.isDrawerOpen());
        assertEquals("Friends", activity.getSupportActionBar().getTitle());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A fresh MainActivity, started after GPS is on, does list routes.
        assertTrue(drawerTitles(startMain()).contains(activity.getString(R.string.menu_routes)));
    }

    @Test
    public void badgeCountsUnreadThreadsAndOpensThem() {
        login("anna", "secret1");
        MainActivity activity = startMain();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        TextView counter = toolbar.findViewById(R.id.counter);
        long unread;
        synchronized (Backend.state()) {
            // The expected count comes from the backend for anna (id 1), read under its lock.
            unread = Backend.state().unreadCount(1);
        }
        await(() -> counter.getText().toString().equals(String.valueOf(unread)));

        // A positive count also proves the badge is really shown.
        assertTrue(unread > 0 && counter.isShown());
        ((View) counter.getParent()).performClick();
        // Tapping the counter's parent, not the counter, opened the threads list.
        await(() -> activity.getCurrentFragment() instanceof ThreadsFragment);
    }

    @Test
    public void headerOpensOwnProfileAndBackReturnsThenAsksBeforeExit() {
        login("anna", "secret1");
        MainActivity activity = startMain();
        TextView header = activity.findViewById(R.id.navigationHeader);
        // First and last name sit on two lines.
        assertEquals("Anna\nNowak", header.getText().toString());

        activity.findViewById(R.id.navigationProfile).performClick();
        await(() -> activity.getCurrentFragment() instanceof ProfileFragment
                && activity.findViewById(R.id.profileLayout).isShown());
        // The profile is opened with anna's id 1 in its "id" argument.
        assertEquals(1L, activity.getCurrentFragment().getArguments().getLong("id"));

        activity.onBackPressed();
        await(() -> activity.getCurrentFragment() instanceof WalksFragment);
        assertEquals("Walks", activity.getSupportActionBar().getTitle());

        // On the walks screen the first back opens the drawer and warns without finishing; the
        // second back finishes.
        activity.onBackPressed();
        slide(activity);
        assertTrue(activity.isDrawerOpen());
        assertEquals(activity.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
