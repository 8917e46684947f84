package pl.torderix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import pl.torderix.activity.MainActivity;
import pl.torderix.rest.dto.LoginResponse;
import pl.torderix.service.LocationService;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Runs each test against a freshly seeded stubs/backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
    }

    /** Android connects a flags-0 bind only to a running service; tests that run one override this. */
    @Before
    public void locationServiceNotRunning() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, LocationService.class));
    }

    /**
     * Lets the requests still running on Retrofit's threads answer in this test: their callbacks
     * would otherwise reach the next test's main looper.
     */
    @After
    public void finishRequests() throws InterruptedException {
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle")));
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, letting the app's HTTP threads answer. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the app's api and stores the session as LoginActivity does. */
    public static LoginResponse login(String login, String password) {
        AtomicReference<LoginResponse> result = new AtomicReference<>();
        TordeRix.api.login(login, password, new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                result.set(loginResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        await(() -> result.get() != null);
        TordeRix.session.create(result.get().accessToken);
        TordeRix.session.putLoginResponse(result.get());
        return result.get();
    }

    public static MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> true);
        return controller.get();
    }
}
