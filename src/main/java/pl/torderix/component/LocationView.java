/*
 * Compound view for entering a country and a city, each in a text field with a label that the
 * displayLabels XML attribute can hide. The constructor inflates component_location_spinners into
 * this layout and binds the four child views, so the setters and getters work from then on. The
 * country and city fields mirror the inputs: setters write both, and getters refresh the field
 * from the typed text. On save the current text goes into SavedState, on restore it lands in the
 * fields, and onAttachedToWindow pushes the fields back into the inputs.
 */
package pl.torderix.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pl.torderix.R;

public class LocationView extends LinearLayout {

    private String city;

    private String country;

    @BindView(R.id.country) EditText countryInput;

    @BindView(R.id.countryLabel) TextView countryLabel;

    @BindView(R.id.city) EditText cityInput;

    @BindView(R.id.cityLabel) TextView cityLabel;


    public LocationView(Context context)
    {
        this(context, null);
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed for onSaveInstanceState to be called; the framework also saves view state only
        // for views that have an id.
        setSaveEnabled(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_location_spinners, this, true);
        // With no parent yet, getRootView() is this view, so the bound children are the ones just
        // inflated.
        ButterKnife.bind(this, getRootView());

        // When attrs is null, as from the one-argument constructor, the default below applies and
        // labels show.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LocationView);
        // Labels show unless displayLabels is set to false.
        boolean displayLabels = a.getBoolean(R.styleable.LocationView_displayLabels, true);
        a.recycle();

        if (!displayLabels) {
            countryLabel.setVisibility(GONE);
            cityLabel.setVisibility(GONE);
        }
    }

    /**
     * Reapplies the held country and city to the inputs, which is how restored values reach the
     * screen; a null value shows as an empty field.
     */
    @Override protected void onAttachedToWindow() {
        // set data
        setCountry(country);
        setCity(city);
        super.onAttachedToWindow();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        SavedState savedState = new SavedState(p);
        // Uses the getters so the text currently typed is saved, not the last value set.
        savedState.country = getCountry();
        savedState.city = getCity();

        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        }
        else {
            SavedState savedState = (SavedState) state;
            country = savedState.country;
            city = savedState.city;
            // The framework's own state must be handed back unwrapped; passing the SavedState
            // itself to super is rejected.
            super.onRestoreInstanceState(savedState.getSuperState());
        }
    }

    public void setCountry(String country) {
        this.country = country;
        countryInput.setText(country);
    }

    public String getCountry() {
        country = countryInput.getText().toString();
        return country;
    }

    public void setCity(String city) {
        this.city = city;
        cityInput.setText(city);
    }

    public String getCity() {
        city = cityInput.getText().toString();
        return city;
    }

    /**
     * Parcel reads and writes must stay in the same order, country then city, or the two values
     * swap.
     */
    private static class SavedState extends BaseSavedState {
        String country;
        String city;

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        public SavedState(Parcel incoming) {
            super(incoming);
            country = incoming.readString();
            city = incoming.readString();
        }

        @Override
        public void writeToParcel(Parcel outcoming, int flags) {
            super.writeToParcel(outcoming, flags);
            outcoming.writeString(country);
            outcoming.writeString(city);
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
