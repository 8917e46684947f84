package pl.torderix.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/* Generated class from Butter Knife. Do not modify! */
public final class WalksFragment_ViewBinder implements ViewBinder<WalksFragment> {
  /**
   * Creates a new binding for each ButterKnife.bind call.
   */
  @Override public Unbinder bind(Finder finder, WalksFragment target, Object source) {
    return new WalksFragment_ViewBinding<>(target, finder, source);
  }
}
