/*
 * Looks up the swipe-refresh layout and the list by id in the source and assigns them to the
 * ThreadsFragment's fields. unbind sets both fields to null and may be called only once.
 */
package pl.torderix.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.torderix.R;
import pl.torderix.extension.EmptyRecyclerView;

public class ThreadsFragment_ViewBinding<T extends ThreadsFragment>
        implements Unbinder {

    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    protected T target;

    public ThreadsFragment_ViewBinding(final T target, Finder finder, Object source) {

        this.target = target;

        target.swipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.refreshLayout,
                "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = finder.findRequiredViewAsType(source, R.id.messagesListView,
                "field 'recyclerView'", EmptyRecyclerView.class);
    }

    @Override
    public void unbind() {

        T target = this.target;
        // A second unbind call throws, because the target was already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.swipeRefreshLayout = null;
        target.recyclerView = null;

        this.target = null;
    }
}
