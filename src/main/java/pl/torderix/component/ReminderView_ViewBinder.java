/*
 * Butter Knife entry point for ReminderView: bind returns a new ReminderView_ViewBinding made from
 * the target, finder and source.
 */
package pl.torderix.component;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ReminderView_ViewBinder implements ViewBinder<ReminderView> {
  @Override public Unbinder bind(Finder finder, ReminderView target, Object source) {
    return new ReminderView_ViewBinding<>(target, finder, source);
  }
}
