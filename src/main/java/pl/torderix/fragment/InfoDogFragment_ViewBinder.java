/*
 * Hands ButterKnife a binding for InfoDogFragment by constructing InfoDogFragment_ViewBinding from
 * the given finder and view source.
 */
package pl.torderix.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InfoDogFragment_ViewBinder implements ViewBinder<InfoDogFragment> {
  @Override public Unbinder bind(Finder finder, InfoDogFragment target, Object source) {
    return new InfoDogFragment_ViewBinding<>(target, finder, source);
  }
}
