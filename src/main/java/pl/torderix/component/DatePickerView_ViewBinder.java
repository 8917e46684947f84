/*
 * Butter Knife entry point for DatePickerView: bind returns a new DatePickerView_ViewBinding built
 * from the target, finder and source.
 */
package pl.torderix.component;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DatePickerView_ViewBinder implements ViewBinder<DatePickerView> {
  @Override public Unbinder bind(Finder finder, DatePickerView target, Object source) {
    return new DatePickerView_ViewBinding<>(target, finder, source);
  }
}
