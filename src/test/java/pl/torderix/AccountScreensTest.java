/*
 * Robolectric UI tests for the InfoDog, health card, settings and edit-profile screens. Each test
 * logs anna in through open, drives one screen with clicks, text and dialogs, then polls
 * Backend.state() with await until the server side shows the change. The backend is started and
 * reseeded before each test by AppTestCase, which also supplies login, click and image waiting.
 * Direct writes to backend state are done while holding the Backend.state() monitor, the same lock
 * anna() takes.
 */
package pl.torderix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;
import pl.torderix.activity.LoginActivity;
import pl.torderix.activity.MainActivity;
import pl.torderix.component.DatePickerView;
import pl.torderix.component.LocationView;
import pl.torderix.component.ReminderView;
import pl.torderix.component.YearPickerView;
import pl.torderix.fragment.EditProfileFragment;
import pl.torderix.fragment.ProfileFragment;
import pl.torderix.rest.dto.MapPoint;
import pl.torderix.service.LocationService;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** InfoDog, health card, edit profile and settings. */
public class AccountScreensTest extends AppTestCase {

    /**
     * Set by open and reused for dialogs, shadows and newly built views.
     */
    private MainActivity activity;

    /** Logs anna in and opens a screen from the drawer or the toolbar menu. */
    private View open(int item) {
        // The session is stored before MainActivity is built, so the activity starts with anna's
        // token already in place.
        login("anna", "secret1");
        activity = startMain();
        // Settings is reached through showSettings rather than the drawer, so its menu id is
        // handled apart from the drawer items.
        if (item == R.id.action_settings) {
            activity.showSettings();
        } else {
            activity.selectItem(item);
        }
        // Waits until the fragment's view exists and is visible, so child lookups don't run
        // against a view still being created.
        await(() -> activity.getCurrentFragment().getView() != null
                && activity.getCurrentFragment().getView().getVisibility() == View.VISIBLE);
        return activity.getCurrentFragment().getView();
    }

    /**
     * Reads account 1, the one these tests treat as anna's; it becomes null once the account is
     * deleted.
     */
    private static State.Acc anna() {
        synchronized (Backend.state()) {
            return Backend.state().accounts.get(1L);
        }
    }

    private static EditText field(View form, int id) {
        return form.findViewById(id);
    }

