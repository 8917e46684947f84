/*
 * Connects a RoutesListFragment to its layout. The constructor looks up each required view by id
 * and stores it in the fragment's fields. It also attaches debounced click listeners that call
 * back, or that call changePeriod with the clicked view. unbind reverses this by nulling the
 * fragment's fields and detaching every listener it attached. unbind may run only once per
 * binding, because a second call finds target already null and throws.
 */
package pl.torderix.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import pl.torderix.R;
import pl.torderix.extension.EmptyRecyclerView;

public class RoutesListFragment_ViewBinding<T extends RoutesListFragment> implements Unbinder {
  protected T target;

  /**
   * The click-wired views are kept here so that unbind can remove their listeners after the
   * fragment's own fields are nulled.
   */
  private View arrowDownView;

  private View dayButtonView;

  private View weekButtonView;

  private View monthButtonView;

  private View allButtonView;

  public RoutesListFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another type, and the
    // quoted text names the field in that failure.
    target.timeTextView = finder.findRequiredViewAsType(source, R.id.time, "field 'timeTextView'", TextView.class);
    target.distanceTextView = finder.findRequiredViewAsType(source, R.id.distance, "field 'distanceTextView'", TextView.class);
    target.walksListView = finder.findRequiredViewAsType(source, R.id.walksList, "field 'walksListView'", EmptyRecyclerView.class);
    target.emptyView = finder.findRequiredViewAsType(source, R.id.empty, "field 'emptyView'", TextView.class);
    View view;
    // The arrow is both a field and a click target, so it is found once and then cast, instead of
    // being looked up twice.
    view = finder.findRequiredView(source, R.id.arrowDown, "field 'arrowDown' and method 'back'");
    target.arrowDown = finder.castView(view, R.id.arrowDown, "field 'arrowDown'", ImageView.class);
    arrowDownView = view;
    // The debounced listener suppresses rapid repeat clicks, so back is not run several times for
    // one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
    // All four period buttons call the same changePeriod and pass the clicked view, which is how
    // the fragment tells day, week, month and all apart.
    view = finder.findRequiredView(source, R.id.dayButton, "method 'changePeriod'");
    dayButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.changePeriod(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.weekButton, "method 'changePeriod'");
    weekButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.changePeriod(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.monthButton, "method 'changePeriod'");
    monthButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.changePeriod(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.allButton, "method 'changePeriod'");
    allButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.changePeriod(clickedView);
      }
    });
    // The same four buttons are looked up again as Button for the list, in a fixed order: index 0
    // is day, 1 is week, 2 is month and 3 is all.
    target.buttons = Utils.listOf(
        finder.findRequiredViewAsType(source, R.id.dayButton, "field 'buttons'", Button.class), 
        finder.findRequiredViewAsType(source, R.id.weekButton, "field 'buttons'", Button.class), 
        finder.findRequiredViewAsType(source, R.id.monthButton, "field 'buttons'", Button.class), 
        finder.findRequiredViewAsType(source, R.id.allButton, "field 'buttons'", Button.class));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, and repeating it is treated as an error rather than
    // a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeTextView = null;
    target.distanceTextView = null;
    target.walksListView = null;
    target.emptyView = null;
    target.arrowDown = null;
    target.buttons = null;

    // Clearing the listeners stops these views from holding the fragment through the anonymous
    // listener classes after unbinding.
    arrowDownView.setOnClickListener(null);
    arrowDownView = null;
    dayButtonView.setOnClickListener(null);
    dayButtonView = null;
    weekButtonView.setOnClickListener(null);
    weekButtonView = null;
    monthButtonView.setOnClickListener(null);
    monthButtonView = null;
    allButtonView.setOnClickListener(null);
    allButtonView = null;

    // Nulling target last marks this binding as spent for the check at the top of unbind.
    this.target = null;
  }
}
