/*
 * Connects ProfileFragment's view fields and click handlers to a layout. The constructor resolves
 * each required view by id through the Finder, writes it into the target's fields, and attaches
 * listeners that call the fragment's action methods. Each clickable view is also kept here so
 * unbind can detach its listener. unbind then nulls the target fields and the target itself, and a
 * second call throws. The report button gets a listener but no field, since the fragment declares
 * none for it.
 */
package pl.torderix.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import pl.torderix.R;

public class ProfileFragment_ViewBinding<T extends ProfileFragment> implements Unbinder {
  /**
   * Cleared by unbind and checked there to reject a second unbind.
   */
  protected T target;

  /**
   * This and the next four views are held only so unbind can detach their listeners.
   */
  private View inviteForAWalkButtonView;

  private View sendMessageButtonView;

  private View deleteFriendButtonView;

  private View friendshipInviteButtonView;

  private View reportUserButtonView;

  public ProfileFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Throws when the id is absent from the source or the view is not a LinearLayout, so a layout
    // missing any bound view fails at bind time rather than later.
    target.profileLayout = finder.findRequiredViewAsType(source, R.id.profileLayout, "field 'profileLayout'", LinearLayout.class);
    target.profileButtonsLayout = finder.findRequiredViewAsType(source, R.id.profileButtonsLayout, "field 'profileButtonsLayout'", LinearLayout.class);
    target.detailsLayout = finder.findRequiredViewAsType(source, R.id.detailsLayout, "field 'detailsLayout'", LinearLayout.class);
    target.accountImage = finder.findRequiredViewAsType(source, R.id.accountImage, "field 'accountImage'", ImageView.class);
    // The same view is used for the button field and its click method; the description names both
    // for the error message.
    View view = finder.findRequiredView(source, R.id.inviteForAWalkButton, "field 'inviteForWalkButton' and method 'inviteForAWalk'");
    target.inviteForWalkButton = finder.castView(view, R.id.inviteForAWalkButton, "field 'inviteForWalkButton'", Button.class);
    inviteForAWalkButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Calls the target captured from the constructor parameter, so it does not depend on
        // this.target and only stops once the listener is removed.
        target.inviteForAWalk();
      }
    });
    view = finder.findRequiredView(source, R.id.sendMessageButton, "field 'sendMessageButton' and method 'sendMessage'");
    target.sendMessageButton = finder.castView(view, R.id.sendMessageButton, "field 'sendMessageButton'", Button.class);
    sendMessageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.sendMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.deleteFriendButton, "field 'deleteFromFriendsButton' and method 'deleteFriend'");
    target.deleteFromFriendsButton = finder.castView(view, R.id.deleteFriendButton, "field 'deleteFromFriendsButton'", Button.class);
    deleteFriendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.deleteFriend();
      }
    });
    view = finder.findRequiredView(source, R.id.friendshipInviteButton, "field 'friendshipInvitationButton' and method 'inviteToFriends'");
    target.friendshipInvitationButton = finder.castView(view, R.id.friendshipInviteButton, "field 'friendshipInvitationButton'", Button.class);
    friendshipInviteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.inviteToFriends();
      }
    });
    // Bound as a plain View, since the fragment only toggles its visibility.
    target.warningView = finder.findRequiredView(source, R.id.warning, "field 'warningView'");
    // Listener-only binding; a missing reportUserButton still fails the whole bind.
    view = finder.findRequiredView(source, R.id.reportUserButton, "method 'showReportUserForm'");
    reportUserButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showReportUserForm();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against double unbinding, which would otherwise hit nulled views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.profileLayout = null;
    target.profileButtonsLayout = null;
    target.detailsLayout = null;
    target.accountImage = null;
    target.inviteForWalkButton = null;
    target.sendMessageButton = null;
    target.deleteFromFriendsButton = null;
    target.friendshipInvitationButton = null;
    target.warningView = null;

    // Removing each listener releases the anonymous handler and its reference to the fragment.
    inviteForAWalkButtonView.setOnClickListener(null);
    inviteForAWalkButtonView = null;
    sendMessageButtonView.setOnClickListener(null);
    sendMessageButtonView = null;
    deleteFriendButtonView.setOnClickListener(null);
    deleteFriendButtonView = null;
    friendshipInviteButtonView.setOnClickListener(null);
    friendshipInviteButtonView = null;
    reportUserButtonView.setOnClickListener(null);
    reportUserButtonView = null;

    this.target = null;
  }
}
