/*
 * Assigns ProfileSectionView's header and content TextViews through the finder, each required to
 * exist with that type; unbind nulls both and clears target.
 */
package pl.torderix.component;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.torderix.R;

public class ProfileSectionView_ViewBinding<T extends ProfileSectionView> implements Unbinder {
  protected T target;

  public ProfileSectionView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.header = finder.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
    target.content = finder.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.header = null;
    target.content = null;

    this.target = null;
  }
}
