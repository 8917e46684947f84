/*
 * Creates a ThreadFragment_ViewBinding for the target and source, and returns it as the Unbinder
 * that later clears those bindings.
 */
package pl.torderix.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ThreadFragment_ViewBinder
        implements ViewBinder<ThreadFragment> {

    @Override
    public Unbinder bind(Finder finder, ThreadFragment target, Object source) {

        return new ThreadFragment_ViewBinding<>(target, finder, source);
    }
}
