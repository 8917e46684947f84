/*
 * Hands ButterKnife a binding for MapPointAdvertFragment by constructing
 * MapPointAdvertFragment_ViewBinding from the given finder and view source.
 */
package pl.torderix.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MapPointAdvertFragment_ViewBinder implements ViewBinder<MapPointAdvertFragment> {
  @Override public Unbinder bind(Finder finder, MapPointAdvertFragment target, Object source) {
    return new MapPointAdvertFragment_ViewBinding<>(target, finder, source);
  }
}
