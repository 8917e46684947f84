/*
 * Creates the RouteTrackerFragment_ViewBinding for a fragment and its view source; the returned
 * Unbinder releases those bindings.
 */
package pl.torderix.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RouteTrackerFragment_ViewBinder implements ViewBinder<RouteTrackerFragment> {
  @Override
  public Unbinder bind(Finder finder, RouteTrackerFragment target, Object source) {
    return new RouteTrackerFragment_ViewBinding<>(target, finder, source);
  }
}
