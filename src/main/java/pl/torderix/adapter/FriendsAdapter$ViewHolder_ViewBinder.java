/*
 * Builds the binding that fills a FriendsAdapter.ViewHolder's view fields from a source view and
 * can later clear them.
 */
package pl.torderix.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FriendsAdapter$ViewHolder_ViewBinder implements ViewBinder<FriendsAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, FriendsAdapter.ViewHolder target, Object source) {
    return new FriendsAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
