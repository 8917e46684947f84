/*
 * Wires the check-in and check-out buttons to WalksFragment.checkIn through debouncing listeners,
 * so rapid repeat taps are ignored. unbind detaches both listeners and releases the target.
 */
package pl.torderix.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import pl.torderix.R;

/* Generated class from Butter Knife. Do not modify! */
public class WalksFragment_ViewBinding<T extends WalksFragment> implements Unbinder {
  protected T target;

  private View checkInBtnView;

  private View checkOutBtnView;

  public WalksFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.checkInBtn, "method 'checkIn'");
    checkInBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.checkIn(clickedView);
      }
    });
    // Both buttons call the same method, which tells them apart by the clicked view's id.
    view = finder.findRequiredView(source, R.id.checkOutBtn, "method 'checkIn'");
    checkOutBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.checkIn(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    checkInBtnView.setOnClickListener(null);
    checkInBtnView = null;
    checkOutBtnView.setOnClickListener(null);
    checkOutBtnView = null;

    this.target = null;
  }
}
