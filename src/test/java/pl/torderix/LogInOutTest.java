/*
 * Covers the login screen and logout from the main screen's menu, checking the app's session and
 * the backend's tokens and check-ins. launch starts LoginActivity with a launcher intent and runs
 * it through setup; logIn types credentials and clicks the button. The last test also clears every
 * backend token, to show that a refused token ends in a single return to the login screen.
 */
package pl.torderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import pl.torderix.activity.LoginActivity;
import pl.torderix.activity.MainActivity;

public class LogInOutTest extends AppTestCase {

    /**
     * The launcher action and category make the start look like one from the home screen; setup
     * runs create, start and resume.
     */
    static LoginActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    static void logIn(LoginActivity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void seededAccountLogsInAndOpensMain() {
        LoginActivity activity = launch();
        logIn(activity, "anna", "secret1");
        // Finishing is the sign the login reply was handled.
        await(activity::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TordeRix.session.isLoggedIn());
        assertEquals("anna", TordeRix.session.getLoginResponse().login);
        synchronized (Backend.state()) {
            // The token the session kept is the one the backend maps to anna's account id 1.
            assertEquals(Long.valueOf(1), Backend.state().accountOfToken(TordeRix.session.getAccessToken()));
        }
    }

    @Test
    public void refusedLoginShowsServerMessageAndStays() {
        LoginActivity activity = launch();
        logIn(activity, "anna", "wrong");
        // A toast appears only once the refusal has come back.
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.error_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(TordeRix.session.isLoggedIn());
    }

    @Test
    public void loggedInUserGoesStraightToMain() {
        login("anna", "secret1");
        // There is no click or wait: with a session already open, the activity finishes and starts
        // main during setup.
        LoginActivity activity = launch();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutMenuDeletesCheckInAndReturnsToLogin() throws InterruptedException {
        login("darek", "secret4");
        MainActivity activity = startMain();
        finishRequests(); // the walks screen has its replies before the user opens the menu
        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        // Runs the logout menu action directly, as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.action_logout, 0);
        await(activity::isFinishing);

        assertFalse(TordeRix.session.isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        synchronized (Backend.state()) {
            // The logout removed darek's check-in (account 4) from the backend.
            assertNull(Backend.state().accounts.get(4L).checkIn);
        }

        // a token the server refuses (401) logs out once: one login screen
        login("darek", "secret4");
        MainActivity refused = startMain();
        finishRequests();
        // Drains every start recorded so far, so the checks below see only what the logout starts.
        while (shadowOf(refused).getNextStartedActivity() != null) {
            // the walks screen's permission request
        }
        synchronized (Backend.state()) {
            // With no tokens left, the backend refuses the session's token.
            Backend.state().tokens.clear();
        }
        ((Toolbar) refused.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.action_logout, 0);
        await(refused::isFinishing);
        finishRequests();
        assertEquals(LoginActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        // Exactly one login screen was started.
        assertNull(shadowOf(refused).getNextStartedActivity());
    }
}
