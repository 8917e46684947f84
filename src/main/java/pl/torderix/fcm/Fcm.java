/*
 * Sends the device's Firebase messaging token to the server once per token value, and stores it in
 * session preferences only after the server accepts it. The token is read once at construction.
 * register() compares it with the stored value and calls registerFcm when nothing is stored, or
 * updateFcm with the old token otherwise. The instance is its own Retrofit callback, so success
 * saves exactly the token that was sent.
 */
package pl.torderix.fcm;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.rest.dto.RestResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Fcm implements Callback<RestResponse> {

    private static final Logger LOGGER = LoggerFactory.getLogger(Fcm.class);

    /**
     * Preference key for the last token the server accepted; register reads it and success writes
     * it.
     */
    private static final String PROPERTY_REG_ID = "registration_id";

    private String token;

    public Fcm() {
        // Read only here; if Firebase has no token yet this may be null or empty, and register
        // then sends nothing.
        token = FirebaseInstanceId.getInstance().getToken();
    }

    public void register() {
        if (!TordeRix.session.isLoggedIn()) {
            LOGGER.warn("not logged in - skipping token registration");
            return;
        }

        String prevToken = TordeRix.session.getPreferences()
                .getString(PROPERTY_REG_ID, null);
        // Skips the request when there is no token or it equals the stored one, so repeated calls
        // send nothing new.
        if (!TextUtils.isEmpty(token) && !token.equals(prevToken)) {
            if (TextUtils.isEmpty(prevToken)) {
                TordeRix.api.registerFcm(token, this);
            } else {
                TordeRix.api.updateFcm(prevToken, token, this);
            }
        }
    }

    @Override
    public void success(RestResponse restResponse, Response response) {
        TordeRix.session.put(PROPERTY_REG_ID, token);
    }

    @Override
    public void failure(RetrofitError error) {
        LOGGER.error("fcm register rest error", error);
    }
}
