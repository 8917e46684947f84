/*
 * Shows the advert attached to a map point whose id comes from the "id" argument. The advert
 * layout stays hidden until success stores the fetched advert, loads its image, and sets the texts
 * and the activity title. success also reveals the link and email buttons when the advert has
 * them. The two button handlers read the stored advert, which exists only after success.
 */
package pl.torderix.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import de.cketti.mailto.EmailIntentBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.rest.RestCallback;
import pl.torderix.rest.dto.MapPointAdvert;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MapPointAdvertFragment extends Fragment implements Callback<MapPointAdvert> {

	private static final Logger LOGGER = LoggerFactory.getLogger(MapPointAdvertFragment.class);

	@BindView(R.id.advertLayout) View advertLayout;
	@BindView(R.id.openUrlButton) Button openUrlButton;
	@BindView(R.id.sendEmailButton) Button sendEmailButton;
	@BindView(R.id.image) ImageView imageView;
	@BindView(R.id.advertTitle) TextView titleTextView;
	@BindView(R.id.advertDescription) TextView descriptionTextView;

	private MainActivity activity;
	private MapPointAdvert advert;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_map_point_advert, container, false);
		ButterKnife.bind(this, view);

		advertLayout.setVisibility(View.GONE);

		// getArguments must not be null here. Bundle.getLong returns 0 when the "id" key is
		// missing.
		Long id = getArguments().getLong("id");

		TordeRix.api.getMapPointAdvert(id, RestCallback.with(activity, this));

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
	public void success(MapPointAdvert restAdvert, Response response) {

		this.advert = restAdvert;

		// Picasso loads the image asynchronously into imageView. An advert without an image url
		// leaves the view as the layout set it.
		if (!TextUtils.isEmpty(advert.imageUrl)) {
			Picasso.with(imageView.getContext()).load(advert.imageUrl).into(imageView);
		}

		titleTextView.setText(advert.mapPoint.name);
		descriptionTextView.setText(advert.description);
		this.activity.setTitle(advert.mapPoint.name);

		advertLayout.setVisibility(View.VISIBLE);

		// Each button is made visible here only when its url or email is non-empty.
		if (!TextUtils.isEmpty(advert.url)) {
			openUrlButton.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(advert.email)) {
			sendEmailButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On failure the advert layout stays hidden.
	 */
	@Override
	public void failure(RetrofitError error) {
	}

	@OnClick(R.id.openUrlButton)
	public void openUrl() {
		// Hands the advert's url to whichever app handles ACTION_VIEW for it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(advert.url));
		startActivity(browserIntent);
	}

	@OnClick(R.id.sendEmailButton)
	public void sendEmail() {
		// EmailIntentBuilder opens a mail app with the advert's address as the recipient.
		EmailIntentBuilder.from(activity)
				.to(advert.email)
				.start();
	}
}
