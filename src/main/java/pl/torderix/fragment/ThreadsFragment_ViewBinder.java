/*
 * Creates a ThreadsFragment_ViewBinding for the target and source, and returns it as the Unbinder
 * that later clears the two view fields.
 */
package pl.torderix.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ThreadsFragment_ViewBinder
        implements ViewBinder<ThreadsFragment> {

    @Override
    public Unbinder bind(Finder finder, ThreadsFragment target, Object source) {

        return new ThreadsFragment_ViewBinding<>(target, finder, source);
    }
}
