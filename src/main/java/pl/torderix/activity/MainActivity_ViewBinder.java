package pl.torderix.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Entry point ButterKnife calls to bind a MainActivity; each call builds a new binding.
 */
public final class MainActivity_ViewBinder implements ViewBinder<MainActivity> {
  @Override public Unbinder bind(Finder finder, MainActivity target, Object source) {
    return new MainActivity_ViewBinding<>(target, finder, source);
  }
}
