/*
 * Fills a RouteTrackerFragment's annotated fields from its inflated view and wires four clickable
 * views to its handlers. The recorder button calls record, the settings button calls showSettings,
 * and both the history button and the up arrow call showHistory. unbind clears the fields and
 * listeners, using the references held here because the fragment's fields are nulled first.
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

public class RouteTrackerFragment_ViewBinding<T extends RouteTrackerFragment> implements Unbinder {
  protected T target;

  private View recorderButtonView;

  private View showHistoryView;

  private View settingsView;

  private View arrowUpView;

  public RouteTrackerFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.timeTextView = finder.findRequiredViewAsType(source, R.id.time, "field 'timeTextView'", TextView.class);
    target.distanceTextView = finder.findRequiredViewAsType(source, R.id.distance, "field 'distanceTextView'", TextView.class);
    // findRequiredView throws if the layout lacks this id; the quoted description names the field
    // and method in that error.
    view = finder.findRequiredView(source, R.id.recorderButton, "field 'recorderButton' and method 'record'");
    target.recorderButton = finder.castView(view, R.id.recorderButton, "field 'recorderButton'", Button.class);
    recorderButtonView = view;
    // The debouncing listener ignores further taps until the main thread has run once more, so a
    // quick double tap calls record only once instead of toggling recording twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.record();
      }
    });
    view = finder.findRequiredView(source, R.id.showHistory, "field 'showHistoryButton' and method 'showHistory'");
    target.showHistoryButton = finder.castView(view, R.id.showHistory, "field 'showHistoryButton'", Button.class);
    showHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showHistory();
      }
    });
    view = finder.findRequiredView(source, R.id.settings, "field 'settingsButton' and method 'showSettings'");
    target.settingsButton = finder.castView(view, R.id.settings, "field 'settingsButton'", Button.class);
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showSettings();
      }
    });
    // The arrow gets its own listener but calls the same showHistory as the history button.
    view = finder.findRequiredView(source, R.id.arrowUp, "field 'arrowUpView' and method 'showHistory'");
    target.arrowUpView = finder.castView(view, R.id.arrowUp, "field 'arrowUpView'", ImageView.class);
    arrowUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showHistory();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second call, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeTextView = null;
    target.distanceTextView = null;
    target.recorderButton = null;
    target.showHistoryButton = null;
    target.settingsButton = null;
    target.arrowUpView = null;

    // Listeners are removed so the views no longer hold the fragment through the anonymous classes
    // that capture target.
    recorderButtonView.setOnClickListener(null);
    recorderButtonView = null;
    showHistoryView.setOnClickListener(null);
    showHistoryView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    arrowUpView.setOnClickListener(null);
    arrowUpView = null;

    this.target = null;
  }
}
