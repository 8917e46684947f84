/*
 * Butter Knife entry point for LocationView: bind returns a LocationView_ViewBinding, which
 * assigns the target's input and label fields.
 */
package pl.torderix.component;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LocationView_ViewBinder implements ViewBinder<LocationView> {
  @Override public Unbinder bind(Finder finder, LocationView target, Object source) {
    return new LocationView_ViewBinding<>(target, finder, source);
  }
}
