/*
 * ButterKnife binding that sets HealthCardFragment's remindersLayout from source by id and clears
 * it on unbind. The fragment must not use the field after unbinding.
 */
package pl.torderix.fragment;

import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.torderix.R;

/**
 * Fills HealthCardFragment's reminders container from source. Unbind works only once.
 */
public class HealthCardFragment_ViewBinding<T extends HealthCardFragment> implements Unbinder {
  protected T target;

  public HealthCardFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Throws, naming the field, if the reminders id is missing or is not a LinearLayout.
    target.remindersLayout = finder.findRequiredViewAsType(source, R.id.reminders, "field 'remindersLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the binding was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.remindersLayout = null;

    this.target = null;
  }
}
