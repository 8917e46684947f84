/*
 * Wraps a Retrofit callback. Success passes straight through to the delegate. Failure is always
 * logged first. Then, on a 401 with a MainActivity context, the user is logged out; otherwise a
 * generic toast is shown and the error is passed on. A null delegate turns it into a
 * fire-and-forget callback.
 */
package pl.torderix.rest;

import android.content.Context;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.R;
import pl.torderix.activity.MainActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hands a response on to its delegate; a failure is shown as a toast first, and an HTTP 401 logs
 * the user out instead and is not handed on.
 */
public class RestCallback<T> implements Callback<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestCallback.class);

    private final Context context;
    private final Callback<T> delegate;

    private RestCallback(Context context, Callback<T> delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * Context may be any Context, but only a MainActivity enables the logout on 401.
     */
    public static <T> RestCallback<T> with(Context context, Callback<T> delegate) {
        return new RestCallback<>(context, delegate);
    }

    /**
     * Builds one with no delegate. responseClass only fixes T, so success does nothing and failure
     * only logs, toasts or logs out.
     */
    public static <T> RestCallback<T> with(Context context, Class<T> responseClass) {
        return new RestCallback<>(context, null);
    }

    @Override
    public void success(T t, Response response) {
        if (delegate != null) {
            delegate.success(t, response);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        LOGGER.error("rest error", error);
        // getResponse() is null for network errors, which skip this branch. A 401 with a context
        // other than MainActivity gets the toast and reaches the delegate like any other error.
        if (error.getResponse() != null && error.getResponse().getStatus() == 401 && context instanceof MainActivity) {
            ((MainActivity) context).logOut();
            // The delegate never hears of this failure, and no toast is shown.
            return;
        } else if (context != null) {
            Toast.makeText(context, R.string.error_unexpected_try_later, Toast.LENGTH_SHORT).show();
        }
        // Reached after the toast, or with a null context after logging only.
        if (delegate != null) {
            delegate.failure(error);
        }
    }
}
