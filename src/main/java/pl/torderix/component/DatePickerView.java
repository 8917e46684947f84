/*
 * Compound view that inflates a label and a date text into itself, binds them, and keeps the
 * chosen date in a single field. Every change goes through setDate, which also refreshes the text,
 * whether it comes from the picker dialog, from restored state or from a caller. The date survives
 * recreation by being packed into ReminderView's SavedState class.
 */
package pl.torderix.component;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import pl.torderix.R;

/**
 * Birthday label and date; a tap opens a date picker that sets the date. null means no date.
 */
public class DatePickerView extends LinearLayout {

    @BindView(R.id.dateLabel)
    TextView labelTextView;

    @BindView(R.id.dateValue)
    TextView dateTextView;

    /**
     * The only source of truth for getDate. The text view just mirrors it.
     */
    private Date date;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, onSaveInstanceState is not called for this view. The framework also needs
        // the view to have an id in its layout to save it.
        setSaveEnabled(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_labeled_date, this, true);
        ButterKnife.bind(this);
        labelTextView.setText(R.string.birthday);
        // Starts on the "none" text until a caller or a restore sets a date.
        setDate(null);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
    }

    /**
     * Opens on the current date, or on today when there is none.
     */
    private void showDatePickerDialog() {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear() zeroes every field, so the stored Date is midnight of the picked day in
                // the default time zone, not the current time of day. monthOfYear is zero-based,
                // like Calendar.set, so it passes through unchanged.
                picked.clear();
                picked.set(year, monthOfYear, dayOfMonth);
                setDate(picked.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        // Reuses ReminderView.SavedState, whose savedDate field carries the date. The restore
        // branch below checks for the same class.
        ReminderView.SavedState savedState = new ReminderView.SavedState(p);
        savedState.savedDate = date;

        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State of any other class is handed to the superclass untouched.
        if (!(state instanceof ReminderView.SavedState)) {
            super.onRestoreInstanceState(state);
        }
        else {
            ReminderView.SavedState savedState = (ReminderView.SavedState) state;
            setDate(savedState.savedDate);
            // The superclass gets back exactly the state it produced, which is wrapped inside the
            // SavedState built in onSaveInstanceState.
            super.onRestoreInstanceState(savedState.getSuperState());
        }
    }

    public void setDate(Date date) {
        this.date = date;
        if (date != null) {
            // Formats with the default locale's default date style; the time of day is not shown.
            dateTextView.setText(DateFormat.getDateInstance().format(date));
        }
        else {
            dateTextView.setText(R.string.date_none);
        }
    }

    public Date getDate() {
        return date;
    }
}
