/*
 * Keeps the user's login state, access token, a Gson-serialized login response and
 * location-tracker state in one private SharedPreferences file. Each call to with builds a fresh
 * instance on the application context, so instances share data only through that file. create, put
 * and putLoginResponse write synchronously with commit, while the tracker setters use apply.
 * destroy wipes every key, tracker state included, and then logs out of Facebook.
 */
package pl.torderix.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.EnumSet;
import java.util.Set;

import pl.torderix.rest.RestClient;
import pl.torderix.rest.dto.LoginResponse;
import pl.torderix.service.LocationService;

public class SessionManager {

    public static final String KEY_TRACKER_CHECK_IN = "trackerCheckIn";

    // Shared Preferences
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;

    private static final String PREF_NAME = "TorderixSessionPrefs", IS_LOGIN = "IsLoggedIn", KEY_ACCESS_TOKEN = "accessToken", KEY_LOGIN_RESPONSE = "loginResponse"
            , KEY_LOCATION_SERVICE_MODES = "keyLocationServiceModes", KEY_LOCATION_SERVICE_WALK_ID = "keyLocationServiceWalkId";

    /**
     * Session manager for user login session
     * Use getPreferences to get access to shared preferences
     * Use create to start user login session
     * Use put to store other data
     */
    @SuppressLint("CommitPrefEdits")
    private SessionManager(Context context) {
        // The application context is kept so an instance held past an activity does not keep that
        // activity alive.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // One editor is reused by create, put, destroy and putLocationModes, so a commit or apply
        // on it also writes any edits still pending on it.
        editor = preferences.edit();
    }

    public static SessionManager with(Context context) {
        return new SessionManager(context);
    }

    /**
     * Create login session
     */
    public void create(String token) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_ACCESS_TOKEN, token);
        editor.commit();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void put(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Clear session details and logs out of facebook
     */
    public void destroy() {
        editor.clear();
        editor.commit();
        // Log out fb after clearing core data
        facebookLogout();
    }


    /**
     * Get stored session data
     */
    public boolean isLoggedIn() {
        // Both the flag and a non-empty token are required; the empty default keeps isEmpty from
        // running on null when no token is stored.
        return preferences.getBoolean(IS_LOGIN, false) && !preferences.getString(KEY_ACCESS_TOKEN, "").isEmpty();
    }

    public String getAccessToken() {
        return preferences.getString(KEY_ACCESS_TOKEN, null);
    }

    public LoginResponse getLoginResponse() {
        String loginDeserialized = preferences.getString(KEY_LOGIN_RESPONSE, null);
        // With nothing stored the string is null and Gson returns null, so callers get null until
        // putLoginResponse has run.
        return new Gson().fromJson(loginDeserialized, LoginResponse.class);
    }

    public void putLoginResponse(LoginResponse loginResponse) {
        String loginSerialized = new Gson().toJson(loginResponse);
        put(KEY_LOGIN_RESPONSE, loginSerialized);
    }

    public void facebookLogout() {
        // The SDK is initialized here, before LoginManager is used.
        FacebookSdk.sdkInitialize(context);
        LoginManager.getInstance().logOut();
    }

    public void putLocationModes(Set<LocationService.Mode> modes) {
        editor.putString(KEY_LOCATION_SERVICE_MODES, RestClient.GSON.toJson(modes)).apply();
    }

    public Set<LocationService.Mode> getLocationModes() {
        String locationModesJson = preferences.getString(KEY_LOCATION_SERVICE_MODES, "[]");
        // Gson is asked for an EnumSet; with no stored value the "[]" default yields an empty set,
        // not null.
        Type locationModesType = new TypeToken<EnumSet<LocationService.Mode>>() {}.getType();
        return RestClient.GSON.fromJson(locationModesJson, locationModesType);
    }

    public void putWalkId(String walkId) {
        preferences.edit().putString(KEY_LOCATION_SERVICE_WALK_ID, walkId).apply();
    }

    public String getWalkId() {
        return preferences.getString(KEY_LOCATION_SERVICE_WALK_ID, null);
    }

    public void clearTrackerState() {
        // Only the two tracker keys are removed; login data stays, unlike destroy.
        preferences.edit().remove(KEY_LOCATION_SERVICE_MODES).remove(KEY_LOCATION_SERVICE_WALK_ID).apply();
    }

}
