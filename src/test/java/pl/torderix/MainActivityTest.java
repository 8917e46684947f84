/*
 * Checks that MainActivity, started for a logged-in user, shows the walks fragment and a drawer of
 * at least seven rows with Walks first.
 */
package pl.torderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

import pl.torderix.activity.MainActivity;
import pl.torderix.fragment.WalksFragment;

public class MainActivityTest extends AppTestCase {

    @Test
    public void loggedInUserSeesWalksScreenAndDrawer() {
        login("anna", "secret1");
        MainActivity activity = startMain();

        assertTrue(activity.getCurrentFragment() instanceof WalksFragment);
        RecyclerView drawerList = activity.findViewById(R.id.drawerList);
        assertTrue(drawerList.getAdapter().getItemCount() >= 7);
        // A zero measure spec is UNSPECIFIED, and the layout gives the list room for its rows, so
        // position 0 has a view.
        drawerList.measure(0, 0);
        drawerList.layout(0, 0, 480, 2000);
        TextView first = (TextView) drawerList.getLayoutManager().findViewByPosition(0);
        assertEquals(activity.getString(R.string.menu_walks), first.getText().toString());
    }
}