    /**
     * Formats only the calendar day, so a stored date is compared without its time part, e.g.
     * "2027-01-20".
     */
    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    @Test
    public void infoDogCountsCharsLeftSavesAndShowsInMapPointInfo() {
        View view = open(R.id.infodog);
        EditText text = view.findViewById(R.id.messageText);
        // The text box is prefilled with the InfoDog text the server holds.
        assertEquals(anna().infoDog, text.getText().toString());

        text.setText("Rex likes long walks");
        // The counter follows the text length: "Rex likes long walks" has 20 characters, and 230
        // left means a limit of 250.
        assertEquals("230 characters left", ((TextView) view.findViewById(R.id.messageHeader)).getText().toString());
        click(view.findViewById(R.id.sendButton));
        await(() -> "Rex likes long walks".equals(anna().infoDog));
        await(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        // A check-in is set directly on the backend so that the map-points query returns an entry
        // for account 1 to inspect.
        synchronized (Backend.state()) {
            anna().checkIn = new State.CheckIn();
        }
        AtomicReference<List<MapPoint>> points = new AtomicReference<>();
        // The callback runs on the main looper that await idles; failure rethrows, so a backend
        // error fails the test at that point.
        TordeRix.api.getMapPoints(new Callback<List<MapPoint>>() {
            public void success(List<MapPoint> mapPoints, Response response) {
                points.set(mapPoints);
            }

            public void failure(RetrofitError error) {
                throw error;
            }
        });
        await(() -> points.get() != null);
        assertTrue(points.get().stream().anyMatch(p -> p.id == 1L && "Rex likes long walks".equals(p.info)));
    }

    @Test
    public void healthCardShowsRemindersAndPickedDateSavesAll() {
        View view = open(R.id.healthCard);
        LinearLayout reminders = view.findViewById(R.id.reminders);
        await(() -> reminders.getChildCount() == 3);
        ReminderView rabies = view.findViewById(R.id.rabiesReminder);
        ReminderView deworming = view.findViewById(R.id.deworminReminder);
        TextView rabiesDate = rabies.findViewById(R.id.date);
        // Rabies and deticking have no date in the seed, while deworming has one, shown in the
        // default medium date format.
        assertEquals("not set", rabiesDate.getText().toString());
        assertEquals("not set", ((TextView) view.findViewById(R.id.detickingReminder).findViewById(R.id.date)).getText().toString());
        assertEquals(DateFormat.getDateInstance().format(anna().reminders.dewormingDate),
                ((TextView) deworming.findViewById(R.id.date)).getText().toString());

        click(rabies.findViewById(R.id.button));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at zero, so JANUARY here becomes the "2027-01-20" checked below.
        dialog.updateDate(2027, Calendar.JANUARY, 20);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        await(() -> anna().reminders.rabiesVaccinationDate != null);
        assertEquals("2027-01-20", day(anna().reminders.rabiesVaccinationDate));
        // The deworming date stored after the save still equals the one the view shows, so the
        // other reminders go with the save unchanged.
        assertEquals(deworming.getDate(), anna().reminders.dewormingDate);
        assertEquals(DateFormat.getDateInstance().format(anna().reminders.rabiesVaccinationDate), rabiesDate.getText().toString());

        // the picked date outlives a state save
        SparseArray<Parcelable> state = new SparseArray<>();
        // The view's state is kept in a SparseArray keyed by view id.
        rabies.saveHierarchyState(state);
        ReminderView restored = new ReminderView(activity);
        // Needs the same id as the saved view, or restoreHierarchyState finds no entry for it.
        restored.setId(R.id.rabiesReminder);
        restored.restoreHierarchyState(state);
        assertEquals(rabies.getDate(), restored.getDate());
    }

    @Test
    public void settingsLoadAndSavePrivacyAndSoundsOnServer() {
        // These server values are the ones the screen must show as checked when it loads.
        synchronized (Backend.state()) {
            anna().settings.privacy = "FRIENDS";
            anna().settings.notificationsSoundEnabled = false;
        }
        View view = open(R.id.action_settings);
        assertTrue(((RadioButton) view.findViewById(R.id.radioVisibleForFriends)).isChecked());
        assertTrue(((RadioButton) view.findViewById(R.id.radioSoundsOff)).isChecked());

        // Each radio click saves at once with no save button.
        click(view.findViewById(R.id.radioVisibileForAll));
        await(() -> "ALL".equals(anna().settings.privacy));
        click(view.findViewById(R.id.radioSoundsOn));
        // Privacy is checked again so that saving the sound setting is shown not to overwrite it.
        await(() -> "ALL".equals(anna().settings.privacy) && anna().settings.notificationsSoundEnabled);
    }

    @Test
    public void trackerCheckInStaysLocalAndLocationServiceFollowsIt() {
        View view = open(R.id.action_settings);
        // Tracker check-in starts switched on.
        assertTrue(((RadioButton) view.findViewById(R.id.radioTrackerCheckInOn)).isChecked());

        click(view.findViewById(R.id.radioTrackerCheckInOff));
        // The setting is kept only in local preferences under "trackerCheckIn", read here with
        // true as the fallback.
        assertFalse(TordeRix.session.getPreferences().getBoolean("trackerCheckIn", true));
        Intent start = new Intent(activity, LocationService.class).setAction(LocationService.Mode.ROUTE_TRACKING.name());
        // With the preference off, a route-tracking start tracks the route but does not check in.
        LocationService service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1).get();
        assertTrue(service.isRouteTracking());
        assertFalse(service.isCheckedIn());
    }

