/*
 * Finds the four views of a walk row by id (header, time, distance and options icon) and assigns
 * them to the holder's fields. unbind nulls each of those fields and then drops the reference to
 * the holder.
 */
package pl.torderix.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.torderix.R;

public class WalksAdapter$ViewHolder_ViewBinding<T extends WalksAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public WalksAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, naming the quoted
    // field.
    target.headerTextView = finder.findRequiredViewAsType(source, R.id.header, "field 'headerTextView'", TextView.class);
    target.timeTextView = finder.findRequiredViewAsType(source, R.id.time, "field 'timeTextView'", TextView.class);
    target.distanceTextView = finder.findRequiredViewAsType(source, R.id.distance, "field 'distanceTextView'", TextView.class);
    target.optionsImageView = finder.findRequiredViewAsType(source, R.id.options, "field 'optionsImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerTextView = null;
    target.timeTextView = null;
    target.distanceTextView = null;
    target.optionsImageView = null;

    this.target = null;
  }
}
