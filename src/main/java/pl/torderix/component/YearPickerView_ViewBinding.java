/*
 * Assigns YearPickerView's spinner and its label through the finder, each required to exist with
 * the stated type; unbind nulls both fields and clears target.
 */
package pl.torderix.component;

import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.torderix.R;

public class YearPickerView_ViewBinding<T extends YearPickerView> implements Unbinder {
  protected T target;

  public YearPickerView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.dogBirthYearSpinner = finder.findRequiredViewAsType(source, R.id.spinner, "field 'dogBirthYearSpinner'", Spinner.class);
    target.dogBirthYearSpinnerLabel = finder.findRequiredViewAsType(source, R.id.spinnerLabel, "field 'dogBirthYearSpinnerLabel'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dogBirthYearSpinner = null;
    target.dogBirthYearSpinnerLabel = null;

    this.target = null;
  }
}
