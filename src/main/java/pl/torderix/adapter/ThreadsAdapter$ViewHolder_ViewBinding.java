/*
 * Finds the four views of a thread row by id (header, info text, avatar and options icon) and
 * assigns them to the holder's fields. unbind sets each field back to null and then drops the
 * reference to the holder.
 */
package pl.torderix.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.torderix.R;

public class ThreadsAdapter$ViewHolder_ViewBinding<T extends ThreadsAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public ThreadsAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, naming the quoted
    // field.
    target.headerTextView = finder.findRequiredViewAsType(source, R.id.messageHeader, "field 'headerTextView'", TextView.class);
    target.infoTextView = finder.findRequiredViewAsType(source, R.id.messageInfo, "field 'infoTextView'", TextView.class);
    target.imageView = finder.findRequiredViewAsType(source, R.id.accountImage, "field 'imageView'", ImageView.class);
    target.messageOptionsImageView = finder.findRequiredViewAsType(source, R.id.messageOptions, "field 'messageOptionsImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerTextView = null;
    target.infoTextView = null;
    target.imageView = null;
    target.messageOptionsImageView = null;

    this.target = null;
  }
}
