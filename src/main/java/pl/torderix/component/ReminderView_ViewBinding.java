/*
 * ButterKnife binding that assigns ReminderView's header, date and button fields by id from
 * source, so the view can use them right after binding. unbind() reverses this and forgets the
 * target.
 */
package pl.torderix.component;

import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.torderix.R;

/**
 * Fills the header, date and button fields from source. Unbind nulls them and works only once.
 */
public class ReminderView_ViewBinding<T extends ReminderView> implements Unbinder {
  protected T target;

  public ReminderView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from source or the view has
    // another type.
    target.headerTextView = finder.findRequiredViewAsType(source, R.id.header, "field 'headerTextView'", TextView.class);
    target.dateTextView = finder.findRequiredViewAsType(source, R.id.date, "field 'dateTextView'", TextView.class);
    target.button = finder.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: it is null after the first unbind, and a second call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerTextView = null;
    target.dateTextView = null;
    target.button = null;

    this.target = null;
  }
}
