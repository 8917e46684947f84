/*
 * Creates the view binding for a SearchFormFragment by handing the finder, the target and the
 * source view to its constructor.
 */
package pl.torderix.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchFormFragment_ViewBinder implements ViewBinder<SearchFormFragment> {
  @Override public Unbinder bind(final Finder finder, final SearchFormFragment target, Object source) {
    return new SearchFormFragment_ViewBinding<>(target, finder, source);
  }
}
