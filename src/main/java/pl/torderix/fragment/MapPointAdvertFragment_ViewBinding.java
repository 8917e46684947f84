/*
 * Binds the advert fragment's views and button clicks to a layout through ButterKnife's Finder,
 * and undoes that binding on unbind. The constructor looks up each required view by id and stores
 * it in the target's fields. It keeps the two button views and routes their clicks to the target's
 * openUrl and sendEmail. unbind clears the fields, detaches the two listeners and then the target.
 * A second unbind throws.
 */
package pl.torderix.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import pl.torderix.R;

public class MapPointAdvertFragment_ViewBinding<T extends MapPointAdvertFragment> implements Unbinder {
  /**
   * Nulled by unbind, so it also marks the binding as already cleared.
   */
  protected T target;

  private View openUrlButtonView;

  private View sendEmailButtonView;

  public MapPointAdvertFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.advertLayout = finder.findRequiredView(source, R.id.advertLayout, "field 'advertLayout'");
    target.imageView = finder.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.titleTextView = finder.findRequiredViewAsType(source, R.id.advertTitle, "field 'titleTextView'", TextView.class);
    target.descriptionTextView = finder.findRequiredViewAsType(source, R.id.advertDescription, "field 'descriptionTextView'", TextView.class);
    // One lookup serves both the button field and its click handler; the description string is
    // what the error message names if the id is absent.
    View view = finder.findRequiredView(source, R.id.openUrlButton, "field 'openUrlButton' and method 'openUrl'");
    target.openUrlButton = finder.castView(view, R.id.openUrlButton, "field 'openUrlButton'", Button.class);
    // Kept only so unbind can detach the listener later.
    openUrlButtonView = view;
    // The handler calls the target captured from the constructor parameter, not this.target, so it
    // keeps firing until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openUrl();
      }
    });
    view = finder.findRequiredView(source, R.id.sendEmailButton, "field 'sendEmailButton' and method 'sendEmail'");
    target.sendEmailButton = finder.castView(view, R.id.sendEmailButton, "field 'sendEmailButton'", Button.class);
    sendEmailButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.sendEmail();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.advertLayout = null;
    target.imageView = null;
    target.titleTextView = null;
    target.descriptionTextView = null;
    target.openUrlButton = null;
    target.sendEmailButton = null;

    // Removing the listener drops the anonymous handler and with it its reference to the fragment.
    openUrlButtonView.setOnClickListener(null);
    openUrlButtonView = null;
    sendEmailButtonView.setOnClickListener(null);
    sendEmailButtonView = null;

    this.target = null;
  }
}
