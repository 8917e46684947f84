/*
 * Labeled spinner for choosing a year. The adapter lists a placeholder string at position 0, then
 * every year from 1980 through the current calendar year as strings. A nullable Integer holds the
 * chosen year: setYear moves the selection to the matching string, and getYear parses the selected
 * entry or returns null while the placeholder is selected. On instance-state save and restore the
 * year travels in SavedState, and onAttachedToWindow reapplies it to the spinner.
 */
package pl.torderix.component;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import pl.torderix.R;

public class YearPickerView extends LinearLayout {

    @BindView(R.id.spinner)
    Spinner dogBirthYearSpinner;

    @BindView(R.id.spinnerLabel)
    TextView dogBirthYearSpinnerLabel;

    private ArrayAdapter<String> dogBirthYearAdapter;

    private Integer year;

    public YearPickerView(Context context)
    {
        this(context, null);
    }

    public YearPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_labeled_spinner, this, true);
        // With no parent yet, getRootView() is this view, so the spinner and label bound are the
        // ones just inflated.
        ButterKnife.bind(this, getRootView());
        dogBirthYearSpinnerLabel.setText(R.string.birth_year);
        dogBirthYearAdapter = generateDogAgeDataAdapter();
        dogBirthYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dogBirthYearSpinner.setAdapter(dogBirthYearAdapter);
        if (year != null) {
            dogBirthYearSpinner.setSelection(dogBirthYearAdapter.getPosition(String.valueOf(year)));
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        SavedState savedState = new SavedState(p);
        // Saves the year field as last set by setYear or read by getYear.
        savedState.savedYear = year;

        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        }
        else {
            SavedState savedState = (SavedState) state;
            year = savedState.savedYear;
            super.onRestoreInstanceState(savedState.getSuperState());
        }
    }

    /**
     * Applies the held or restored year to the spinner; a null year leaves the selection
     * unchanged.
     */
    @Override protected void onAttachedToWindow() {
        // set data
        setYear(year);
        super.onAttachedToWindow();
    }

    /**
     * For a current year Y the list has Y − 1980 + 2 entries, with 1980 at position 1 and Y last;
     * the loop bound is read on each pass from Calendar.getInstance().
     */
    private ArrayAdapter<String> generateDogAgeDataAdapter() {
        List<String> list = new LinkedList<>();
        list.add(getContext().getString(R.string.dog_birth_year));
        for (int i=1980; i <= Calendar.getInstance().get(Calendar.YEAR); i++) {
            list.add(String.valueOf(i));
        }
        return new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, list);
    }

    /**
     * Lookup is by string equality, so year 1999 selects the entry "1999"; a year outside the list
     * makes getPosition return −1.
     */
    public void setYear(Integer year) {
        this.year = year;
        if (this.year != null) {
            dogBirthYearSpinner.setSelection(
                    dogBirthYearAdapter.getPosition(year.toString()));
        }
    }

    public Integer getYear() {
        String item = dogBirthYearSpinner.getSelectedItem().toString();
        // position 0 holds the placeholder entry, not a year
        if (dogBirthYearAdapter.getPosition(item) > 0) {
            // Entries past position 0 are digit strings, so the parse succeeds; the field is
            // refreshed so that a later save keeps this year.
            this.year = Integer.valueOf(item);
            return this.year;
        }
        else {
            return null;
        }
    }

    /**
     * writeValue tags the type, so both an Integer and a null year survive the parcel round trip.
     */
    private static class SavedState extends BaseSavedState {
        Integer savedYear;

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        public SavedState(Parcel incoming) {
            super(incoming);
            savedYear = (Integer) incoming.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel outcoming, int flags) {
            super.writeToParcel(outcoming, flags);
            outcoming.writeValue(savedYear);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(Parcel incoming) {
                return new SavedState(incoming);
            }
        };
    }
}
