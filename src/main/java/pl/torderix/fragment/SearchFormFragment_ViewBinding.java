/*
 * Binds a SearchFormFragment to its layout. The constructor fills the fragment's eight view fields
 * by id and wires the search button, through a debounced click listener, to search with the
 * clicked view. unbind clears those fields and the button's listener, and it can run only once.
 */
package pl.torderix.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import pl.torderix.R;
import pl.torderix.component.LocationView;

public class SearchFormFragment_ViewBinding<T extends SearchFormFragment> implements Unbinder {
  protected T target;

  /**
   * Only the search button is kept here, since it is the one view whose listener unbind must
   * remove.
   */
  private View searchBtnView;

  public SearchFormFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Each required lookup fails with the quoted field name if the id is absent or the view is not
    // of the given type.
    target.locationView = finder.findRequiredViewAsType(source, R.id.locationSpinners, "field 'locationView'", LocationView.class);
    target.nick = finder.findRequiredViewAsType(source, R.id.nick, "field 'nick'", EditText.class);
    target.email = finder.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.userGenderRadio = finder.findRequiredViewAsType(source, R.id.userGenderRadio, "field 'userGenderRadio'", RadioGroup.class);
    target.userAge = finder.findRequiredViewAsType(source, R.id.user_age, "field 'userAge'", EditText.class);
    target.dogAge = finder.findRequiredViewAsType(source, R.id.dog_age, "field 'dogAge'", EditText.class);
    target.breed = finder.findRequiredViewAsType(source, R.id.breed, "field 'breed'", EditText.class);
    target.dogGenderRadio = finder.findRequiredViewAsType(source, R.id.dogGenderRadio, "field 'dogGenderRadio'", RadioGroup.class);
    View view;
    // The button is not stored in the fragment, and its only use is the click that leads to
    // search.
    view = finder.findRequiredView(source, R.id.searchBtn, "method 'search'");
    searchBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.search(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.locationView = null;
    target.nick = null;
    target.email = null;
    target.userGenderRadio = null;
    target.userAge = null;
    target.dogAge = null;
    target.breed = null;
    target.dogGenderRadio = null;

    // Detaching the listener stops the button from holding the fragment through the anonymous
    // class.
    searchBtnView.setOnClickListener(null);
    searchBtnView = null;

    this.target = null;
  }
}
