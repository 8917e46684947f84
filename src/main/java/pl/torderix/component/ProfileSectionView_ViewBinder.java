/*
 * Butter Knife entry point for ProfileSectionView: bind returns a ProfileSectionView_ViewBinding
 * that assigns the target's header and content fields.
 */
package pl.torderix.component;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ProfileSectionView_ViewBinder implements ViewBinder<ProfileSectionView> {
  @Override public Unbinder bind(Finder finder, ProfileSectionView target, Object source) {
    return new ProfileSectionView_ViewBinding<>(target, finder, source);
  }
}
