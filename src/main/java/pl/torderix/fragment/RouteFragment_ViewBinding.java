/*
 * Connects a RouteFragment to its inflated views: the constructor looks up each view by id, stores
 * it in the fragment's field and attaches click listeners that call the fragment's handlers
 * (newRoute to showRouteTracker, share to shareRoute, arrowDown to back). unbind reverses all of
 * it, using the view references held here because the fragment's own fields are nulled first.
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

public class RouteFragment_ViewBinding<T extends RouteFragment> implements Unbinder {
  protected T target;

  private View newRouteView;

  private View shareView;

  private View arrowDownView;

  public RouteFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent from source or the view has another
    // type; the quoted text names the field in that error.
    target.timeTextView = finder.findRequiredViewAsType(source, R.id.time, "field 'timeTextView'", TextView.class);
    target.distanceTextView = finder.findRequiredViewAsType(source, R.id.distance, "field 'distanceTextView'", TextView.class);
    view = finder.findRequiredView(source, R.id.newRoute, "field 'newRouteButton' and method 'showRouteTracker'");
    target.newRouteButton = finder.castView(view, R.id.newRoute, "field 'newRouteButton'", Button.class);
    newRouteView = view;
    // The debouncing listener ignores further taps until the main thread has run once more, so a
    // quick double tap calls showRouteTracker only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showRouteTracker(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.share, "field 'shareRouteButton' and method 'shareRoute'");
    target.shareRouteButton = finder.castView(view, R.id.share, "field 'shareRouteButton'", Button.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.shareRoute(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.arrowDown, "field 'arrowDown' and method 'back'");
    target.arrowDown = finder.castView(view, R.id.arrowDown, "field 'arrowDown'", ImageView.class);
    arrowDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeTextView = null;
    target.distanceTextView = null;
    target.newRouteButton = null;
    target.shareRouteButton = null;
    target.arrowDown = null;

    newRouteView.setOnClickListener(null);
    newRouteView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    arrowDownView.setOnClickListener(null);
    arrowDownView = null;

    this.target = null;
  }
}
