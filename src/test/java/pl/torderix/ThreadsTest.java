/*
 * Tests the threads list, a single thread, sending, push messages, FCM token upkeep and
 * notification taps against threads seeded into the backend state. message adds messages under the
 * backend lock, json builds a push payload, and push hands it to FcmService as a messaging intent.
 * Screen helpers find the current fragment's messagesListView, scroll a position into view, open a
 * row's options popup from the window manager and pick its entries. settle and awaitFrames advance
 * the main looper so animations and frames complete. The first test also wraps TordeRix.api in a
 * proxy to record each getThreads call.
 */
package pl.torderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import backend.State;
import pl.torderix.activity.LoginActivity;
import pl.torderix.activity.MainActivity;
import pl.torderix.fcm.FcmInstanceIdService;
import pl.torderix.fcm.FcmService;
import pl.torderix.fragment.ProfileFragment;
import pl.torderix.fragment.SendMessageFragment;
import pl.torderix.fragment.ThreadFragment;
import pl.torderix.fragment.ThreadsFragment;
import pl.torderix.fragment.WalksFragment;
import pl.torderix.rest.TordeRixApi;
import retrofit.Callback;

public class ThreadsTest extends AppTestCase {

    /** Adds a message (from null: the system) to anna's thread, made when missing; negative mids are older than the seed's. */
    static State.Msg message(long thread, String type, Long from, long mid, String text) {
        State.Msg m = new State.Msg();
        m.mid = mid;
        m.from = from;
        m.text = text;
        // A negative mid is set 2000 minutes plus its size in the past, so mid -3 is 2003 minutes
        // old and sorts below mid -1 at 2001; any other mid is one minute old.
        m.time = System.currentTimeMillis() - 60000L * (mid < 0 ? 2000 - mid : 1);
        synchronized (Backend.state()) {
            State.MsgThread t = Backend.state().threads.computeIfAbsent(thread, id -> new State.MsgThread());
            // Type and users are set only on a thread with no users yet, so adding to a seeded
            // thread keeps its own. Anna (1) and a non-null sender become the users.
            if (t.users.isEmpty()) {
                t.id = thread;
                t.type = type;
                t.users.add(1L);
                if (from != null) {
                    t.users.add(from);
                }
            }
            t.messages.add(m);
        }
        return m;
    }

    static String newest(long thread) {
        synchronized (Backend.state()) {
            // The text of the message with the highest mid, which the tests treat as the thread's
            // last stored message.
            return Backend.state().threads.get(thread).messages.stream().max((a, b) -> Long.compare(a.mid, b.mid)).get().text;
        }
    }

    static String json(long id, long mid, long friend, String name, String type, String text) {
        // Builds a payload from the thread id, message mid, friend id and name, text, now as
        // "dd.MM.yyyy HH:mm Z", and the type. Name and text are inserted as they are, so callers
        // pass text without quotes.
        return String.format("{\"id\":%d,\"mid\":%d,\"friend\":{\"id\":%d,\"accountName\":\"%s\"},\"message\":\"%s\",\"date\":\"%s\",\"type\":\"%s\"}",
                id, mid, friend, name, text, new SimpleDateFormat("dd.MM.yyyy HH:mm Z").format(new Date()), type);
    }

