/*
 * Shows a form for searching other users and turns its inputs into a UserSearch that is passed to
 * the hosting MainActivity. onCreateView inflates the layout and binds the annotated views, and
 * onAttach keeps the host activity. search is wired to the search button and reads every field. It
 * leaves the ages unassigned when their text is not a number and the genders unassigned when no
 * option is chosen. It then hands the result to showSearchResultsFragment.
 */
package pl.torderix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.component.LocationView;
import pl.torderix.rest.dto.UserSearch;
import pl.torderix.rest.enums.Gender;
import pl.torderix.utils.KeyboardUtils;

public class SearchFormFragment extends Fragment {
    private static final Logger LOGGER = LoggerFactory.getLogger(SearchFormFragment.class);
    /**
     * This is set only when the host is a MainActivity, and search uses it both to hide the
     * keyboard and to show the results.
     */
    private MainActivity activity;

    @BindView(R.id.locationSpinners)
    LocationView locationView;

    @BindView(R.id.nick)
    EditText nick;

    @BindView(R.id.email)
    EditText email;

    @BindView(R.id.userGenderRadio)
    RadioGroup userGenderRadio;

    @BindView(R.id.user_age)
    EditText userAge;

    @BindView(R.id.dog_age)
    EditText dogAge;

    @BindView(R.id.breed)
    EditText breed;

    @BindView(R.id.dogGenderRadio)
    RadioGroup dogGenderRadio;

    public SearchFormFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_friends_search_form, container, false);
        // Binding fills the @BindView fields from the inflated layout, and they are null until
        // this runs.
        ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    @OnClick(R.id.searchBtn)
    public void search(View view) {
        // The keyboard is hidden first, so it does not stay open over the results that follow.
        KeyboardUtils.hideSoftKeyboard(activity);

        UserSearch searchParams = new UserSearch();
        searchParams.nick = nick.getText().toString();
        searchParams.email = email.getText().toString();

        // getCheckedRadioButtonId returns -1 when nothing is checked, so no case matches and
        // userGender keeps whatever value UserSearch starts with.
        switch (userGenderRadio.getCheckedRadioButtonId()) {
            case R.id.userGenderFemale:
                searchParams.userGender = Gender.FEMALE;
                break;
            case R.id.userGenderMale:
                searchParams.userGender = Gender.MALE;
                break;
        }

        // An empty or non-numeric entry, such as "" or "5y", makes parseInt throw. The error is
        // logged, userAge is not assigned, and the search still goes on.
        try {
            String userAgeString = userAge.getText().toString();
            searchParams.userAge = Integer.parseInt(userAgeString);

        } catch (NumberFormatException ex) {
            LOGGER.error("wrong user age format", ex);
        }

        try {
            String dogAgeString = dogAge.getText().toString();
            searchParams.dogAge = Integer.parseInt(dogAgeString);

        } catch (NumberFormatException ex) {
            LOGGER.error("wrong dog age format", ex);
        }

        searchParams.breed = breed.getText().toString();

        // Dog gender follows the same rule as user gender: with no option chosen, dogGender is not
        // assigned.
        switch (dogGenderRadio.getCheckedRadioButtonId()) {
            case R.id.dogGenderFemale:
                searchParams.dogGender = Gender.FEMALE;
                break;
            case R.id.dogGenderMale:
                searchParams.dogGender = Gender.MALE;
                break;
        }

        // Country and city come from the LocationView spinners rather than from text fields.
        searchParams.country = locationView.getCountry();
        searchParams.city = locationView.getCity();

        // The parameters are serialized with Gson only to log them, and the object passed on is
        // unchanged.
        LOGGER.info("search parameters = {}", new Gson().toJson(searchParams));

        // The filled object goes to the activity, which takes over showing the results; the form
        // does nothing more after this.
        activity.showSearchResultsFragment(searchParams);
    }
}
