/*
 * Shows one account's profile, named by the "id" argument. It requests the profile from the REST
 * API and acts as its own Callback, so success fills the avatar, title, detail sections and
 * buttons. Each button calls the API through RestCallback built around the activity and adjusts
 * the buttons when the call succeeds. The profile field is set only in success, so every click
 * handler assumes a profile has already loaded. onAttach must have stored a MainActivity before
 * onCreateView builds the first request.
 */
package pl.torderix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.component.ProfileSectionView;
import pl.torderix.rest.RestCallback;
import pl.torderix.rest.dto.LoginResponse;
import pl.torderix.rest.dto.Message;
import pl.torderix.rest.dto.Profile;
import pl.torderix.rest.dto.RestResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileFragment extends Fragment implements Callback<Profile> {

  private static final Logger LOGGER = LoggerFactory.getLogger(ProfileFragment.class);

  @BindView(R.id.accountImage) ImageView accountImage;
  @BindView(R.id.profileLayout) LinearLayout profileLayout;
  @BindView(R.id.detailsLayout) LinearLayout detailsLayout;
  @BindView(R.id.profileButtonsLayout) LinearLayout profileButtonsLayout;
  @BindView(R.id.inviteForAWalkButton) Button inviteForWalkButton;
  @BindView(R.id.sendMessageButton) Button sendMessageButton;
  @BindView(R.id.deleteFriendButton) Button deleteFromFriendsButton;
  @BindView(R.id.friendshipInviteButton) Button friendshipInvitationButton;
  @BindView(R.id.warning) View warningView;

  /**
   * Stays null if the host context is not a MainActivity; success, the section views and all click
   * handlers dereference it.
   */
  private MainActivity activity;
  /**
   * Null until the first successful load; replaced on each reload, for example the one after
   * deleting a friend.
   */
  private Profile profile;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_profile, container, false);
    // Kept hidden until success has filled everything in, so a half-built profile never shows; a
    // failed or skipped load leaves it hidden.
    view.findViewById(R.id.profileLayout).setVisibility(View.GONE);

    ButterKnife.bind(this, view);

    // getLong yields 0 when the key is missing, and 0 means no request at all, so the layout stays
    // hidden.
    Long accountId = getArguments().getLong("id");
    if (accountId != 0L) {
      // The response comes back to this fragment's success or failure.
      TordeRix.api.getProfile(accountId, RestCallback.with(activity, this));
    }

    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof MainActivity) {
      activity = (MainActivity) context;
    }
  }

  @Override
  public void success(Profile profile, Response response) {
    this.profile = profile;

    // With an empty or null URL no image is loaded and the ImageView keeps whatever it already
    // shows.
    if (!TextUtils.isEmpty(this.profile.friend.imageUrl)) {
      RoundedTransformationBuilder builder = new RoundedTransformationBuilder()
          .oval(true);
      Picasso.with(accountImage.getContext())
          .load(this.profile.friend.imageUrl)
          .transform(builder.build())
          .into(accountImage);
    }

    activity.setTitle(this.profile.friend.accountName);
    prepareSections(profile);
    prepareButtons(profile);

    // The warning and the full-profile sections are mutually exclusive: the warning shows only
    // when fullProfileVisible is false.
    warningView.setVisibility(profile.fullProfileVisible ? View.GONE : View.VISIBLE);
    LoginResponse loginInfo = TordeRix.session.getLoginResponse();

    // own profile has no action buttons
    profileButtonsLayout.setVisibility(!profile.friend.id.equals(loginInfo.id) ? View.VISIBLE : View.GONE);
    // Revealed last, after sections, buttons and warning are in their final state.
    profileLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Does nothing here, so a failed load leaves the profile layout hidden.
   */
  @Override
  public void failure(RetrofitError error) {
  }

  /**
   * Builds one section for account info, plus dog, about and favourite-spot sections only when
   * fullProfileVisible is true: 4 sections in that case, 1 otherwise.
   */
  private void prepareSections(Profile profile) {
    // the profile may be reloaded, so drop sections of the previous load
    detailsLayout.removeAllViews();

    List<ProfileSectionView> sections = new ArrayList<>();

    ProfileSectionView accountInfoSection = new ProfileSectionView(activity);
    accountInfoSection.setOptionalContent(true);
    accountInfoSection.setHeader(profile.friend.accountName);
    // accountInfo must be non-null here, since trim is called on it directly.
    accountInfoSection.setContent(profile.friend.accountInfo.trim());
    sections.add(accountInfoSection);

    if (profile.fullProfileVisible) {
      ProfileSectionView dogInfoSection = new ProfileSectionView(activity);
      dogInfoSection.setHeader(R.string.my_dog_label);
      dogInfoSection.setContent(profile.friend.dogInfo);
      sections.add(dogInfoSection);

      ProfileSectionView aboutInfoSection = new ProfileSectionView(activity);
      aboutInfoSection.setHeader(R.string.about_us_label);
      aboutInfoSection.setContent(profile.friend.about);
      sections.add(aboutInfoSection);

      ProfileSectionView walksInfoSection = new ProfileSectionView(activity);
      walksInfoSection.setHeader(R.string.favourite_spots_label_profile);
      walksInfoSection.setContent(profile.friend.favouriteWalkSpot);
      sections.add(walksInfoSection);
    }

    // Sections are added in the order built, so account info always comes first.
    for (ProfileSectionView section : sections) {
      detailsLayout.addView(section);
    }
  }

  /**
   * Message and walk buttons follow fullProfileVisible. Exactly one of the friendship-invite and
   * delete-friend buttons shows, depending on inFriendship.
   */
  private void prepareButtons(Profile profile) {
    sendMessageButton.setVisibility(profile.fullProfileVisible ? View.VISIBLE : View.GONE);
    inviteForWalkButton.setVisibility(profile.fullProfileVisible ? View.VISIBLE : View.GONE);

    friendshipInvitationButton.setVisibility(profile.inFriendship ? View.GONE : View.VISIBLE);
    deleteFromFriendsButton.setVisibility(profile.inFriendship ? View.VISIBLE : View.GONE);
  }

  /**
   * Builds a Message addressed to the profile's friend and lets the activity open the send screen
   * for it.
   */
  @OnClick(R.id.sendMessageButton)
  public void sendMessage() {
    Message message = new Message();
    message.friend = profile.friend;

    activity.showSendMessageFragment(message);
  }

  @OnClick(R.id.inviteForAWalkButton)
  public void inviteForAWalk() {
    TordeRix.api.inviteForWalk(profile.friend.id, RestCallback.with(activity, new Callback<RestResponse>() {
      @Override
      public void success(RestResponse restResponse, Response response) {
        // INVISIBLE rather than GONE keeps the button's space, so the rest of the button row does
        // not shift.
        inviteForWalkButton.setVisibility(View.INVISIBLE);
        Toast.makeText(activity.getApplicationContext(), R.string.invitation_sent_info, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void failure(RetrofitError error) {
      }
    }));
  }

  @OnClick(R.id.friendshipInviteButton)
  public void inviteToFriends() {
    TordeRix.api.inviteUser(profile.friend.id, RestCallback.with(activity, new Callback<RestResponse>() {
      @Override
      public void success(RestResponse restResponse, Response response) {
        // Only the invite button is hidden; the delete button is not shown until the profile is
        // loaded again.
        friendshipInvitationButton.setVisibility(View.GONE);
      }

      @Override
      public void failure(RetrofitError error) {
      }
    }));
  }

  @OnClick(R.id.deleteFriendButton)
  public void deleteFriend() {
    TordeRix.api.deleteFromFriends(profile.friend.id, RestCallback.with(activity, new Callback<RestResponse>() {
      @Override
      public void success(RestResponse restResponse, Response response) {
        // On success the button is hidden first. The profile is then re-requested, and success
        // runs again with prepareSections clearing the old sections. Finally the activity is told
        // the friendship ended.
        deleteFromFriendsButton.setVisibility(View.GONE);

        // fetch profile to hide details
        TordeRix.api.getProfile(profile.friend.id, RestCallback.with(activity, ProfileFragment.this));

        // send event to application to hide details linked to this friend
        activity.removeFriend(profile.friend);
      }

      @Override
      public void failure(RetrofitError error) {
      }
    }));
  }

  /**
   * Builds and shows a dialog with a free-text message and a report type taken from the
   * report_user_types array; confirming sends both to the API for this profile's friend.
   */
  @OnClick(R.id.reportUserButton)
  public void showReportUserForm() {
    // initiate view
    LayoutInflater li = LayoutInflater.from(activity);
    // Inflated with no parent because the dialog becomes its parent through setView below.
    View promptsView = li.inflate(R.layout.report_form_view, null);
    final EditText messageInput = ButterKnife.findById(promptsView, R.id.message);
    final Spinner typeSelect = ButterKnife.findById(promptsView, R.id.type);

    // prepare spinner
    String[] typesArray = getResources().getStringArray(R.array.report_user_types);
    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
        activity, android.R.layout.simple_spinner_item, typesArray);
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    // Spinner items are the plain strings from the array, so getSelectedItem later returns one of
    // them.
    typeSelect.setAdapter(spinnerArrayAdapter);

    // send user report callback
    final Callback<RestResponse> callback = new Callback<RestResponse>() {
      @Override
      public void success(RestResponse restResponse, Response response) {
        Toast.makeText(activity, R.string.report_sent_info, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void failure(RetrofitError error) {
        // Unlike the other actions in this fragment, a failed report shows a toast to the user.
        Toast.makeText(activity, R.string.error_unexpected_try_later, Toast.LENGTH_SHORT).show();
      }
    };

    // send the report when the form is confirmed
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        // The text is sent as typed, including when it is empty.
        String message = messageInput.getText().toString();
        String type = (String) typeSelect.getSelectedItem();
        RestCallback<RestResponse> restCallback = RestCallback.with(activity, callback);
        // profile is read at click time, so the report goes to whichever profile is loaded when
        // the user confirms.
        TordeRix.api.reportUser(message, type, profile.friend.id, restCallback);
      }
    };

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // The cancel button has no listener and only dismisses; setCancelable lets back or an outside
    // tap dismiss as well.
    AlertDialog alert = builder
        .setTitle(getResources().getString(R.string.report_sending_info))
        .setCancelable(true)
        .setPositiveButton(R.string.send, listener)
        .setNegativeButton(R.string.cancel, null)
        .create();
    // Places the form with 50 pixels of spacing on each side inside the dialog.
    alert.setView(promptsView, 50, 50, 50, 50);

    // show it
    alert.show();
  }
}
