/*
 * Butter Knife entry point for YearPickerView: bind returns a YearPickerView_ViewBinding that
 * assigns the target's spinner and label fields.
 */
package pl.torderix.component;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class YearPickerView_ViewBinder implements ViewBinder<YearPickerView> {
  @Override public Unbinder bind(Finder finder, YearPickerView target, Object source) {
    return new YearPickerView_ViewBinding<>(target, finder, source);
  }
}
