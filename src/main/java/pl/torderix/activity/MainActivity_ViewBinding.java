/*
 * ButterKnife binding that looks up MainActivity's views in source by id and assigns them straight
 * to its package-visible fields. unbind() nulls the same fields and drops the target; target being
 * null is what marks a binding as spent.
 */
package pl.torderix.activity;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.torderix.R;

/**
 * Fills MainActivity's toolbar, drawer and navigation header fields from source. Unbind works
 * only once.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  public MainActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing from the layout or
    // the view has another type. So layout ids and field types must change together.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'toolbar'", Toolbar.class);
    target.drawerList = finder.findRequiredViewAsType(source, R.id.drawerList, "field 'drawerList'", RecyclerView.class);
    target.drawerLayout = finder.findRequiredViewAsType(source, R.id.drawer, "field 'drawerLayout'", DrawerLayout.class);
    // These two fields are plain Views, so only their presence is checked, not their type.
    target.drawerSlidingView = finder.findRequiredView(source, R.id.drawerSlidingView, "field 'drawerSlidingView'");
    target.navigationProfile = finder.findRequiredView(source, R.id.navigationProfile, "field 'navigationProfile'");
    target.accountNameView = finder.findRequiredViewAsType(source, R.id.navigationHeader, "field 'accountNameView'", TextView.class);
    target.avatarView = finder.findRequiredViewAsType(source, R.id.navigationAvatar, "field 'avatarView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; a second call fails here instead of touching the
    // activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.drawerList = null;
    target.drawerLayout = null;
    target.drawerSlidingView = null;
    target.navigationProfile = null;
    target.accountNameView = null;
    target.avatarView = null;

    // Dropping the target stops this binding from holding the activity once it is unbound.
    this.target = null;
  }
}
