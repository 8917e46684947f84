package pl.torderix.navigation;

import android.view.MenuItem;

/**
 * What the navigation drawer reports to its activity.
 */
public interface DrawerCallbacks {

    void onNavigationDrawerItemSelected(int position, MenuItem item);

    void onNavigationDrawerClosed();
}