    /** Play services' part: a data message handed to the app's FcmService. */
    static void push(String message, String badge) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("message", message).putExtra("badge", badge);
        // create and startCommand deliver the intent to a fresh FcmService.
        Robolectric.buildService(FcmService.class, intent).create().startCommand(0, 1);
        await(() -> true);
    }

    static RecyclerView list(MainActivity a) {
        // Returns null while no fragment or view exists, so shows can be polled during
        // transitions.
        View view = a.getCurrentFragment() == null ? null : a.getCurrentFragment().getView();
        return view == null ? null : view.findViewById(R.id.messagesListView);
    }

    static boolean shows(MainActivity a, Class<?> fragment, int rows) {
        // True once the current fragment has the given type and its list adapter holds exactly
        // rows items.
        return fragment.isInstance(a.getCurrentFragment()) && list(a) != null && list(a).getAdapter().getItemCount() == rows;
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Scrolling only requests a layout; the holder exists once that layout has run.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lets fragment animations end (a thread's first page waits for its enter animation). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> true);
    }

    /** Taps a row's dots: the shown popup's list. */
    static ListView popup(MainActivity a, int position) {
        row(list(a), position).findViewById(R.id.messageOptions).performClick();
        await(() -> true);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        // The popup is the window added last, and its first child's first child is the ListView of
        // entries.
        return (ListView) ((ViewGroup) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0)).getChildAt(0);
    }

    static List<String> items(ListView popup) {
        // The entries' toString values, in adapter order.
        return IntStream.range(0, popup.getAdapter().getCount()).mapToObj(i -> popup.getAdapter().getItem(i).toString()).collect(Collectors.toList());
    }

    static void choose(ListView popup, String title) {
        int i = items(popup).indexOf(title);
        // Clicks the entry with that title, then lets its result settle.
        popup.performItemClick(popup.getChildAt(i), i, i);
        settle();
    }

    /** Waits while paused frames follow the clock. */
    static void awaitFrames(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall time. Each pass moves the looper 50 ms and sleeps 20 ms of real
        // time, so work off the main thread can go on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static String badge(MainActivity a) {
        TextView counter = a.findViewById(R.id.counter);
        // Returns an empty string when the counter is hidden.
        return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
    }

    static void back(MainActivity a) {
        a.onBackPressed();
        // Back must land on the threads list with its view made.
        await(() -> a.getCurrentFragment() instanceof ThreadsFragment && list(a) != null);
    }

    @Test
    public void badgeOpensThreadsThatPageAndRefreshAfterTheNewestMid() {
        // Twelve more threads, 101 to 112, from Darek with mids -1 to -12, older than the seeded
        // three, so the list totals 15.
        for (int i = 1; i <= 12; i++) {
            message(100 + i, "STANDARD", 4L, -i, "old " + i);
        }
        login("anna", "secret1");
        // records the app's getThreads calls and counts their answers
        List<Object[]> calls = new CopyOnWriteArrayList<>();
        AtomicInteger answered = new AtomicInteger();
        TordeRixApi api = TordeRix.api;
        // Every API call goes on to the real api. Each getThreads call is also recorded: its
        // arguments are copied, then the callback at index 2 is swapped for one that forwards and
        // then counts.
        TordeRix.api = (TordeRixApi) Proxy.newProxyInstance(TordeRixApi.class.getClassLoader(), new Class[]{TordeRixApi.class}, (p, method, args) -> {
            if (method.getName().equals("getThreads")) {
                // Cloned first, because args[2] is replaced below.
                calls.add(args.clone());
                Object callback = args[2];
                args[2] = Proxy.newProxyInstance(Callback.class.getClassLoader(), new Class[]{Callback.class}, (q, m, a) -> {
                    Object result = m.invoke(callback, a);
                    // Counts any callback method, success or failure, after it has run.
                    answered.incrementAndGet();
                    return result;
                });
            }
            return method.invoke(api, args);
        });
        MainActivity activity = startMain();
        // The badge shows the seed's two unread threads.
        await(() -> "2".equals(badge(activity)));
        ((View) activity.findViewById(R.id.counter).getParent()).performClick();
        // The first page holds 10.
        await(() -> shows(activity, ThreadsFragment.class, 10));
        RecyclerView list = list(activity);

        // page 2 holds the last 5, and is asked for again after it fails; the empty page 3 ends the paging
        failNext("getThreads");
        // The scroll to the end asks for page 2, which fails; scrolling back and down again asks
        // for it anew.
        list.scrollBy(0, 100000);
        settle();
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == 15);
        list.scrollBy(0, 100000);
        // Three getThreads calls in all are answered, and calls.size() shows the further scroll
        // asked for none.
        await(() -> answered.get() == 3);
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        assertEquals(3, calls.size());

        // a new message in the DOG thread: the refresh asks after mid 5 and moves its row to the top
        message(3, "DOG", null, 6, "https://example.org/walks");
        // the pull gesture ends in the spinner's View.onAnimationEnd, which Robolectric's animation
        // runner never calls; the test makes the call to the layout's listener that follows it
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // setRefreshing(true) shows the spinner whose clearing is awaited below.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        await(() -> !refresh.isRefreshing());
        // The refresh call, the fourth, has null and 5 as its first two arguments, 5 being the
        // newest mid the list held.
        assertEquals(Arrays.asList(null, 5L), Arrays.asList(calls.get(3)).subList(0, 2));
        await(() -> "A message from TordeRix".equals(text(row(list, 0), R.id.messageInfo)));
        // Thread 3 was already listed, so the count stays 15.
        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void popupOfEachRowTypeDoesItsAction() {
        // Threads 10 to 12 (a walk invite from Bartek, a friend invite from Darek, a system dog
        // thread) sort below the three seeded ones, at positions 3, 4 and 5.
        message(10, "WALK", 2L, -1, "Bartek Kowalski invites you for a walk");
        message(11, "INVITATION", 4L, -2, "Darek Zielinski invites you to friends");
        message(12, "DOG", null, -3, "Remember the vet");
        String avatar = Backend.BASE_URL + "/avatars/102";
        synchronized (Backend.state()) {
            Backend.state().accounts.get(2L).account.imageUrl = avatar;
        }
        login("anna", "secret1");
        MainActivity activity = startMain();
        activity.selectItem(R.id.threads);
        await(() -> shows(activity, ThreadsFragment.class, 6));
        // bartek's row recycled for the dog's and for celina's, who has no avatar
        rebindWhileLoading(list(activity), avatar, 0, 5);
        rebindWhileLoading(list(activity), avatar, 0, 1);
        // the options dots of an unread row sit on its swapped header strip
        View unread = row(list(activity), 1);
        Rect header = new Rect();
        Rect dots = new Rect();
        unread.findViewById(R.id.messageHeader).getGlobalVisibleRect(header);
        unread.findViewById(R.id.messageOptions).getGlobalVisibleRect(dots);
        // The message gives both rects if the dots fall outside the header.
        assertTrue(header + " " + dots, header.contains(dots));
        // Position 5, the dog thread without a link, offers only open and delete.
        assertEquals(Arrays.asList("Open conversation", "Delete"), items(popup(activity, 5)));

        ListView popup = popup(activity, 4);
        assertEquals(Arrays.asList("Accept invitation", "Reject invitation", "See profile"), items(popup));
        // Rejecting deletes thread 11 and makes no friendship with Darek.
        choose(popup, "Reject invitation");
        await(() -> list(activity).getAdapter().getItemCount() == 5);
        assertFalse(Backend.state().threads.containsKey(11L) || Backend.state().areFriends(1, 4));

        // Position 1 is the seeded invitation from Celina (3); accepting opens her profile and
        // makes her a friend.
        choose(popup(activity, 1), "Accept invitation");
        await(() -> activity.getCurrentFragment() instanceof ProfileFragment);
        assertEquals(3, activity.getCurrentFragment().getArguments().getLong("id"));
        assertTrue(Backend.state().areFriends(1, 3));
        back(activity);
        assertEquals(4, list(activity).getAdapter().getItemCount());

        // Position 0 is now the standard thread 1 with Bartek.
        popup = popup(activity, 0);
        assertEquals(Arrays.asList("Open conversation", "See profile", "Delete"), items(popup));
        choose(popup, "See profile");
        await(() -> activity.getCurrentFragment() instanceof ProfileFragment);
        assertEquals(2, activity.getCurrentFragment().getArguments().getLong("id"));
        back(activity);
        // Delete leaves thread 1 in the backend and adds anna to its hiddenFor.
        choose(popup(activity, 0), "Delete");
        await(() -> list(activity).getAdapter().getItemCount() == 3);
        assertTrue(Backend.state().threads.get(1L).hiddenFor.contains(1L));

        popup = popup(activity, 0);
        // The system dog thread with a link adds Open link, which starts a VIEW intent for the URI
        // that thread holds.
        assertEquals(Arrays.asList("Open conversation", "Open link", "Delete"), items(popup));
        choose(popup, "Open link");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/dog-health/deworming"), browser.getData());
        choose(popup(activity, 0), "Open conversation");
        await(() -> shows(activity, ThreadFragment.class, 1));
        // A system thread gives no input to reply in.
        assertEquals(View.GONE, activity.findViewById(R.id.messageInputWrapper).getVisibility());
        back(activity);

        popup = popup(activity, 1);
        // The walk invite from Bartek offers the map.
        assertEquals(Arrays.asList("See on map", "See profile", "Delete"), items(popup));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        synchronized (Backend.state()) {
            // Bartek's check-in is where the map must center.
            State.CheckIn at = Backend.state().accounts.get(2L).checkIn = new State.CheckIn();
            at.lat = 52.1000;
            at.lon = 20.9000;
            // the device's location is known before the map's points arrive
            choose(popup, "See on map");
            await(() -> activity.getCurrentFragment() instanceof WalksFragment);
            simulateFix(52.2300, 21.0100, 1000, 10);
        }
        GoogleMap map = WalksMapTest.mapOf(activity);
        // The camera goes to Bartek's check-in (52.1, 20.9), not to the device's fix.
        await(() -> map.getCameraPosition() != null && Math.abs(map.getCameraPosition().target.latitude - 52.1) < 1e-6);
        assertEquals(20.9, map.getCameraPosition().target.longitude, 1e-6);
        assertTrue(WalksMapTest.marker(map, "Dog Corner Pet Shop") != null && WalksMapTest.marker(map, "Happy Paws Grooming") != null);
    }

    @Test
    public void threadPagesRepliesFetchesNewMessagesAndMarksItReadOnTheBadge() {
        // 22 older messages in thread 1, from Bartek (2) for odd i and anna (1) for even i, with
        // mids -1 to -22.
        for (int i = 1; i <= 22; i++) {
            message(1, "STANDARD", i % 2 + 1L, -i, "earlier " + i);
        }
        login("anna", "secret1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.selectItem(R.id.threads);
        // The badge shows two unread threads before any is opened.
        await(() -> shows(activity, ThreadsFragment.class, 3) && "2".equals(badge(activity)));
        row(list(activity), 0).performClick();
        settle();
        await(() -> shows(activity, ThreadFragment.class, 20));
        // The first page of the thread is 20 messages, and opening it leaves one unread thread in
        // the backend.
        synchronized (Backend.state()) {
            assertEquals(1, Backend.state().unreadCount(1));
        }
        RecyclerView list = list(activity);
        // Row 0 holds the newest message; older ones load when scrolling toward the top.
        assertEquals("Bring the ball!", text(row(list, 0), R.id.messageText));
        // a page that fails is asked for again by the next scroll
        failNext("getThread");
        list.scrollBy(0, -100000);
        settle();
        list.scrollBy(0, 300);
        list.scrollBy(0, -100000);
        // The retried page brings the total to the seeded three plus the 22 added, 25.
        await(() -> list.getAdapter().getItemCount() == 25);

        EditText input = activity.findViewById(R.id.message);
        input.setText("On my way");
        activity.findViewById(R.id.sendButton).performClick();
        // Waits until the sent text is the top row and the input is cleared.
        await(() -> "On my way".equals(text(row(list, 0), R.id.messageText)) && input.length() == 0);
        assertEquals("On my way", newest(1));
        // After the send, the badge follows the backend down to 1.
        await(() -> "1".equals(badge(activity)));

        // a message that came meanwhile is fetched after the newest mid when the screen is back
        message(1, "STANDARD", 2L, 100, "Great, see you");
        // Pause then resume makes the open thread fetch; the count of 27 is the 25 loaded, the
        // sent one and the new one.
        controller.pause().resume();
        await(() -> "Great, see you".equals(text(row(list, 0), R.id.messageText)));
        assertEquals(27, list.getAdapter().getItemCount());
    }

    @Test
    public void messageFromAProfileGoesToTheFriendThenBack() {
        login("anna", "secret1");
        MainActivity activity = startMain();
        activity.showProfileFragment(2L);
        await(() -> activity.getCurrentFragment() instanceof ProfileFragment
                && activity.findViewById(R.id.sendMessageButton).isShown());
        activity.findViewById(R.id.sendMessageButton).performClick();
        await(() -> activity.getCurrentFragment() instanceof SendMessageFragment && activity.getCurrentFragment().getView() != null);
        View view = activity.getCurrentFragment().getView();
        assertEquals("Message to Bartek Kowalski", text(view, R.id.messageHeader));
        ((EditText) view.findViewById(R.id.messageText)).setText("Free on Sunday?");
        // a send that fails is told, and the text stays for another try
        failNext("sendMessage");
        view.findViewById(R.id.sendBtn).performClick();
        await(() -> activity.getString(R.string.error_unexpected_try_later).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.getCurrentFragment() instanceof SendMessageFragment);
        settle();
        view.findViewById(R.id.sendBtn).performClick();
        // A successful send returns to the profile, and its text becomes the newest message of
        // thread 1, the thread of anna and Bartek.
        await(() -> activity.getCurrentFragment() instanceof ProfileFragment);
        assertEquals("Free on Sunday?", newest(1));
    }

    @Test
    public void fcmTokenIsRegisteredThenUpdatedWhenItChanges() {
        // Anna's account object is read directly and its fcmToken polled.
        State.Acc anna = Backend.state().accounts.get(1L);
        // Firebase holds a token before login, so starting main registers token-1.
        FirebaseInstanceId.setToken("token-1");
        try {
            login("anna", "secret1");
            startMain();
            await(() -> "token-1".equals(anna.fcmToken));
            FirebaseInstanceId.setToken("token-2");
            Intent refresh = new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT);
            // The token refresh service, run with the instance-id event, sends the new token.
            Robolectric.buildService(FcmInstanceIdService.class, refresh).create().startCommand(0, 1);
            await(() -> "token-2".equals(anna.fcmToken));
        } finally {
            // Reset so that later tests start without a token.
            FirebaseInstanceId.setToken(null);
        }
    }

    @Test
    public void pushedMessageReachesTheThreadsListTheOpenThreadAndTheBadge() {
        login("anna", "secret1");
        MainActivity activity = startMain();
        activity.selectItem(R.id.threads);
        await(() -> shows(activity, ThreadsFragment.class, 3) && "2".equals(badge(activity)));
        // pushes stay in the app: another app's "badge" broadcast changes nothing, and its receiver hears no push
        Application app = RuntimeEnvironment.getApplication();
        // An app-wide broadcast with action badge must leave the counter as it is.
        app.sendBroadcast(new Intent("badge").putExtra("badge", "9"));
        await(() -> true);
        assertEquals("2", badge(activity));
        AtomicInteger heard = new AtomicInteger();
        IntentFilter actions = new IntentFilter("message");
        actions.addAction("badge");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.incrementAndGet();
            }
        }, actions);
        // The backend has the message, unread for anna, before the push announces it.
        message(3, "DOG", null, 6, "https://example.org/walks").unreadFor.add(1L);
        // Friend id 0 and name System mark the system sender; the badge extra is 3.
        push(json(3, 6, 0, "System", "DOG", "https://example.org/walks"), "3");
        await(() -> "3".equals(badge(activity)) && "A message from TordeRix".equals(text(row(list(activity), 0), R.id.messageInfo)));
        // The push moves thread 3 to the top without adding a row.
        assertEquals(3, list(activity).getAdapter().getItemCount());

        // Row 1 is thread 1, which opens with its 3 messages.
        row(list(activity), 1).performClick();
        settle();
        await(() -> shows(activity, ThreadFragment.class, 3));
        message(1, "STANDARD", 2L, 7, "At the gate");
        // A push with no badge extra still brings the message into the open thread, and the badge
        // settles at 2.
        push(json(1, 7, 2, "Bartek Kowalski", "STANDARD", "At the gate"), null);
        await(() -> "At the gate".equals(text(row(list(activity), 0), R.id.messageText)));
        await(() -> "2".equals(badge(activity)));
        // No push went out as an app-wide broadcast.
        assertEquals(0, heard.get());
    }

    @Test
    public void tappedNotificationOpensItsThreadThroughTheLauncher() throws InterruptedException {
        login("anna", "secret1");
        Application app = RuntimeEnvironment.getApplication();
        // The notification's intent targets LoginActivity and carries the message JSON.
        Intent tap = new Intent(app, LoginActivity.class).putExtra("message", json(1, 5, 2, "Bartek Kowalski", "STANDARD", "Bring the ball!"));
        // With anna logged in, setup starts MainActivity; that recorded start is replayed below.
        Robolectric.buildActivity(LoginActivity.class, tap).setup();
        // Unpaused, Robolectric runs frames back to back for good while the walks screen, replaced
        // before its first draw, waits for a draw to end its exit animation; paused frames follow the clock.
        ShadowChoreographer.setPaused(true);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            MainActivity activity = controller.get();
            // Thread 1 opens with its 3 messages, all laid out as children.
            awaitFrames(() -> shows(activity, ThreadFragment.class, 3) && list(activity).getChildCount() == 3);
            assertEquals(1L, (long) ((ThreadFragment) activity.getCurrentFragment()).getThread().id);

            // another thread's notification opens that thread
            message(20, "STANDARD", 3L, 8, "Hello from Krakow");
            // newIntent delivers a second notification to the running activity.
            controller.newIntent(new Intent(app, MainActivity.class).putExtra("message", json(20, 8, 3, "Celina Wisniewska", "STANDARD", "Hello from Krakow")));
            awaitFrames(() -> shows(activity, ThreadFragment.class, 1));
            assertEquals(20L, (long) ((ThreadFragment) activity.getCurrentFragment()).getThread().id);

            // another type's notification opens the threads list, which takes the next pushed message
            controller.newIntent(new Intent(app, MainActivity.class).putExtra("message", json(2, 4, 3, "Celina Wisniewska", "INVITATION", "")));
            // An INVITATION notification opens the threads list, now four threads including thread
            // 20.
            awaitFrames(() -> shows(activity, ThreadsFragment.class, 4));
            message(3, "DOG", null, 9, "https://example.org/walks");
            push(json(3, 9, 0, "System", "DOG", "https://example.org/walks"), null);
            // The next push still reaches the list, putting thread 3's system message at the top.
            awaitFrames(() -> list(activity).findViewHolderForAdapterPosition(0) != null
                    && "A message from TordeRix".equals(text(list(activity).findViewHolderForAdapterPosition(0).itemView, R.id.messageInfo)));
        } finally {
            // Unpaused again so later tests run frames as before.
            ShadowChoreographer.setPaused(false);
        }
    }
}
