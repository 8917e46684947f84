/*
 * Builds the binding that fills a ThreadsAdapter.ViewHolder's view fields from a source view and
 * can later clear them.
 */
package pl.torderix.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ThreadsAdapter$ViewHolder_ViewBinder implements ViewBinder<ThreadsAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ThreadsAdapter.ViewHolder target, Object source) {
    return new ThreadsAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
