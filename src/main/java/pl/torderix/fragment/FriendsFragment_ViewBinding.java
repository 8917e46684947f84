/*
 * Fills the list and empty-text view fields of a FriendsFragment from its inflated layout, and
 * clears them again on unbind.
 */
package pl.torderix.fragment;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.torderix.R;
import pl.torderix.extension.EmptyRecyclerView;

public class FriendsFragment_ViewBinding<T extends FriendsFragment> implements Unbinder {
  protected T target;

  public FriendsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field description if the id is absent or the
    // view has another type, so a layout mismatch shows up at bind time.
    target.emptyView = finder.findRequiredViewAsType(source, R.id.empty, "field 'emptyView'", TextView.class);
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.friendsListView, "field 'recyclerView'", EmptyRecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind is rejected rather than ignored, since target is nulled at the end of the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emptyView = null;
    target.recyclerView = null;

    this.target = null;
  }
}
