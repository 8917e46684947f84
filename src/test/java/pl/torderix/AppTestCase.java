package pl.torderix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import pl.torderix.activity.MainActivity;
import pl.torderix.rest.TordeRixApi;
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
        await(() -> !requestsRunning());
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True while one of Retrofit's threads runs a request of the app. */
    public static boolean requestsRunning() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle"));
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

    public static void click(View view) {
        view.performClick();
        await(() -> true);
    }

    /** Picasso hands its results on in batches after 200 ms, so the clock is moved on while waiting. */
    public static void awaitImage(Supplier<View> image) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((ImageView) image.get()).getDrawable() instanceof BitmapDrawable;
        });
    }

    /**
     * Binds two rows to position from and, while the stand-in holds the avatar at url back, binds
     * the second again to position to, as a recycled row is; only the first may get the avatar.
     */
    @SuppressWarnings("unchecked")
    public static void rebindWhileLoading(RecyclerView list, String url, int from, int to) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder kept = adapter.createViewHolder(list, 0), recycled = adapter.createViewHolder(list, 0);
        synchronized (Backend.state()) {
            Picasso.with(list.getContext()).invalidate(url);
            adapter.bindViewHolder(kept, from);
            adapter.bindViewHolder(recycled, from);
            adapter.bindViewHolder(recycled, to);
        }
        awaitImage(() -> kept.itemView.findViewById(R.id.accountImage));
        assertFalse(((ImageView) recycled.itemView.findViewById(R.id.accountImage)).getDrawable() instanceof BitmapDrawable);
    }

    /** A fix from the device, as LocationManager hands it on. */
    public static Location simulateFix(double lat, double lon, long time, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(time);
        fix.setAccuracy(accuracy);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
        await(() -> true);
        return fix;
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

    /** The app's next call of the api method fails, as it does without a connection. */
    public static void failNext(String method) {
        TordeRixApi api = TordeRix.api;
        TordeRix.api = (TordeRixApi) Proxy.newProxyInstance(TordeRixApi.class.getClassLoader(), new Class[]{TordeRixApi.class}, (proxy, m, args) -> {
            if (!m.getName().equals(method)) {
                return m.invoke(api, args);
            }
            TordeRix.api = api;
            Callback<?> callback = (Callback<?>) args[args.length - 1];
            new Handler(Looper.getMainLooper()).post(() -> callback.failure(RetrofitError.networkError(Backend.BASE_URL, new IOException("no connection"))));
            return null;
        });
    }

    public static MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> true);
        return controller.get();
    }
}
