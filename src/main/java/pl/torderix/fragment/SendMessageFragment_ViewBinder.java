/*
 * Creates the view binding for a SendMessageFragment by handing the finder, the target and the
 * source view to its constructor.
 */
package pl.torderix.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SendMessageFragment_ViewBinder implements ViewBinder<SendMessageFragment> {
  @Override public Unbinder bind(final Finder finder, final SendMessageFragment target, Object source) {
    return new SendMessageFragment_ViewBinding<>(target, finder, source);
  }
}
