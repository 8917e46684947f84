/*
 * Shows account settings as three radio groups. The privacy and sound choices are loaded from the
 * server, and the tracker check-in choice comes from local session preferences. onCreateView hides
 * the whole view and requests the settings, and when they arrive setUp reveals the view and checks
 * the matching buttons. Each later privacy or sound click updates the shared settings object and
 * sends it back with setMySettings. The tracker choice is only saved to SharedPreferences.
 */
package pl.torderix.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.rest.RestCallback;
import pl.torderix.rest.dto.RestResponse;
import pl.torderix.rest.dto.Settings;
import pl.torderix.rest.enums.PrivacySetting;
import pl.torderix.session.SessionManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsFragment extends Fragment {

    private MainActivity activity;
    /**
     * This starts as an empty Settings and is replaced by the server copy on load. The click
     * handlers change and resend this one object, so each update carries all current values.
     */
    private Settings settings = new Settings();

    @BindView(R.id.radioVisibility)
    RadioGroup visibilityRadioGroup;

    @BindView(R.id.radioSounds)
    RadioGroup soundsRadioGroup;

    @BindView(R.id.radioTrackerCheckIn)
    RadioGroup trackerCheckInGroup;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        ButterKnife.bind(this, view);

        // The view is hidden until the server answers, so options still showing defaults instead
        // of saved values cannot be clicked.
        view.setVisibility(View.GONE);

        Callback<Settings> callback = new Callback<Settings>() {
            @Override
            public void success(Settings loadedSettings, Response response) {
                // The loaded object replaces the default one before setUp reads it, so later
                // updates start from the server's values.
                settings = loadedSettings;
                setUp();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        };

        TordeRix.api.getMySettings(RestCallback.with(activity, callback));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }


    /**
     * Copies the loaded values into the radio groups. RadioGroup.check changes only the checked
     * state and does not run the click handlers, so filling the form sends nothing back.
     */
    private void setUp() {
        // getView is null when the response arrives after the view was destroyed, and in that case
        // the visibility change is skipped.
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }

        // Any privacy other than ALL, including null, is shown as visible to friends.
        if (PrivacySetting.ALL.equals(settings.privacy)) {
            visibilityRadioGroup.check(R.id.radioVisibileForAll);
        } else {
            visibilityRadioGroup.check(R.id.radioVisibleForFriends);
        }

        if (settings.notificationsSoundEnabled) {
            soundsRadioGroup.check(R.id.radioSoundsOn);
        } else {
            soundsRadioGroup.check(R.id.radioSoundsOff);
        }

        // The tracker choice is read from local preferences with true as the default, so a device
        // that never saved it shows On.
        if (TordeRix.session.getPreferences().getBoolean(SessionManager.KEY_TRACKER_CHECK_IN, true)) {
            trackerCheckInGroup.check(R.id.radioTrackerCheckInOn);
        } else {
            trackerCheckInGroup.check(R.id.radioTrackerCheckInOff);
        }
    }

    @OnClick({R.id.radioVisibileForAll, R.id.radioVisibleForFriends})
    public void privacyChanged() {
        PrivacySetting privacy = PrivacySetting.FRIENDS;
        // The group's checked id is read rather than the clicked button, and any id other than
        // radioVisibileForAll yields FRIENDS.
        if (R.id.radioVisibileForAll == visibilityRadioGroup.getCheckedRadioButtonId()) {
            privacy = PrivacySetting.ALL;
        }

        settings.privacy = privacy;
        updateSettings();
    }

    @OnClick({R.id.radioSoundsOn, R.id.radioSoundsOff})
    public void soundChanged() {
        // Sounds count as enabled only when the On button is the checked one, and any other state
        // sends false.
        settings.notificationsSoundEnabled = soundsRadioGroup.getCheckedRadioButtonId() == R.id.radioSoundsOn;
        updateSettings();
    }

    @OnClick({R.id.radioTrackerCheckInOn, R.id.radioTrackerCheckInOff})
    public void trackerCheckInChanged() {
        // This option is stored only on the device, using apply, which writes asynchronously, and
        // it is never part of the server settings.
        SharedPreferences.Editor editor = TordeRix.session.getPreferences().edit();
        editor.putBoolean(SessionManager.KEY_TRACKER_CHECK_IN, trackerCheckInGroup.getCheckedRadioButtonId() == R.id.radioTrackerCheckInOn);
        editor.apply();
    }

    private void updateSettings() {
        // Sends the whole settings object with RestResponse as the expected type, and no result
        // handling happens here.
        TordeRix.api.setMySettings(settings, RestCallback.with(activity, RestResponse.class));
    }
}
