/*
 * Binds InfoDogFragment's header and message views and connects the send button to its save
 * method. All of this is undone on unbind.
 */
package pl.torderix.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import pl.torderix.R;

public class InfoDogFragment_ViewBinding<T extends InfoDogFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener it installed.
   */
  private View sendButton;

  public InfoDogFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.headerTextView = finder.findRequiredViewAsType(source, R.id.messageHeader, "field 'headerTextView'", TextView.class);
    target.messageTextView = finder.findRequiredViewAsType(source, R.id.messageText, "field 'messageTextView'", EditText.class);
    sendButton = finder.findRequiredView(source, R.id.sendButton, "method 'save'");
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // processed, so a fast double tap does not call save twice.
    sendButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.save(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind is rejected, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerTextView = null;
    target.messageTextView = null;

    // Removing the listener stops the button from holding the fragment through the anonymous class
    // and from calling save after unbind.
    sendButton.setOnClickListener(null);
    sendButton = null;

    this.target = null;
  }
}
