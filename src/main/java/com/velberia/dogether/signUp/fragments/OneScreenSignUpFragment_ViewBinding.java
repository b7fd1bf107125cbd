/*
 * Connects a sign-up fragment's layout to its fields and click handlers through ButterKnife's
 * Unbinder contract. The constructor finds each required view in the given root, casts it and
 * stores it on the target. For five of those views it also attaches debounced click listeners that
 * call methods on the target, and both picture views route to onPictureChange. It keeps its own
 * references to the clickable views so unbind can detach their listeners later. unbind can run
 * only once, because the second call throws.
 */
package com.velberia.dogether.signUp.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.roundview.RoundTextView;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

/**
 * The type parameter lets the same binding serve the fragment or any subclass of it.
 */
public class OneScreenSignUpFragment_ViewBinding<T extends OneScreenSignUpFragment> implements Unbinder {
  protected T target;

  /**
   * The clickable views are held here only so unbind can clear their listeners.
   */
  private View birthdayView;

  private View localityView;

  private View profilePictureView;

  private View profilePictureWarningView;

  private View proceedButtonView;

  /**
   * Every id looked up must exist in source, or the required lookup fails; the description strings
   * name the field and method for that failure message.
   */
  public OneScreenSignUpFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.sign_up_birthday_textfield, "field 'birthday' and method 'chooseDob'");
    target.birthday = Utils.castView(view, R.id.sign_up_birthday_textfield, "field 'birthday'", EditText.class);
    birthdayView = view;
    // The debouncing listener makes a quick double tap call chooseDob only once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseDob();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up_locality_textfield, "field 'locality' and method 'chooseLocation'");
    target.locality = Utils.castView(view, R.id.sign_up_locality_textfield, "field 'locality'", EditText.class);
    localityView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseLocation();
      }
    });
    target.username = Utils.findRequiredViewAsType(source, R.id.sign_up_username_textfield, "field 'username'", EditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.sign_up_email_textfield, "field 'email'", EditText.class);
    view = Utils.findRequiredView(source, R.id.sign_up_profile_picture, "field 'profilePicture' and method 'onPictureChange'");
    target.profilePicture = Utils.castView(view, R.id.sign_up_profile_picture, "field 'profilePicture'", SelectableRoundedImageView.class);
    profilePictureView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPictureChange();
      }
    });
    // The warning badge calls the same handler as the picture, so tapping either one starts the
    // same picture flow.
    view = Utils.findRequiredView(source, R.id.sign_up_empty_profile_picture_warning, "field 'profilePictureWarning' and method 'onPictureChange'");
    target.profilePictureWarning = Utils.castView(view, R.id.sign_up_empty_profile_picture_warning, "field 'profilePictureWarning'", RoundTextView.class);
    profilePictureWarningView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPictureChange();
      }
    });
    target.birthdayError = Utils.findRequiredViewAsType(source, R.id.sign_up_birthday_error, "field 'birthdayError'", ImageButton.class);
    target.localityError = Utils.findRequiredViewAsType(source, R.id.sign_up_locality_error, "field 'localityError'", ImageButton.class);
    target.usernameError = Utils.findRequiredViewAsType(source, R.id.sign_up_username_error, "field 'usernameError'", ImageButton.class);
    target.emailError = Utils.findRequiredViewAsType(source, R.id.sign_up_email_error, "field 'emailError'", ImageButton.class);
    // The proceed button has a listener but no field on the target, so this local reference is the
    // only handle unbind has to clear it.
    view = Utils.findRequiredView(source, R.id.one_screen_signup_proceed_button, "method 'sendSignUpRequest'");
    proceedButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendSignUpRequest();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target marks the bindings as cleared, because the last step of this method nulls it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.birthday = null;
    target.locality = null;
    target.username = null;
    target.email = null;
    target.profilePicture = null;
    target.profilePictureWarning = null;
    target.birthdayError = null;
    target.localityError = null;
    target.usernameError = null;
    target.emailError = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // fragment reachable after unbind.
    birthdayView.setOnClickListener(null);
    birthdayView = null;
    localityView.setOnClickListener(null);
    localityView = null;
    profilePictureView.setOnClickListener(null);
    profilePictureView = null;
    profilePictureWarningView.setOnClickListener(null);
    profilePictureWarningView = null;
    proceedButtonView.setOnClickListener(null);
    proceedButtonView = null;

    this.target = null;
  }
}
