/*
 * Shows the signed-in user's profile and first dog in an editable form, saves edits to the server,
 * uploads a new avatar and deletes the account. The Account object is the shared state: it comes
 * from getMyAccount or saved instance state, fillForm copies it into the bound views, and saveForm
 * copies the views back into it before sending it. The host must be a MainActivity, because that
 * activity is used for request callbacks, dialogs, logout and refreshing account data. Picking a
 * photo goes through startActivityForResult, and onActivityResult passes the chosen Uri to
 * uploadAvatar.
 */
package pl.torderix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.crash.FirebaseCrash;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.component.DatePickerView;
import pl.torderix.component.LocationView;
import pl.torderix.component.YearPickerView;
import pl.torderix.rest.RestCallback;
import pl.torderix.rest.dto.Account;
import pl.torderix.rest.dto.Dog;
import pl.torderix.rest.dto.RestResponse;
import pl.torderix.rest.dto.UploadedFile;
import pl.torderix.rest.enums.Gender;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class EditProfileFragment extends Fragment implements Callback<Account> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EditProfileFragment.class);

    /**
     * Request code for the image chooser; onActivityResult uploads only results that carry it.
     */
    public static final int SELECT_PHOTO = 100;

    /**
     * Null until the server replies or saved state restores it; fillForm and saveForm read and
     * write its fields directly.
     */
    private Account account;

    /**
     * Set only when the host is a MainActivity; otherwise it stays null.
     */
    private MainActivity activity;

    /**
     * These view fields are assigned by ButterKnife.bind in onCreateView and set back to null by
     * the binding's unbind.
     */
    @BindView(R.id.accountImage)
    ImageView imageView;

    @BindView(R.id.nick)
    EditText nickEditText;

    @BindView(R.id.email)
    EditText emailEditText;

    @BindView(R.id.firstname)
    EditText firstNameEditText;

    @BindView(R.id.lastname)
    EditText lastNameEditText;

    @BindView(R.id.phoneNumber)
    EditText phoneNumberEditText;

    @BindView(R.id.userGenderFemale)
    RadioButton userGenderFemaleRadio;

    @BindView(R.id.userGenderMale)
    RadioButton userGenderMaleRadio;

    @BindView(R.id.locationSpinners)
    LocationView locationView;

    @BindView(R.id.userBirthday)
    DatePickerView userBirthdayPicker;

    @BindView(R.id.dogGenderFemale)
    RadioButton dogGenderFemaleRadio;

    @BindView(R.id.dogGenderMale)
    RadioButton dogGenderMaleRadio;

    @BindView(R.id.food)
    EditText foodEditText;

    @BindView(R.id.vet)
    EditText vetEditText;

    @BindView(R.id.breed)
    EditText breedEditText;

    @BindView(R.id.dogBirthYear)
    YearPickerView dogBirthYearPicker;

    @BindView(R.id.about)
    EditText aboutEditText;

    @BindView(R.id.favouriteWalkSpots)
    EditText favouriteSpotsEditText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A restored account skips the server request below, and fills the new view at once.
        if (savedInstanceState != null) {
            account = (Account) savedInstanceState.getSerializable("account");
        }

        // With no account yet, the form stays hidden during the request so empty fields are not
        // shown; success makes it visible again.
        if (account == null) {
            if (getView() != null) {
                getView().setVisibility(View.GONE);
            }
            // The fragment itself is the Callback<Account>, so the reply arrives in success or
            // failure below.
            TordeRix.api.getMyAccount(RestCallback.with(activity, this));
        } else {
            fillForm();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onActivityCreated reads back, which lets a recreated fragment
        // skip the server request.
        outState.putSerializable("account", account);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile_form, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void success(Account account, Response response) {
        // The account is stored before fillForm, because fillForm reads it from this field, not
        // from the parameter.
        this.account = account;
        fillForm();
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // Only logged; after a failed load the form stays hidden.
        LOGGER.error("edit profile rest error", error);
    }

    @OnClick(R.id.changePhoto)
    public void changePhoto() {
        // Asks any app that can supply an image of any type; the pick returns to onActivityResult
        // under SELECT_PHOTO.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources()
                .getString(R.string.choose_image)), SELECT_PHOTO);
    }

    @OnClick(R.id.deleteAccount)
    public void deleteAccount() {
        // Status "ok" means the account was deleted and logs the user out; any other status shows
        // the server's message as a toast.
        final Callback<RestResponse> callback = new Callback<RestResponse>() {
            @Override
            public void success(RestResponse restResponse, Response response) {
                if ("ok".equals(restResponse.status)) {
                    activity.logOut();
                } else {
                    Toast.makeText(activity, restResponse.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        };

        // The delete request is sent only from the positive button; cancelling or dismissing the
        // dialog sends nothing.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(getResources().getString(R.string.attention));
        alert.setMessage(getResources().getString(R.string.confirm_account_delete));
        alert.setPositiveButton(getResources().getString(R.string.delete_account),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        TordeRix.api.deleteMyAccount(RestCallback.with(activity, callback));
                    }
                });

        alert.setCancelable(true);
        alert.setNegativeButton(getResources().getString(R.string.cancel), null);

        alert.show();
    }

    private void fillForm() {
        // The avatar is loaded only when a URL is present, and Picasso crops it to an oval.
        if (!TextUtils.isEmpty(account.imageUrl)) {
            Picasso.with(imageView.getContext())
                    .load(account.imageUrl)
                    .transform(new RoundedTransformationBuilder().oval(true).build())
                    .into(imageView);
        }
        nickEditText.setText(account.login);
        emailEditText.setText(account.email);
        firstNameEditText.setText(account.firstName);
        lastNameEditText.setText(account.lastName);
        phoneNumberEditText.setText(account.phoneNumber);
        userBirthdayPicker.setDate(account.birthday);
        locationView.setCountry(account.country);
        locationView.setCity(account.city);
        // A gender that is neither FEMALE nor MALE, null included, leaves both radio buttons
        // unchanged.
        if (Gender.FEMALE.equals(account.gender)) {
            userGenderFemaleRadio.setChecked(true);
        } else if (Gender.MALE.equals(account.gender)) {
            userGenderMaleRadio.setChecked(true);
        }

        // Only the first dog is shown and edited; any further dogs in the list stay as they are.
        if (account.dogs != null && !account.dogs.isEmpty()) {
            Dog dog = account.dogs.get(0);
            if (Gender.FEMALE.equals(dog.gender)) {
                dogGenderFemaleRadio.setChecked(true);
            } else if (Gender.MALE.equals(dog.gender)) {
                dogGenderMaleRadio.setChecked(true);
            }
            breedEditText.setText(dog.breed);
            dogBirthYearPicker.setYear(dog.birthYear);
            foodEditText.setText(dog.food);
            vetEditText.setText(dog.vet);
        }

        aboutEditText.setText(account.about);
        favouriteSpotsEditText.setText(account.favouriteWalkSpot);
    }

    @OnClick(R.id.saveBtn)
    public void saveForm() {

        // Writes into the shared account in place, so the edited values stay in it even when the
        // server rejects the save.
        account.login = nickEditText.getText().toString();
        account.email = emailEditText.getText().toString();
        account.firstName = firstNameEditText.getText().toString();
        account.lastName = lastNameEditText.getText().toString();
        account.phoneNumber = phoneNumberEditText.getText().toString();

        // With neither radio button checked, the previous gender is kept.
        if (userGenderFemaleRadio.isChecked()) {
            account.gender = Gender.FEMALE;
        } else if (userGenderMaleRadio.isChecked()) {
            account.gender = Gender.MALE;
        }
        account.birthday = userBirthdayPicker.getDate();

        // Makes sure a first dog exists for the dog fields; for example a null list becomes a list
        // holding one new Dog.
        if (account.dogs == null) {
            account.dogs = new ArrayList<>();
        }

        if (account.dogs.isEmpty()) {
            account.dogs.add(new Dog());
        }

        Dog dog = account.dogs.get(0);
        if (dogGenderFemaleRadio.isChecked()) {
            dog.gender = Gender.FEMALE;
        } else if (dogGenderMaleRadio.isChecked()) {
            dog.gender = Gender.MALE;
        }
        dog.birthYear = dogBirthYearPicker.getYear();
        dog.food = foodEditText.getText().toString();
        dog.vet = vetEditText.getText().toString();
        dog.breed = breedEditText.getText().toString();

        account.about = aboutEditText.getText().toString();
        account.favouriteWalkSpot = favouriteSpotsEditText.getText().toString();

        account.country = locationView.getCountry();
        account.city = locationView.getCity();

        // The whole account is sent, including every dog in its list.
        TordeRix.api.updateMyAccount(account, RestCallback.with(activity, new Callback<RestResponse>() {
            @Override
            public void success(RestResponse restResponse, Response response) {
                // Earlier errors are cleared first, so only the current reply's error is shown.
                emailEditText.setError(null);
                nickEditText.setError(null);

                if ("ok".equals(restResponse.status)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(getResources().getString(R.string.changes_saved))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                    // After a successful save the activity reloads account data from the server.
                    activity.fetchFreshAccountData();
                } else {
                    // Email statuses mark the email field and login statuses mark the nick field;
                    // any other status is not shown.
                    switch (restResponse.status) {
                        case "email-invalid":
                        case "email-taken":
                            emailEditText.setError(restResponse.getLocalizedMessage(getContext()));
                            break;
                        case "login-invalid":
                        case "login-taken":
                            nickEditText.setError(restResponse.getLocalizedMessage(getContext()));
                            break;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        }));

    }

    /**
     * Copies the picked content into a temporary file in the cache directory, because TypedFile
     * takes a File, then uploads it as multipart form data. Both callbacks delete the temporary
     * file once the request ends.
     */
    public void uploadAvatar(Uri selectedImage) {
        try {
            InputStream in = activity.getContentResolver().openInputStream(selectedImage);
            final File outputFile = File.createTempFile("avatar", "tmp", activity.getCacheDir());
            OutputStream out = new FileOutputStream(outputFile);
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();

            TypedFile avatarFile = new TypedFile("multipart/form-data", outputFile);
            TordeRix.api.uploadAvatar(avatarFile, RestCallback.with(activity, new Callback<UploadedFile>() {
                @Override
                public void success(UploadedFile uploadedFile, Response response) {
                    // An empty error field means the upload worked: the new URL is shown at once
                    // and account data is reloaded.
                    if (TextUtils.isEmpty(uploadedFile.error)) {
                        Picasso.with(imageView.getContext())
                                .load(uploadedFile.url)
                                .transform(new RoundedTransformationBuilder().oval(true).build())
                                .into(imageView);
                        activity.fetchFreshAccountData();
                    }
                    outputFile.delete();
                }

                @Override
                public void failure(RetrofitError error) {
                    outputFile.delete();
                }
            }));
        } catch (IOException ex) {
            LOGGER.warn("avatar upload ioexception", ex);
        } catch (Exception ex) {
            LOGGER.error("avatar upload exception", ex);
            FirebaseCrash.report(ex);
            Toast.makeText(activity, R.string.avatar_upload_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SELECT_PHOTO:
                // Requires RESULT_OK and a Uri; a cancelled chooser brings no data and is ignored.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    Uri selectedImage = data.getData();
                    uploadAvatar(selectedImage);
                }

        }
    }
}
