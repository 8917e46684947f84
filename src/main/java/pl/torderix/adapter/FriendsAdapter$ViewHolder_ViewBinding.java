/*
 * Finds the three views of a friends row by id and assigns them to the holder's fields; unbind
 * clears those fields and drops the reference to the holder.
 */
package pl.torderix.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.torderix.R;

public class FriendsAdapter$ViewHolder_ViewBinding<T extends FriendsAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public FriendsAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, and the quoted
    // field name appears in that error.
    target.textView = finder.findRequiredViewAsType(source, R.id.grid_item_label, "field 'textView'", TextView.class);
    target.imageView = finder.findRequiredViewAsType(source, R.id.accountImage, "field 'imageView'", ImageView.class);
    target.indicator = finder.findRequiredViewAsType(source, R.id.walkIndicator, "field 'indicator'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textView = null;
    target.imageView = null;
    target.indicator = null;

    this.target = null;
  }
}
