/*
 * Lets the user read and edit the pet's info text. The layout stays hidden until the stored text
 * arrives from the api in success. While the user types, the header counts the characters left
 * against a configured maximum. The send button, bound to save by ButterKnife, posts the text back
 * and hides the keyboard.
 */
package pl.torderix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.rest.RestCallback;
import pl.torderix.rest.dto.InfoDog;
import pl.torderix.rest.dto.RestResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InfoDogFragment extends Fragment implements TextWatcher, Callback<InfoDog> {

	private static final Logger LOGGER = LoggerFactory.getLogger(InfoDog.class);

	@BindView(R.id.messageHeader) TextView headerTextView;
	@BindView(R.id.messageText) EditText messageTextView;

	private MainActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_infodog, container, false);
		ButterKnife.bind(this, view);

		// Hidden so an empty editor is not shown before the stored text loads; success makes it
		// visible.
		view.setVisibility(View.GONE);

		messageTextView.addTextChangedListener(this);

		TordeRix.api.getInfoDog(RestCallback.with(this.activity, this));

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
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getView() != null) {
			// Closes the soft keyboard when the fragment leaves the screen. The getView check
			// skips this when the fragment has no view.
			InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}

	@Override
	public void success(InfoDog infoDog, Response response) {
		// The response can arrive after the fragment is detached or its view destroyed, and is
		// then dropped.
		if (isAdded() && getView() != null) {
			// Setting the text fires afterTextChanged, so the counter is refreshed for the loaded
			// text.
			this.messageTextView.setText(infoDog.info);
			getView().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void failure(RetrofitError error) {
		LOGGER.error("infodog rest error", error);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int max = getResources().getInteger(R.integer.message_infodog_length);
		// For example, a maximum of 200 with 37 characters typed shows 163 left.
		headerTextView.setText(String.format(getResources().getString(R.string.chars_left), max - s.toString().length()));
	}

	@OnClick(R.id.sendButton)
	public void save(View v) {

		String messageText = this.messageTextView.getText().toString();

		InfoDog infoDog = new InfoDog();
		// The DTO carries only the text, sent exactly as typed.
		infoDog.info = messageText;

		TordeRix.api.setInfoDog(infoDog, RestCallback.with(this.activity, new Callback<RestResponse>() {
			@Override
			public void success(RestResponse restResponse, Response response) {
				Toast.makeText(InfoDogFragment.this.activity, R.string.saved, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void failure(RetrofitError error) {
				LOGGER.error("infodog rest error", error);
			}
		}));

		// The keyboard is hidden as soon as the request starts, without waiting for its result.
		InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
