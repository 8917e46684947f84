/*
 * Hands ButterKnife a binding for HealthCardFragment by constructing
 * HealthCardFragment_ViewBinding from the given finder and view source.
 */
package pl.torderix.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HealthCardFragment_ViewBinder implements ViewBinder<HealthCardFragment> {
  @Override public Unbinder bind(Finder finder, HealthCardFragment target, Object source) {
    return new HealthCardFragment_ViewBinding<>(target, finder, source);
  }
}
