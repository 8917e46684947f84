/*
 * ButterKnife binding for SendMessageFragment. It assigns the message input, header and image by
 * id, and keeps the send button itself so unbind can detach the click listener it installs. After
 * unbind, the fragment's fields are null and the button no longer calls the fragment.
 */
package pl.torderix.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import pl.torderix.R;

/**
 * Fills SendMessageFragment's fields and wires the send button to send(). Unbind works only once.
 */
public class SendMessageFragment_ViewBinding<T extends SendMessageFragment> implements Unbinder {
  protected T target;

  /**
   * Held only for unbind, because the fragment has no field for the button.
   */
  private View sendBtn;

  public SendMessageFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.messageText = finder.findRequiredViewAsType(source, R.id.messageText, "field 'messageText'", EditText.class);
    target.headerText = finder.findRequiredViewAsType(source, R.id.messageHeader, "field 'headerText'", TextView.class);
    target.imageView = finder.findRequiredViewAsType(source, R.id.accountImage, "field 'imageView'", ImageView.class);
    // The description names the send method, so a missing button is reported against that method
    // rather than a field.
    view = finder.findRequiredView(source, R.id.sendBtn, "method 'send'");
    sendBtn = view;
    // The debouncing listener ignores further clicks until its re-enable runs on the main thread,
    // so a quick double tap calls send() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.send();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.messageText = null;
    target.headerText = null;
    target.imageView = null;

    // Removing the listener drops the button's reference to the fragment through the captured
    // target.
    sendBtn.setOnClickListener(null);
    sendBtn = null;

    this.target = null;
  }
}
