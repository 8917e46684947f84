/*
 * Main screen of the app after login: it hosts one fragment at a time in a container, switched
 * from a navigation drawer, toolbar items, push-message intents and public show methods that other
 * screens call. Every fragment change goes through showFragment, which stores a pending
 * transaction and runs it at once or once the drawer has finished closing. The back stack drives
 * the toolbar icon: one entry shows the drawer indicator, more entries show a back arrow. Local
 * broadcasts and intent extras carry incoming messages and unread counts to the open thread views
 * and the toolbar badge. The activity also asks for location permission, keeps the drawer header
 * in step with the session's login data and sets up a sync account.
 */
package pl.torderix.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.fcm.Fcm;
import pl.torderix.fragment.EditProfileFragment;
import pl.torderix.fragment.FriendsFragment;
import pl.torderix.fragment.HealthCardFragment;
import pl.torderix.fragment.InfoDogFragment;
import pl.torderix.fragment.MapPointAdvertFragment;
import pl.torderix.fragment.ProfileFragment;
import pl.torderix.fragment.RouteFragment;
import pl.torderix.fragment.RouteTrackerFragment;
import pl.torderix.fragment.RoutesListFragment;
import pl.torderix.fragment.SearchFormFragment;
import pl.torderix.fragment.SendMessageFragment;
import pl.torderix.fragment.SettingsFragment;
import pl.torderix.fragment.ThreadFragment;
import pl.torderix.fragment.ThreadsFragment;
import pl.torderix.fragment.WalksFragment;
import pl.torderix.navigation.DrawerAdapter;
import pl.torderix.navigation.DrawerCallbacks;
import pl.torderix.rest.RestCallback;
import pl.torderix.rest.RestClient;
import pl.torderix.rest.dto.CounterResponse;
import pl.torderix.rest.dto.Friend;
import pl.torderix.rest.dto.LoginResponse;
import pl.torderix.rest.dto.Message;
import pl.torderix.rest.dto.RestResponse;
import pl.torderix.rest.dto.UserSearch;
import pl.torderix.rest.enums.MessageType;
import pl.torderix.service.LocationService;
import pl.torderix.utils.KeyboardUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends AppCompatActivity implements DrawerCallbacks, FragmentManager.OnBackStackChangedListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(MainActivity.class);

    /**
     * Request code for the fine location request; onRequestPermissionsResult matches the callback
     * against it.
     */
    public static final int PERMISSIONS_REQUEST_FINE_LOCATION = 1;

    @BindView(R.id.toolbar_actionbar)
    Toolbar toolbar;
    @BindView(R.id.drawerList)
    RecyclerView drawerList;
    @BindView(R.id.drawer)
    DrawerLayout drawerLayout;
    @BindView(R.id.drawerSlidingView)
    View drawerSlidingView;
    @BindView(R.id.navigationProfile)
    View navigationProfile;
    @BindView(R.id.navigationHeader)
    TextView accountNameView;
    @BindView(R.id.navigationAvatar)
    ImageView avatarView;

    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Menu drawerMenu;
    /**
     * Holds the last requested fragment change until the drawer closes; a newer showFragment call
     * replaces any change still waiting, so only the latest runs.
     */
    private Runnable fragmentTransactionRunnable;
    /**
     * Created in onStart and unregistered in onStop, so pushed messages and badge counts reach
     * this screen only while it is visible.
     */
    private BroadcastReceiver fcmReceiver;
    /**
     * Set only when the threads list is opened from the drawer, and kept afterwards so messages
     * read elsewhere can still update that list; it stays null until then.
     */
    private ThreadsFragment threadsFragment;
    /**
     * Set only when the friends list is opened from the drawer; removeFriend forwards to it and
     * does nothing while it is null.
     */
    private FriendsFragment friendsFragment;

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        if (!TordeRix.session.isLoggedIn()) {
            logOut();
        } else {
            new Fcm().register();
            setUpToolbar();
            setUpNavigationDrawer();
            setUpNavigationProfile();
            getSupportFragmentManager().addOnBackStackChangedListener(this);
            selectItem(R.id.walks);
            this.onNewIntent(getIntent());
            Account account = createSyncAccount(this);
            requestSync(account);
        }
    }

    private void setUpToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setElevation(0);
        }
    }

    /**
     * The routes entry is removed from the drawer menu when GPS is off. selectItem then finds no
     * match for it and does nothing.
     */
    private void setUpNavigationDrawer() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        drawerList.setLayoutManager(linearLayoutManager);
        drawerMenu = new MenuBuilder(this);
        new MenuInflater(this).inflate(R.menu.drawer_menu, drawerMenu);
        if (!isGpsEnabled()) {
            drawerMenu.removeItem(R.id.routes);
        }
        DrawerAdapter drawerAdapter = new DrawerAdapter(drawerMenu, this);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setHasFixedSize(true);
        drawerList.setItemAnimator(null);
        drawerLayout.setStatusBarBackgroundColor(ContextCompat.getColor(this, R.color.primaryDarkColor));
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                MainActivity.this.onNavigationDrawerClosed();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Resets the icon to offset 0 after super.onDrawerOpened, which leaves the icon at
                // its fully open state, so the hamburger never turns into an arrow.
                super.onDrawerSlide(drawerView, 0);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Always passes offset 0 to the parent, so dragging the drawer never animates the
                // toggle icon.
                super.onDrawerSlide(drawerView, 0);
            }

        };

        // Posted so the toggle syncs with the drawer state after layout has run; calling it
        // earlier can leave the icon out of step with the drawer.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                actionBarDrawerToggle.syncState();
            }
        });
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
    }

    private void setUpNavigationProfile() {
        // A tap on the drawer header opens the profile of the logged-in account and closes the
        // drawer. The profile change waits until the drawer is closed.
        navigationProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TordeRix.session.isLoggedIn()) {
                    showProfileFragment(TordeRix.session.getLoginResponse().id);
                    drawerLayout.closeDrawer(drawerSlidingView);
                }
            }
        });

        // From Lollipop on, the header is drawn under the status bar. It is made taller by the bar
        // height and padded by the same amount, so the contents stay below the bar. With a 160 px
        // header and a 72 px bar, the height becomes 232 px with a top padding of 72 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = getStatusBarHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigationProfile.getLayoutParams();
            params.height = params.height + statusBarHeight;
            navigationProfile.setLayoutParams(params);
            navigationProfile.setPadding(0, statusBarHeight, 0, 0);
        }
        // Fills the header from cached login data first, then asks the server for fresh data,
        // which redraws the header when it arrives.
        refreshNavigationHeader();
        fetchFreshAccountData();
    }

    @Override
    public void onStart() {
        super.onStart();
        fcmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A "message" broadcast carries a serialized Message that is flagged as received
                // before it is handed on. A "badge" broadcast carries the unread count as a
                // string.
                switch (intent.getAction()) {
                    case "message":
                        Message message = (Message) intent.getSerializableExtra("message");
                        message.received = true;
                        onMessage(message);
                        break;
                    case "badge":
                        updateBadge(intent.getStringExtra("badge"));
                        break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("message");
        intentFilter.addAction("badge");

        LocalBroadcastManager.getInstance(this).registerReceiver(fcmReceiver, intentFilter);
        // Rebuilds the options menu on each start, which also asks the server again for the unread
        // count shown in the badge.
        invalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fcmReceiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        this.setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            LOGGER.debug("onNewIntent");
            if (extras.containsKey("message")) {
                String messageExtra = extras.getString("message");
                if (!TextUtils.isEmpty(messageExtra)) {
                    Message message = RestClient.GSON.fromJson(messageExtra, Message.class);
                    if (message != null) {
                        if (MessageType.STANDARD.equals(message.type)) {
                            onMessage(message);
                            if (getCurrentFragment() instanceof ThreadFragment && message.id.equals(((ThreadFragment) getCurrentFragment()).getThread().id)) {
                                ((ThreadFragment) getCurrentFragment()).fetchNewMessages();
                            } else {
                                showThreadFragment(message);
                            }
                        } else {
                            selectItem(R.id.threads);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the counter view from the custom action view that onCreateOptionsMenu installs. A
     * count of "0" hides the counter, and any other string is shown as is.
     */
    public void updateBadge(String count) {
        MenuItem item = toolbar.getMenu().findItem(R.id.action_reminders);
        View rootView = MenuItemCompat.getActionView(item);
        TextView tv = (TextView) rootView.findViewById(R.id.counter);
        tv.setText(count);
        tv.setVisibility("0".equals(count) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Also sets the support action bar title so the toolbar shows it; onBackPressed uses this
        // to restore the title of the screen it returns to.
        super.setTitle(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The toolbar is the support action bar, so its menu holds the items just inflated into
        // the menu.
        final MenuItem item = toolbar.getMenu().findItem(R.id.action_reminders);
        MenuItemCompat.setActionView(item, R.layout.toolbar_notifications_icon);
        final View rootView = MenuItemCompat.getActionView(item);
        // A custom action view takes the touch itself, so its click is forwarded by hand to keep
        // the reminders item working.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
        // The unread count is requested again each time the menu is created. The badge updates
        // when the reply arrives, and a failure is only logged.
        TordeRix.api.countUnreadThreads(new retrofit.Callback<CounterResponse>() {
            @Override
            public void success(CounterResponse countResponse, Response response) {
                updateBadge(countResponse.count.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                LOGGER.error("count unread messages rest error", error);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itemSelected) {
        boolean toReturn = true;
        String title = itemSelected.getTitle().toString();
        switch (itemSelected.getItemId()) {
            case R.id.action_settings:
                showFragment(new SettingsFragment(), null, title, true);
                break;
            case R.id.action_reminders:
                selectItem(R.id.threads);
                toReturn = super.onOptionsItemSelected(itemSelected);
                break;
            case R.id.action_logout:
                logOutWithLocalizationDelete();
                break;
            default:
                toReturn = super.onOptionsItemSelected(itemSelected);
        }
        return toReturn;
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, @NonNull MenuItem item) {
        drawerLayout.closeDrawer(drawerSlidingView);
        ((DrawerAdapter) drawerList.getAdapter()).selectPosition(position);
        String title = item.getTitle().toString();
        setTitle(title);

        switch (item.getItemId()) {
            case R.id.walks:
                showFragment(new WalksFragment(), null, title, true);
                break;
            case R.id.routes:
                showFragment(new RouteTrackerFragment(), null, title, true);
                break;
            case R.id.infodog:
                showFragment(new InfoDogFragment(), null, title, true);
                break;
            case R.id.threads:
                //fixme czy refrences threadsfragment itp jest bezpieczne ?
                threadsFragment = new ThreadsFragment();
                showFragment(threadsFragment, null, title, true);
                break;
            case R.id.friends:
                friendsFragment = new FriendsFragment();
                showFragment(friendsFragment, null, title, true);
                break;
            case R.id.searchFriends:
                showFragment(new SearchFormFragment(), null, title, true);
                break;
            case R.id.healthCard:
                showFragment(new HealthCardFragment(), null, title, true);
                break;
            case R.id.editProfile:
                showFragment(new EditProfileFragment(), null, title, true);
                break;
        }
    }

    public void removeFriend(Friend friend) {
        if (friendsFragment != null) {
            friendsFragment.removeFriendFromFriendsFragment(friend);
        }
    }

    /**
     * Delivers a message only to the screen in front. An open thread receives it when the ids
     * match, and the kept threads list then gets a copy flagged as read. A threads list in front
     * receives it directly. Any other screen ignores it.
     */
    public void onMessage(Message message) {
        Fragment currentFragment = getCurrentFragment();
        if (message == null) {
            LOGGER.warn("message is null");
        } else if (currentFragment == null) {
            LOGGER.warn("currentThread is null");
        } else if (currentFragment instanceof ThreadFragment) {
            Message currentThreadMessage = ((ThreadFragment) currentFragment).getThread();
            if (message.id.equals(currentThreadMessage.id)) {
                ((ThreadFragment) currentFragment).handleNewMessage(message);
                if (threadsFragment != null) {
                    message.unread = false;
                    threadsFragment.onMessage(message);
                }
            }
        } else if (currentFragment instanceof ThreadsFragment) {
            ((ThreadsFragment) currentFragment).onMessage(message);
        }
    }

    @Override
    public void onNavigationDrawerClosed() {
        if (fragmentTransactionRunnable != null) {
            fragmentTransactionRunnable.run();
            fragmentTransactionRunnable = null;
        }
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftKeyboard(this);
        int entriesCount = getSupportFragmentManager().getBackStackEntryCount();
        if (isDrawerOpen()) {
            finish();
        } else if (entriesCount == 1) {
            Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
            drawerLayout.openDrawer(drawerSlidingView);
        } else if (entriesCount > 1) {
            setTitle(getSupportFragmentManager().getBackStackEntryAt(entriesCount - 2).getName());
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager() != null && getSupportActionBar() != null) {
            boolean showBackArrowIcon = getSupportFragmentManager().getBackStackEntryCount() > 1;
            boolean showDrawerIndicator = getSupportFragmentManager().getBackStackEntryCount() == 1;
            actionBarDrawerToggle.setDrawerIndicatorEnabled(showDrawerIndicator);
            getSupportActionBar().setDisplayHomeAsUpEnabled(showBackArrowIcon);
            actionBarDrawerToggle.syncState();
            final View.OnClickListener onClickListener = showBackArrowIcon ? v -> onBackPressed() : null;
            actionBarDrawerToggle.setToolbarNavigationClickListener(onClickListener);
        }
    }

    /**
     * Looks up the item by id in the drawer menu and passes on its position, so the adapter
     * highlights the right row. An id that is not in the menu, such as routes with GPS off, does
     * nothing.
     */
    public void selectItem(int itemId) {
        for (int i = 0; i < drawerMenu.size(); i++) {
            MenuItem drawerItem = drawerMenu.getItem(i);
            if (itemId == drawerItem.getItemId()) {
                onNavigationDrawerItemSelected(i, drawerItem);
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must get the new configuration, or its icon can drift from the drawer state
        // after rotation.
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_FINE_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof WalksFragment) {
                        WalksFragment walksFragment = (WalksFragment) fragment;
                        walksFragment.onLocalizationPermissionsGranted();
                    }
                }
                break;
            }
        }
    }

    /**
     * Without permission, it shows an explanation dialog when the system asks for one, and
     * otherwise requests the permission directly. With permission, it only warns when both the GPS
     * and network providers are off.
     */
    public void askForLocalizationPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // The dialog is posted to the main looper so it is built on the UI thread after
                // the current call returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showAskForPermissionsDialog();
                    }
                });
            } else {
                String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_FINE_LOCATION);
            }
        } else {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGpsEnabled && !isNetworkEnabled) {
                Toast.makeText(this, R.string.lack_location_services_info, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showAskForPermissionsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.permissions_ask_title))
                .setMessage(getResources().getString(R.string.permissions_ask_description))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_FINE_LOCATION);
                    }
                }
                )
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }

    public boolean isDrawerOpen() {
        // A null check covers calls made before ButterKnife has bound the views.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerSlidingView);
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public void showFragment(final Fragment fragment) {
        showFragment(fragment, null, null, false);
    }

    public void showFragment(final Fragment fragment, Bundle params, String stackName) {
        showFragment(fragment, params, stackName, false);
    }

    /**
     * Non-empty params become the fragment's arguments, and an empty or null bundle leaves them
     * unset. The transaction runs at once when the drawer is closed, and otherwise waits for
     * onNavigationDrawerClosed. The keyboard is hidden in either case.
     */
    public void showFragment(final Fragment fragment, Bundle params, String stackName, final boolean clearStack) {
        if (params != null && params.size() > 0) {
            fragment.setArguments(params);
        }

        fragmentTransactionRunnable = new Runnable() {
            @Override
            public void run() {
                commitFragmentTransaction(fragment, stackName, clearStack);
            }
        };
        KeyboardUtils.hideSoftKeyboard(this);
        if (!isDrawerOpen()) {
            onNavigationDrawerClosed();
        }
    }

    private void commitFragmentTransaction(final Fragment fragment, String stackName, boolean clearStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A transaction run after the activity is destroyed is skipped instead of committed.
        if (!fragmentManager.isDestroyed()) {
            if (clearStack) {
                // Pops every entry, including the bottom one, so the fragment added next becomes
                // the only entry on the stack.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Stack-clearing changes get no custom animation. Route screens slide vertically, and
            // all other pushed screens slide horizontally.
            if (!clearStack) {
                ft.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top, R.anim.enter_from_top,
                        R.anim.exit_to_bottom);
                if (fragment instanceof RoutesListFragment || fragment instanceof RouteFragment) {
                    ft.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top, R.anim.enter_from_top,
                            R.anim.exit_to_bottom);
                } else {
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
                            R.anim.exit_to_right);
                }
            }
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // A null stack name leaves the change off the back stack, so back does not undo it. An
            // empty name, as used for map adverts, still adds an entry.
            if (stackName != null) {
                ft.addToBackStack(stackName);
            }
            ft.replace(R.id.container, fragment);
            // Allowing state loss lets a change that was deferred until the drawer closed still
            // commit after state has been saved, at the cost of not restoring it.
            ft.commitAllowingStateLoss();
        }
    }

    public void showProfileFragment(Long accountId) {
        Fragment fragment = new ProfileFragment();
        Bundle params = new Bundle();
        params.putLong("id", accountId);
        // The fragment reads the account id from the "id" argument. It is pushed above the current
        // screen, and the back arrow returns to that screen.
        showFragment(fragment, params, getString(R.string.profile_title));
    }

    public void showMapAdvertFragment(Long advertId) {
        Fragment fragment = new MapPointAdvertFragment();
        Bundle params = new Bundle();
        params.putLong("id", advertId);
        // Pushed with an empty stack name, so going back to the screen below sets an empty title
        // if this entry is the one revealed.
        showFragment(fragment, params, "");
    }

    public void showWalkFragment(String walkId) {
        Fragment fragment = new RouteFragment();
        Bundle params = new Bundle();
        params.putString("id", walkId);
        showFragment(fragment, params, getString(R.string.walk));
    }

    public void showThreadFragment(Message message) {
        Bundle params = new Bundle();
        // The whole message is passed as a Serializable argument under "message" for the thread
        // screen to read.
        params.putSerializable("message", message);
        Fragment fragment = new ThreadFragment();
        showFragment(fragment, params, getString(R.string.thread_title));
    }

    public void showSearchResultsFragment(UserSearch searchParams) {
        // The friends fragment is reused for search results, with the search parameters under
        // "searchParams". It is not stored in friendsFragment, so removeFriend does not reach it.
        FriendsFragment fragment = new FriendsFragment();
        Bundle params = new Bundle();
        params.putSerializable("searchParams", searchParams);
        showFragment(fragment, params, getString(R.string.search_results_title));
    }

    public void showSendMessageFragment(Message message) {
        Fragment fragment = new SendMessageFragment();
        Bundle params = new Bundle();
        params.putSerializable("message", message);
        showFragment(fragment, params, getString(R.string.message_sending_title));
    }

    public void showSettings() {
        // Reuses the options handler, so settings opens the same way as from the toolbar item.
        onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_settings));
    }

    public void showMap(final Message message) {
        // The message is flagged read locally and the kept threads list is redrawn before the
        // server replies. The badge then takes the unread count the server returns. After that,
        // the walks screen opens with the friend's id, replacing the whole back stack.
        message.unread = false;
        if (threadsFragment != null) {
            threadsFragment.refreshAdapter();
        }
        TordeRix.api.setThreadAsRead(message.id, new retrofit.Callback<CounterResponse>() {
            @Override
            public void success(CounterResponse countResponse, Response response) {
                updateBadge(countResponse.count.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                LOGGER.error("set message as unread rest error", error);
            }
        });
        Bundle params = new Bundle();
        params.putLong("id", message.friend.id);
        showFragment(new WalksFragment(), params, getString(R.string.menu_walks), true);
    }

    public void fetchFreshAccountData() {
        // On success, the new login data replaces the session copy and the header is redrawn. A
        // failure leaves the cached data in place.
        TordeRix.api.getFreshLoginData(new retrofit.Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                TordeRix.session.putLoginResponse(loginResponse);
                refreshNavigationHeader();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    public void refreshNavigationHeader() {
        LoginResponse loginResponse = TordeRix.session.getLoginResponse();
        // The views are checked because this can run from a network callback. An empty image URL
        // shows the default avatar, and any other URL is loaded with Picasso and cropped to an
        // oval.
        if (loginResponse != null && avatarView != null && accountNameView != null) {
            if (TextUtils.isEmpty(loginResponse.imageUrl)) {
                avatarView.setImageResource(R.drawable.menu_boczne_avatar_user);
            } else {
                Picasso.with(this).load(loginResponse.imageUrl).transform(new RoundedTransformationBuilder().oval(true).build()).into(avatarView);
            }
            accountNameView.setText(loginResponse.getDisplayName());
        }
    }

    public void logOut() {
        // The session is cleared and the location service stopped before the login screen opens.
        // finish removes this screen so back cannot return to it.
        TordeRix.session.destroy();
        stopService(new Intent(this, LocationService.class));
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void logOutWithLocalizationDelete() {
        // Logout follows the server reply whether the location delete succeeds or fails, so a
        // network error never keeps the user logged in.
        TordeRix.api.deleteLocalization(RestCallback.with(this, new retrofit.Callback<RestResponse>() {
            @Override
            public void success(RestResponse restResponse, Response response) {
                logOut();
            }

            @Override
            public void failure(RetrofitError error) {
                logOut();
            }
        }));
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name and returns 0 when it is not found,
        // which leaves the header unchanged.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public Account createSyncAccount(Context context) {
        String ACCOUNT = getString(R.string.app_name);
        Account newAccount = null;
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        newAccount = new Account(
                ACCOUNT, getString(R.string.account_type));
        // addAccountExplicitly returns false when an account with this name and type exists, so
        // automatic sync is turned on only when the account is first created. The account object
        // is returned in both cases, since name and type identify it.
        if (accountManager.addAccountExplicitly(newAccount, null, null)) {
            LOGGER.info("sync account created");
            ContentResolver.setSyncAutomatically(newAccount, getString(R.string.provider_authority), true);
        } else {
            LOGGER.info("sync account exists");
        }
        return newAccount;
    }

    public void requestSync(Account mAccount) {
        Bundle settingsBundle = new Bundle();
        // The manual and expedited flags ask the sync framework to run this sync now instead of
        // waiting for its own schedule.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(mAccount, getString(R.string.provider_authority), settingsBundle);
    }

    public boolean isGpsEnabled() {
        // Only the GPS provider is checked. This decides whether the routes entry appears in the
        // drawer when it is built.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
