/*
 * Dialog fragment that loads the pet's health reminders and shows one ReminderView each for rabies
 * vaccination, deworming and tick removal. The request made in onCreateView fills the reminders
 * field, and success builds the three views. A click on a view records it in selectedReminderView
 * and opens a date picker. Confirming the picker routes through onDateSet, which writes the date
 * into both the view and the reminders DTO and sends the whole DTO back to the api.
 */
package pl.torderix.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.component.ReminderView;
import pl.torderix.rest.RestCallback;
import pl.torderix.rest.dto.Reminders;
import pl.torderix.rest.dto.RestResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HealthCardFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, Callback<Reminders>, View.OnClickListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(HealthCardFragment.class);

	@BindView(R.id.reminders) LinearLayout remindersLayout;

	private MainActivity activity;
	private View view;
	/**
	 * Holds the last loaded DTO, which onDateSet changes in place and sends whole. It is set in
	 * success before any reminder view exists, so it is present whenever a date can be picked.
	 */
	private Reminders reminders;
	/**
	 * Set on each click so that onDateSet, called later from the dialog button, knows which
	 * reminder to change.
	 */
	private ReminderView selectedReminderView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_health_card, container, false);
		ButterKnife.bind(this, view);

		TordeRix.api.getReminders(RestCallback.with(getActivity(), this));

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof MainActivity) {
			this.activity = (MainActivity) context;
		}
	}

	@Override
	public void success(Reminders restReminders, Response response) {

		this.reminders = restReminders;

		ReminderView rabiesReminderView = new ReminderView(this.activity);
		// The fixed ids tie each view to its DTO field in onDateSet's switch and let onClick find
		// the view again.
		rabiesReminderView.setId(R.id.rabiesReminder);
		rabiesReminderView.setHeader(R.string.rabies_vaccination_label);
		rabiesReminderView.setDate(reminders.rabiesVaccinationDate);
		rabiesReminderView.setButtonOnClickListener(this);
		this.remindersLayout.addView(rabiesReminderView);

		ReminderView dewormingReminderView = new ReminderView(this.activity);
		dewormingReminderView.setId(R.id.deworminReminder);
		dewormingReminderView.setHeader(R.string.deworming_label);
		dewormingReminderView.setDate(reminders.dewormingDate);
		dewormingReminderView.setButtonOnClickListener(this);
		this.remindersLayout.addView(dewormingReminderView);

		ReminderView detickingReminderView = new ReminderView(this.activity);
		detickingReminderView.setId(R.id.detickingReminder);
		detickingReminderView.setHeader(R.string.deticking_label);
		detickingReminderView.setDate(reminders.ticksRemovalDate);
		detickingReminderView.setButtonOnClickListener(this);
		this.remindersLayout.addView(detickingReminderView);
	}

	@Override
	public void failure(RetrofitError error) {
		LOGGER.error("health card rest error", error);
	}

	@Override
	public void onClick(View v) {

		// The clicked view's id is looked up within this fragment's view.
		ReminderView reminderView = ButterKnife.findById(view, v.getId());
		this.selectedReminderView = reminderView; // save view on which date will be set

		Date date = reminderView.getDate();
		Calendar calendar = Calendar.getInstance();
		// A reminder without a date opens the picker on today's date.
		if (date != null) {
			calendar.setTime(date);
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// No date listener is passed. The positive button below calls onDateSet itself, so
		// cancelling or dismissing the dialog changes nothing.
		final DatePickerDialog datePickerDialog = new DatePickerDialog(this.activity, null, year, month, day);
		datePickerDialog.setCancelable(true);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					DatePicker dp = datePickerDialog.getDatePicker();
					// DatePicker months are zero-based like Calendar's, so the values pass
					// straight into onDateSet and on into Calendar.set.
					onDateSet(dp, dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
				}
			}
		};

		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.select), onClickListener);
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), onClickListener);
		datePickerDialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		Calendar calendar = Calendar.getInstance();
		// Only the date fields are set. The time of day keeps the current time that getInstance
		// captured.
		calendar.set(year, monthOfYear, dayOfMonth);
		Date date = calendar.getTime();

		this.selectedReminderView.setDate(date);

		// update reminders dto
		switch (this.selectedReminderView.getId()) {
			case R.id.rabiesReminder:
				reminders.rabiesVaccinationDate = date;
				break;
			case R.id.deworminReminder:
				reminders.dewormingDate = date;
				break;
			case R.id.detickingReminder:
				reminders.ticksRemovalDate = date;
				break;
		}

		// send updated reminders to rest api
		TordeRix.api.setReminders(reminders, RestCallback.with(activity, new Callback<RestResponse>() {
			@Override
			public void success(RestResponse restResponse, Response response) {
				Toast.makeText(HealthCardFragment.this.activity, R.string.reminder_added, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void failure(RetrofitError error) {

			}
		}));
	}
}
