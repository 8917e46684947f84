/*
 * ButterKnife binding for DatePickerView. The view's constructor calls ButterKnife.bind, which
 * runs this constructor, so both TextView fields are set before that constructor writes the label
 * text.
 */
package pl.torderix.component;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.torderix.R;

/**
 * Fills the label and the date text from source. Unbind nulls both and works only once.
 */
public class DatePickerView_ViewBinding<T extends DatePickerView> implements Unbinder {
  protected T target;

  public DatePickerView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Throws, naming the field, if either id is missing from the inflated layout or is not a
    // TextView.
    target.labelTextView = finder.findRequiredViewAsType(source, R.id.dateLabel, "field 'labelTextView'", TextView.class);
    target.dateTextView = finder.findRequiredViewAsType(source, R.id.dateValue, "field 'dateTextView'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // target being null marks a binding that was already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.labelTextView = null;
    target.dateTextView = null;

    this.target = null;
  }
}
