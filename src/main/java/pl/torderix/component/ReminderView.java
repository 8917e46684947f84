/*
 * Row with a header, a date text and a button. The Date is held in a field, and setDate shows it
 * in the default date format, or the none string for null. On instance-state save and restore the
 * field travels through SavedState, where it is written as a serializable. A click on the button
 * is forwarded to a caller's listener with this view as the source.
 */
package pl.torderix.component;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormat;
import java.util.Date;

import pl.torderix.R;

public class ReminderView extends LinearLayout {

    @BindView(R.id.header)
    TextView headerTextView;

    @BindView(R.id.date)
    TextView dateTextView;

    @BindView(R.id.button)
    Button button;

    private Date date;

    public ReminderView(Context context) {
        this(context, null);
    }

    public ReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_reminder, this, true);
        // The single-argument bind takes the given view as target; with no parent yet,
        // getRootView() is this view.
        ButterKnife.bind(getRootView());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        SavedState savedState = new SavedState(p);
        // Saves the held Date field, not the displayed text.
        savedState.savedDate = date;

        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        }
        else {
            SavedState savedState = (SavedState) state;
            // Only the field is set here; the date text is written by setDate.
            date = savedState.savedDate;
            super.onRestoreInstanceState(savedState.getSuperState());
        }
    }


    public void setDate(Date date) {
        this.date = date;
        if (date != null) {
            // getDateInstance uses the default style and the default locale.
            dateTextView.setText(DateFormat.getDateInstance().format(date));
        }
        else {
            dateTextView.setText(R.string.none);
        }
    }

    public Date getDate() throws NumberFormatException {
        return date;
    }

    public void setHeader(String header) {
        headerTextView.setText(header);
    }

    public void setHeader(int resource) {
        setHeader(getContext().getString(resource));
    }


    /**
     * The wrapper passes this ReminderView, not the inner button, to the caller's listener; a null
     * listener fails only when the button is clicked.
     */
    public void setButtonOnClickListener(OnClickListener onClickListener) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(ReminderView.this);
            }
        });
    }

    /**
     * Date is Serializable, so it is written with writeSerializable; a null date reads back as
     * null.
     */
    static class SavedState extends BaseSavedState {
        Date savedDate;

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        public SavedState(Parcel incoming) {
            super(incoming);
            savedDate = (Date) incoming.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel outcoming, int flags) {
            super.writeToParcel(outcoming, flags);
            outcoming.writeSerializable(savedDate);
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
