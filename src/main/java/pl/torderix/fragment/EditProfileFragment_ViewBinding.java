/*
 * Connects EditProfileFragment's annotated view fields and click methods to the views of its
 * layout, and undoes that on unbind. The constructor looks up each view by id and fails if one is
 * missing or has the wrong type. It assigns each view to the fragment's field and sets click
 * listeners that call changePhoto, deleteAccount and saveForm. unbind sets the same fields to
 * null, removes the three listeners and clears target, so a second unbind throws.
 */
package pl.torderix.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import pl.torderix.R;
import pl.torderix.component.DatePickerView;
import pl.torderix.component.LocationView;
import pl.torderix.component.YearPickerView;

public class EditProfileFragment_ViewBinding<T extends EditProfileFragment> implements Unbinder {
  /**
   * Null after unbind; unbind uses this as the sign that bindings were already cleared.
   */
  protected T target;

  /**
   * The three clickable views are kept so unbind can remove the listeners from the same views they
   * were set on.
   */
  private View changePhotoView;

  private View deleteAccountView;

  private View saveBtnView;

  public EditProfileFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The string names the field in the error raised when the id is missing or the view has
    // another type.
    target.imageView = finder.findRequiredViewAsType(source, R.id.accountImage, "field 'imageView'", ImageView.class);
    target.nickEditText = finder.findRequiredViewAsType(source, R.id.nick, "field 'nickEditText'", EditText.class);
    target.emailEditText = finder.findRequiredViewAsType(source, R.id.email, "field 'emailEditText'", EditText.class);
    target.firstNameEditText = finder.findRequiredViewAsType(source, R.id.firstname, "field 'firstNameEditText'", EditText.class);
    target.lastNameEditText = finder.findRequiredViewAsType(source, R.id.lastname, "field 'lastNameEditText'", EditText.class);
    target.phoneNumberEditText = finder.findRequiredViewAsType(source, R.id.phoneNumber, "field 'phoneNumberEditText'", EditText.class);
    target.userGenderFemaleRadio = finder.findRequiredViewAsType(source, R.id.userGenderFemale, "field 'userGenderFemaleRadio'", RadioButton.class);
    target.userGenderMaleRadio = finder.findRequiredViewAsType(source, R.id.userGenderMale, "field 'userGenderMaleRadio'", RadioButton.class);
    target.locationView = finder.findRequiredViewAsType(source, R.id.locationSpinners, "field 'locationView'", LocationView.class);
    target.userBirthdayPicker = finder.findRequiredViewAsType(source, R.id.userBirthday, "field 'userBirthdayPicker'", DatePickerView.class);
    target.dogGenderFemaleRadio = finder.findRequiredViewAsType(source, R.id.dogGenderFemale, "field 'dogGenderFemaleRadio'", RadioButton.class);
    target.dogGenderMaleRadio = finder.findRequiredViewAsType(source, R.id.dogGenderMale, "field 'dogGenderMaleRadio'", RadioButton.class);
    target.foodEditText = finder.findRequiredViewAsType(source, R.id.food, "field 'foodEditText'", EditText.class);
    target.vetEditText = finder.findRequiredViewAsType(source, R.id.vet, "field 'vetEditText'", EditText.class);
    target.breedEditText = finder.findRequiredViewAsType(source, R.id.breed, "field 'breedEditText'", EditText.class);
    target.dogBirthYearPicker = finder.findRequiredViewAsType(source, R.id.dogBirthYear, "field 'dogBirthYearPicker'", YearPickerView.class);
    target.aboutEditText = finder.findRequiredViewAsType(source, R.id.about, "field 'aboutEditText'", EditText.class);
    target.favouriteSpotsEditText = finder.findRequiredViewAsType(source, R.id.favouriteWalkSpots, "field 'favouriteSpotsEditText'", EditText.class);
    // For the click views only the id is checked, not the type, since any View can take a click
    // listener.
    view = finder.findRequiredView(source, R.id.changePhoto, "method 'changePhoto'");
    changePhotoView = view;
    // DebouncingOnClickListener ignores rapid repeated clicks, so a double tap does not call the
    // method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.changePhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.deleteAccount, "method 'deleteAccount'");
    deleteAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.deleteAccount();
      }
    });
    view = finder.findRequiredView(source, R.id.saveBtn, "method 'saveForm'");
    saveBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.saveForm();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Prevents unbinding twice, because the fields and views below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;
    target.nickEditText = null;
    target.emailEditText = null;
    target.firstNameEditText = null;
    target.lastNameEditText = null;
    target.phoneNumberEditText = null;
    target.userGenderFemaleRadio = null;
    target.userGenderMaleRadio = null;
    target.locationView = null;
    target.userBirthdayPicker = null;
    target.dogGenderFemaleRadio = null;
    target.dogGenderMaleRadio = null;
    target.foodEditText = null;
    target.vetEditText = null;
    target.breedEditText = null;
    target.dogBirthYearPicker = null;
    target.aboutEditText = null;
    target.favouriteSpotsEditText = null;

    // Removing the listeners stops the views from calling into the fragment after unbind.
    changePhotoView.setOnClickListener(null);
    changePhotoView = null;
    deleteAccountView.setOnClickListener(null);
    deleteAccountView = null;
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;

    // Cleared last; the check at the top of unbind tests this null value.
    this.target = null;
  }
}
