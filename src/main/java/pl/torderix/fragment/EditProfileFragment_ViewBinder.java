/*
 * Lets ButterKnife bind an EditProfileFragment by creating its view binding from the given finder
 * and source.
 */
package pl.torderix.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EditProfileFragment_ViewBinder implements ViewBinder<EditProfileFragment> {
  @Override public Unbinder bind(Finder finder, EditProfileFragment target, Object source) {
    return new EditProfileFragment_ViewBinding<>(target, finder, source);
  }
}
