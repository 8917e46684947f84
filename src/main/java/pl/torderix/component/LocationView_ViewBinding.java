/*
 * Assigns LocationView's two inputs and two labels from views found through the finder, and unbind
 * later nulls the same four fields.
 */
package pl.torderix.component;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.torderix.R;

public class LocationView_ViewBinding<T extends LocationView> implements Unbinder {
  protected T target;

  public LocationView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong type fails binding at once.
    target.countryInput = finder.findRequiredViewAsType(source, R.id.country, "field 'countryInput'", EditText.class);
    target.countryLabel = finder.findRequiredViewAsType(source, R.id.countryLabel, "field 'countryLabel'", TextView.class);
    target.cityInput = finder.findRequiredViewAsType(source, R.id.city, "field 'cityInput'", EditText.class);
    target.cityLabel = finder.findRequiredViewAsType(source, R.id.cityLabel, "field 'cityLabel'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.countryInput = null;
    target.countryLabel = null;
    target.cityInput = null;
    target.cityLabel = null;

    this.target = null;
  }
}
