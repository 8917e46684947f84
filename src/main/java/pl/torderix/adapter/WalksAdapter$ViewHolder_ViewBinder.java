/*
 * Builds the binding that fills a WalksAdapter.ViewHolder's view fields from a source view and can
 * later clear them.
 */
package pl.torderix.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WalksAdapter$ViewHolder_ViewBinder implements ViewBinder<WalksAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, WalksAdapter.ViewHolder target, Object source) {
    return new WalksAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
