/*
 * Creates the view binding for a RoutesListFragment by handing the finder, the target and the
 * source view to its constructor.
 */
package pl.torderix.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RoutesListFragment_ViewBinder implements ViewBinder<RoutesListFragment> {
  @Override public Unbinder bind(final Finder finder, final RoutesListFragment target, Object source) {
    return new RoutesListFragment_ViewBinding<>(target, finder, source);
  }
}