    @Test
    public void formFillsFromAccountAndSaveSendsIt() {
        // Set before open so the form loads a picture URL that the backend serves.
        anna().account.imageUrl = Backend.BASE_URL + "/avatars/101";
        View form = open(R.id.editProfile);
        DatePickerView birthday = form.findViewById(R.id.userBirthday);
        YearPickerView birthYear = form.findViewById(R.id.dogBirthYear);
        assertEquals("anna", field(form, R.id.nick).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.userGenderFemale)).isChecked());
        assertTrue(((RadioButton) form.findViewById(R.id.dogGenderMale)).isChecked());
        assertEquals(anna().account.birthday, birthday.getDate());
        // The dog's birth year from the seed.
        assertEquals(Integer.valueOf(2019), birthYear.getYear());
        assertEquals("Beagle", field(form, R.id.breed).getText().toString());
        assertEquals("Warszawa", field(form, R.id.city).getText().toString());

        // back from a screen above it, the new view fills from the kept account, its picture too
        activity.showProfileFragment(1L);
        await(() -> activity.getCurrentFragment() instanceof ProfileFragment);
        activity.onBackPressed();
        await(() -> activity.getCurrentFragment() instanceof EditProfileFragment && activity.getCurrentFragment().getView() != null);
        form = activity.getCurrentFragment().getView();
        birthday = form.findViewById(R.id.userBirthday);
        birthYear = form.findViewById(R.id.dogBirthYear);
        View picture = form.findViewById(R.id.accountImage);
        // The picture is loaded again into the new view; awaitImage moves the clock on for
        // Picasso's batching.
        awaitImage(() -> picture);

        click(birthday);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // June is month 5 counted from zero, which is saved as "1991-06-03".
        dialog.updateDate(1991, Calendar.JUNE, 3);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ((Spinner) birthYear.findViewById(R.id.spinner)).setSelection(2020 - 1979);
        click(form.findViewById(R.id.dogGenderFemale));
        field(form, R.id.city).setText("Gdansk");
        field(form, R.id.country).setText("Polska");
        click(form.findViewById(R.id.saveBtn));

        await(() -> "Gdansk".equals(anna().account.city));
        State.Account saved = anna().account;
        assertEquals("Polska", saved.country);
        assertEquals("1991-06-03", day(saved.birthday));
        assertEquals(Integer.valueOf(2020), saved.dogs.get(0).birthYear);
        assertEquals("FEMALE", saved.dogs.get(0).gender);
        // A successful save is shown in an AlertDialog whose message is the changes_saved string.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.changes_saved), message.getText().toString());

        // a city typed after the save outlives a state save and a reattach of the form
        field(form, R.id.city).setText("Sopot");
        SparseArray<Parcelable> state = new SparseArray<>();
        ViewGroup container = (ViewGroup) form.getParent();
        form.saveHierarchyState(state);
        container.removeView(form);
        form.restoreHierarchyState(state);
        container.addView(form);
        assertEquals("Sopot", field(form, R.id.city).getText().toString());
        assertEquals("", new LocationView(activity).getCity());
    }

    @Test
    public void serverErrorsGoToEmailOrNickField() {
        View form = open(R.id.editProfile);
        EditText email = field(form, R.id.email);
        EditText nick = field(form, R.id.nick);
        // The server rejects this address as taken by another account, and the error must be set
        // on the email field only.
        email.setText("bartek@example.com");
        click(form.findViewById(R.id.saveBtn));
        await(() -> email.getError() != null);
        assertEquals(activity.getString(R.string.error_email_taken), email.getError().toString());
        assertNull(nick.getError());

        // Going back to anna's own address and sending a one-character nick moves the error from
        // email to nick, so each save replaces the previous field errors.
        email.setText("anna@example.com");
        nick.setText("x");
        click(form.findViewById(R.id.saveBtn));
        await(() -> nick.getError() != null);
        assertEquals(activity.getString(R.string.error_login_invalid), nick.getError().toString());
        assertNull(email.getError());
    }

    @Test
    public void firstDogIsEditedAndYearPlaceholderSavesNoYear() {
        // A second dog is added so the test can show that only dogs.get(0) is bound to the form
        // and that the second dog survives the save.
        synchronized (Backend.state()) {
            State.Dog second = new State.Dog();
            second.breed = "Poodle";
            anna().account.dogs.add(second);
        }
        View form = open(R.id.editProfile);
        Spinner years = form.findViewById(R.id.dogBirthYear).findViewById(R.id.spinner);
        // The no-year placeholder sits at position 0, then the years run from 1980 to the current
        // year, which is the last item.
        assertEquals("1980", years.getItemAtPosition(1));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), years.getItemAtPosition(years.getCount() - 1));
        assertEquals("Beagle", field(form, R.id.breed).getText().toString());

        // Choosing the placeholder saves a null birth year; a freshly built YearPickerView also
        // reports null.
        years.setSelection(0);
        field(form, R.id.breed).setText("Beagle mix");
        click(form.findViewById(R.id.saveBtn));
        await(() -> "Beagle mix".equals(anna().account.dogs.get(0).breed));
        assertNull(anna().account.dogs.get(0).birthYear);
        assertEquals("Poodle", anna().account.dogs.get(1).breed);
        assertNull(new YearPickerView(activity).getYear());
    }

    @Test
    public void changePhotoUploadsPickedImageAndShowsIt() {
        View form = open(R.id.editProfile);
        ImageView image = form.findViewById(R.id.accountImage);
        // There is no bitmap before the upload, so the awaitImage at the end shows that the picked
        // image was loaded.
        assertFalse(image.getDrawable() instanceof BitmapDrawable);
        byte[] png;
        synchronized (Backend.state()) {
            // The seeded avatar 101's bytes are used as a valid image for the picked media URI.
            png = Backend.state().avatars.get(101L).bytes;
        }
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver returns these bytes when the app opens the picked URI.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));

        click(form.findViewById(R.id.changePhoto));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the started chooser with RESULT_OK and the picked URI, as a gallery app would.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        await(() -> anna().account.imageUrl != null);
        String url = anna().account.imageUrl;
        synchronized (Backend.state()) {
            // The regex strips everything up to the last slash, so a URL ending ".../avatars/102"
            // gives id 102, and that avatar must hold the uploaded bytes.
            assertArrayEquals(png, Backend.state().avatars.get(Long.valueOf(url.replaceAll(".*/", ""))).bytes);
        }
        // The stored login response in the local session must pick up the new URL too.
        await(() -> url.equals(TordeRix.session.getLoginResponse().imageUrl));
        awaitImage(() -> image);
    }

    @Test
    public void deleteAccountAsksDeletesAndLogsOut() {
        View form = open(R.id.editProfile);
        click(form.findViewById(R.id.deleteAccount));
        // Confirms the deletion in the question dialog.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // After the deletion the activity finishes, account 1 is gone from the backend, the
        // session is logged out and LoginActivity is the next started activity.
        await(activity::isFinishing);
        assertNull(anna());
        assertFalse(TordeRix.session.isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
