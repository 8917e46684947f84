/*
 * Checks anna's friends grid, the search form, search paging and the profile screen against the
 * backend's state, often seeding that state first under its lock. Static helpers do four jobs:
 * wait for a fragment of a given type to have a view, lay out the grid at a fixed size to read its
 * rows, fill the search form from id/value pairs, and read a profile's visible sections and button
 * visibilities. Each test logs in as anna and starts MainActivity. It moves between fragments
 * through the activity's methods or clicks, then checks both the screen and the backend.
 */
package pl.torderix;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;
import pl.torderix.activity.MainActivity;
import pl.torderix.component.ProfileSectionView;
import pl.torderix.fragment.FriendsFragment;
import pl.torderix.fragment.ProfileFragment;
import pl.torderix.fragment.SearchFormFragment;
import pl.torderix.fragment.SendMessageFragment;

public class FriendsProfileTest extends AppTestCase {

    /**
     * Waits until the current fragment is of the given type and has made its view, so a freshly
     * added fragment is not returned before onCreateView.
     */
    static View current(MainActivity activity, Class<?> type) {
        await(() -> type.isInstance(activity.getCurrentFragment()) && activity.getCurrentFragment().getView() != null);
        return activity.getCurrentFragment().getView();
    }

    /** Lays the grid out on a 320x470 screen and returns its rows on screen. */
    static List<View> rows(View view) {
        RecyclerView grid = view.findViewById(R.id.friendsListView);
        // An exact 320x470 measure and layout make the RecyclerView create only the rows that fit,
        // so the list holds what is on screen rather than the whole adapter.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 470);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            rows.add(grid.getChildAt(i));
        }
        return rows;
    }

    /**
     * Labels of the on-screen rows in order; the list is empty until the grid's data has arrived.
     */
    static List<String> names(View view) {
        List<String> names = new ArrayList<>();
        rows(view).forEach(row -> names.add(((TextView) row.findViewById(R.id.grid_item_label)).getText().toString()));
        return names;
    }

    /**
     * Opens the profile of the given account id and returns only once the profile layout is
     * visible, so its fields and buttons are filled.
     */
    static View profile(MainActivity activity, long id) {
        activity.showProfileFragment(id);
        View view = current(activity, ProfileFragment.class);
        await(() -> view.findViewById(R.id.profileLayout).getVisibility() == View.VISIBLE);
        return view;
    }

    /**
     * Reads the view's own visibility rather than isShown, so a VISIBLE button inside a GONE
     * parent still reads VISIBLE.
     */
    static int visibility(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    @Test
    public void friendsGridOpensProfileAndDropsFriendDeletedThere() {
        // Makes anna (1) and account 4 friends both ways and gives 4 an avatar. The grid then
        // lists Bartek and Darek in that order, and only Darek's row has an image to load.
        synchronized (Backend.state()) {
            Backend.state().accounts.get(1L).friends.add(4L);
            Backend.state().accounts.get(4L).friends.add(1L);
            Backend.state().accounts.get(4L).account.imageUrl = Backend.BASE_URL + "/avatars/101";
        }
        login("anna", "secret1");
        MainActivity activity = startMain();
        activity.selectItem(R.id.friends);
        View grid = current(activity, FriendsFragment.class);
        await(() -> names(grid).equals(asList("Bartek Kowalski", "Darek Zielinski")));
        List<View> rows = rows(grid);
        // Bartek's row hides the walk indicator while Darek's shows it.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.walkIndicator).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.walkIndicator).getVisibility());
        // Bartek has no avatar URL, so his image view holds no bitmap.
        assertFalse(((ImageView) rows.get(0).findViewById(R.id.accountImage)).getDrawable() instanceof BitmapDrawable);
        rebindWhileLoading(grid.findViewById(R.id.friendsListView), Backend.BASE_URL + "/avatars/101", 1, 0);
        // Darek's avatar still lands in row 1 after the rebind helper has run while it loads.
        awaitImage(() -> rows.get(1).findViewById(R.id.accountImage));

        click(rows.get(0));
        View profile = current(activity, ProfileFragment.class);
        await(() -> profile.findViewById(R.id.profileLayout).getVisibility() == View.VISIBLE);
        assertEquals("Bartek Kowalski", activity.getTitle().toString());
        // Deleting from the profile swaps its buttons, invite shown and delete hidden, once the
        // backend has dropped the 1-2 friendship.
        click(profile.findViewById(R.id.deleteFriendButton));
        await(() -> visibility(profile, R.id.friendshipInviteButton) == View.VISIBLE);
        assertEquals(View.GONE, visibility(profile, R.id.deleteFriendButton));
        synchronized (Backend.state()) {
            assertFalse(Backend.state().areFriends(1L, 2L));
        }

        activity.onBackPressed();
        // Back returns to the grid, which no longer lists Bartek.
        assertEquals(asList("Darek Zielinski"), names(current(activity, FriendsFragment.class)));
        // a tap before the changed list is laid out again opens nothing
        View left = rows(current(activity, FriendsFragment.class)).get(0);
        ((RecyclerView) left.getParent()).getAdapter().notifyDataSetChanged();
        // After notifyDataSetChanged this row has no adapter position until the next layout, so
        // its click finds no item to open.
        click(left);
        assertTrue(activity.getCurrentFragment() instanceof FriendsFragment);
    }

    /**
     * Takes pairs of a field id and a value. A radio button is clicked and its value ignored
     * (callers pass null); any other field is cast to EditText and set. The loop steps by two, so
     * one call can set several fields. It waits for a non-empty result grid, so each call needs at
     * least one result.
     */
    static List<String> search(MainActivity activity, Object... form) {
        activity.selectItem(R.id.searchFriends);
        View view = current(activity, SearchFormFragment.class);
        for (int i = 0; i < form.length; i += 2) {
            View field = view.findViewById((Integer) form[i]);
            if (field instanceof RadioButton) {
                field.performClick();
            } else {
                ((EditText) field).setText((String) form[i + 1]);
            }
        }
        click(view.findViewById(R.id.searchBtn));
        View results = current(activity, FriendsFragment.class);
        await(() -> !names(results).isEmpty());
        return names(results);
    }

    @Test
    public void everySearchFieldNarrowsResultsAndWrongAgesAreLeftOut() {
        synchronized (Backend.state()) {
            // Moves Bartek to Germany, so the lower-case "germany" search finding only him shows
            // the country match ignores case.
            Backend.state().accounts.get(2L).account.country = "Germany";
        }
        login("anna", "secret1");
        MainActivity activity = startMain();
        // Ages are worked out from today: the age darek's search expects is whole years since the
        // birth date, and the dog's is this year minus 2016.
        String darekAge = String.valueOf(Period.between(LocalDate.of(1982, 1, 30), LocalDate.now()).getYears());
        String rexAge = String.valueOf(LocalDate.now().getYear() - 2016);
        // Each row is one form; the last sets two malformed ages together with city Warszawa.
        Object[][] forms = {
                {R.id.nick, "ar"}, {R.id.email, "celina@example.com"}, {R.id.userGenderFemale, null},
                {R.id.user_age, darekAge}, {R.id.country, "germany"}, {R.id.city, "Krakow"}, {R.id.breed, "collie"},
                {R.id.dog_age, rexAge}, {R.id.dogGenderFemale, null},
                {R.id.user_age, "12a", R.id.dog_age, "x", R.id.city, "Warszawa"}};
        String bartek = "Bartek Kowalski", celina = "Celina Wisniewska", darek = "Darek Zielinski";
        // Expected names, index for index with forms. "ar" matches Bartek and Darek. The last
        // form's answer, those same two, shows the malformed ages are left out instead of emptying
        // the search.
        List<?>[] expected = {asList(bartek, darek), asList(celina), asList(celina),
                asList(darek), asList(bartek), asList(celina), asList(celina),
                asList(darek), asList(bartek, celina),
                asList(bartek, darek)};
        for (int i = 0; i < forms.length; i++) {
            // The message names the failing form by its index.
            assertEquals("form " + i, expected[i], search(activity, forms[i]));
        }
    }

    @Test
    public void searchResultsPageAsTheGridScrolls() {
        synchronized (Backend.state()) {
            // Twelve bare accounts, ids 11 to 22, each with only a login, all matched by the nick
            // search "walker".
            for (long id = 11; id <= 22; id++) {
                State.Acc walker = new State.Acc();
                walker.account = new State.Account();
                walker.account.id = id;
                walker.account.login = "walker" + id;
                Backend.state().accounts.put(id, walker);
            }
        }
        login("anna", "secret1");
        MainActivity activity = startMain();
        search(activity, R.id.nick, "walker");
        RecyclerView grid = activity.findViewById(R.id.friendsListView);
        await(() -> true);
        // The first page holds 10 of the 12.
        assertEquals(10, grid.getAdapter().getItemCount());

        // a page that fails is asked for again by the next scroll
        failNext("searchFriends");
        // Scrolling to the end asks for the next page, which fails and shows the error toast.
        grid.scrollBy(0, 5000);
        await(() -> activity.getString(R.string.error_unexpected_try_later).equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling away and back asks again, and this time the last two accounts arrive.
        grid.scrollBy(0, -5000);
        grid.scrollBy(0, 5000);
        await(() -> grid.getAdapter().getItemCount() == 12);
        // Position 11 is walker22: rows keep id order, and an account with no name shows its
        // login.
        assertEquals("walker22", ((TextView) grid.getLayoutManager().findViewByPosition(11).findViewById(R.id.grid_item_label)).getText());
    }

    @Test
    public void profileActionsReachTheUserAndTheServer() {
        login("anna", "secret1");
        MainActivity activity = startMain();
        // Account 4 is no friend of anna, so the profile offers a friendship invite, hidden once
        // the invite is sent.
        View stranger = profile(activity, 4L);
        click(stranger.findViewById(R.id.friendshipInviteButton));
        await(() -> visibility(stranger, R.id.friendshipInviteButton) == View.GONE);

        View friend = profile(activity, 2L);
        click(friend.findViewById(R.id.inviteForAWalkButton));
        await(() -> "Invitation sent".equals(ShadowToast.getTextOfLatestToast()));
        // INVISIBLE rather than GONE, so the button keeps its place in the layout.
        assertEquals(View.INVISIBLE, visibility(friend, R.id.inviteForAWalkButton));
        synchronized (Backend.state()) {
            // Each pair is an invited account and 0 for the friendship invite or 1 for the walk.
            // That account's first thread must have the matching type, start with a message from
            // anna (1), and be unread for the invitee.
            for (long[] invited : new long[][] {{4L, 0}, {2L, 1}}) {
                State.MsgThread thread = Backend.state().threadsOf(invited[0]).get(0);
                assertEquals(invited[1] == 0 ? "INVITATION" : "WALK", thread.type);
                assertEquals(1L, (long) thread.messages.get(0).from);
                assertTrue(thread.messages.get(0).unreadFor.contains(invited[0]));
            }
        }

        click(friend.findViewById(R.id.reportUserButton));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.type)).setSelection(2);
        ((EditText) dialog.findViewById(R.id.message)).setText("Not a real dog");
        // Spinner position 2 is stored as the type "Fake profile", as the check below shows.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> "Report sent".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (Backend.state()) {
            State.Report report = Backend.state().reports.get(0);
            // Sender, reported account, type and text are compared as one list.
            assertEquals(asList(1L, 2L, "Fake profile", "Not a real dog"), asList(report.from, report.about, report.type, report.message));
        }

        click(friend.findViewById(R.id.sendMessageButton));
        View send = current(activity, SendMessageFragment.class);
        // The message screen is addressed to the profile's owner.
        assertEquals("Message to Bartek Kowalski", ((TextView) send.findViewById(R.id.messageHeader)).getText().toString());
    }

    /**
     * Collects the header text of each visible child of the details layout; every visible child
     * must hold a TextView with id header.
     */
    static List<String> sections(View profile) {
        ViewGroup details = profile.findViewById(R.id.detailsLayout);
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < details.getChildCount(); i++) {
            if (details.getChildAt(i).getVisibility() == View.VISIBLE) {
                headers.add(((TextView) details.getChildAt(i).findViewById(R.id.header)).getText().toString());
            }
        }
        return headers;
    }

    @Test
    public void sectionsFollowVisibilityAndButtonsFollowFriendship() {
        login("anna", "secret1");
        MainActivity activity = startMain();
        // Column order of each case's visibility array.
        int[] buttons = {R.id.warning, R.id.sendMessageButton, R.id.inviteForAWalkButton, R.id.friendshipInviteButton,
                R.id.deleteFriendButton, R.id.profileButtonsLayout};
        int v = View.VISIBLE, g = View.GONE;
        // celina shows her full profile to friends only, bartek is a friend, 1 is anna herself
        Object[][] cases = {
                {3L, asList("Celina Wisniewska"), new int[] {v, g, g, v, g, v}},
                {2L, asList("Bartek Kowalski", "My dog", "About us", "Favourite walk spots"), new int[] {g, v, v, g, v, v}},
                {1L, asList("Anna Nowak", "My dog", "About us", "Favourite walk spots"), new int[] {g, v, v, v, g, g}}};
        // Each case holds an account id, the headers expected in order, and one visibility per
        // entry of buttons. On anna's own profile the buttons layout is GONE while the buttons
        // inside read VISIBLE, since visibility checks each view alone.
        for (Object[] c : cases) {
            View profile = profile(activity, (Long) c[0]);
            assertEquals(c[1], sections(profile));
            int[] expected = (int[]) c[2];
            for (int i = 0; i < buttons.length; i++) {
                assertEquals(c[0] + " " + i, expected[i], visibility(profile, buttons[i]));
            }
        }
        // Built straight from an attribute set, as an inflater would build it, to show the view
        // keeps padding given there: 7px reads back as 7.
        ProfileSectionView inLayout = new ProfileSectionView(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.paddingTop, "7px").build());
        assertEquals(7, inLayout.getPaddingTop());
    }
}
