/*
 * Binds a SettingsFragment to its layout. The three radio groups go into the fragment's fields,
 * and each of the six radio buttons gets a debounced click listener. Two buttons are routed to
 * each of privacyChanged, soundChanged and trackerCheckInChanged. unbind nulls those fields and
 * removes every listener, and it throws if called a second time.
 */
package pl.torderix.fragment;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import pl.torderix.R;

public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
  protected T target;

  /**
   * Each clicked button is kept here so that unbind can clear its listener, because the fragment
   * itself holds only the groups.
   */
  private View radioVisibileForAllView;

  private View radioVisibleForFriendsView;

  private View radioSoundsOnView;

  private View radioSoundsOffView;

  private View radioTrackerCheckInOnView;

  private View radioTrackerCheckInOffView;

  public SettingsFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // A missing id or a wrong type for any group stops binding with an error that quotes the field
    // name.
    target.visibilityRadioGroup = finder.findRequiredViewAsType(source, R.id.radioVisibility, "field 'visibilityRadioGroup'", RadioGroup.class);
    target.soundsRadioGroup = finder.findRequiredViewAsType(source, R.id.radioSounds, "field 'soundsRadioGroup'", RadioGroup.class);
    target.trackerCheckInGroup = finder.findRequiredViewAsType(source, R.id.radioTrackerCheckIn, "field 'trackerCheckInGroup'", RadioGroup.class);
    View view;
    // The handlers take no argument and each reads its group's checked id instead, so one handler
    // serves both buttons of a pair.
    view = finder.findRequiredView(source, R.id.radioVisibileForAll, "method 'privacyChanged'");
    radioVisibileForAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.privacyChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.radioVisibleForFriends, "method 'privacyChanged'");
    radioVisibleForFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.privacyChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.radioSoundsOn, "method 'soundChanged'");
    radioSoundsOnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.soundChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.radioSoundsOff, "method 'soundChanged'");
    radioSoundsOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.soundChanged();
      }
    });
    // The tracker buttons use the same debounced wiring, but their handler writes only to local
    // preferences.
    view = finder.findRequiredView(source, R.id.radioTrackerCheckInOn, "method 'trackerCheckInChanged'");
    radioTrackerCheckInOnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.trackerCheckInChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.radioTrackerCheckInOff, "method 'trackerCheckInChanged'");
    radioTrackerCheckInOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.trackerCheckInChanged();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of quietly returning.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.visibilityRadioGroup = null;
    target.soundsRadioGroup = null;
    target.trackerCheckInGroup = null;

    // Removing the listeners drops the anonymous classes' hold on the fragment once its views are
    // released.
    radioVisibileForAllView.setOnClickListener(null);
    radioVisibileForAllView = null;
    radioVisibleForFriendsView.setOnClickListener(null);
    radioVisibleForFriendsView = null;
    radioSoundsOnView.setOnClickListener(null);
    radioSoundsOnView = null;
    radioSoundsOffView.setOnClickListener(null);
    radioSoundsOffView = null;
    radioTrackerCheckInOnView.setOnClickListener(null);
    radioTrackerCheckInOnView = null;
    radioTrackerCheckInOffView.setOnClickListener(null);
    radioTrackerCheckInOffView = null;

    // Nulling target last marks the binding as spent for the check at the top of unbind.
    this.target = null;
  }
}
