/*
 * Lets ButterKnife bind a RouteFragment by constructing a RouteFragment_ViewBinding, which it
 * returns as the Unbinder.
 */
package pl.torderix.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RouteFragment_ViewBinder implements ViewBinder<RouteFragment> {
  @Override
  public Unbinder bind(Finder finder, RouteFragment target, Object source) {
    return new RouteFragment_ViewBinding<>(target, finder, source);
  }
}
