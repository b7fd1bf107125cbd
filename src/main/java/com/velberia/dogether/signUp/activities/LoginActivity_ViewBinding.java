/*
 * Connects LoginActivity's view fields to views looked up by id in the given root and casts each
 * to its field's type. unbind nulls every field and the target, so a second call finds no target
 * and throws.
 */
package com.velberia.dogether.signUp.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.slider.library.SliderLayout;
import com.facebook.login.widget.LoginButton;
import com.velberia.dogether.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing or the view has the
    // wrong type.
    target.facebookLoginButton = Utils.findRequiredViewAsType(source, R.id.login_facebook_button, "field 'facebookLoginButton'", ImageView.class);
    target.privacyPolicyButton = Utils.findRequiredViewAsType(source, R.id.login_activity_privacy_button, "field 'privacyPolicyButton'", TextView.class);
    target.termsOfServicesButton = Utils.findRequiredViewAsType(source, R.id.login_activity_terms_button, "field 'termsOfServicesButton'", TextView.class);
    target.fbLoginButtonNative = Utils.findRequiredViewAsType(source, R.id.connectWithFbButton, "field 'fbLoginButtonNative'", LoginButton.class);
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.login_logo, "field 'logoImage'", ImageView.class);
    target.loginButtonsLayout = Utils.findRequiredViewAsType(source, R.id.login_button_layout, "field 'loginButtonsLayout'", RelativeLayout.class);
    target.termsAndPrivacyLayout = Utils.findRequiredViewAsType(source, R.id.terms_and_policy_layout, "field 'termsAndPrivacyLayout'", LinearLayout.class);
    target.imageSlider = Utils.findRequiredViewAsType(source, R.id.login_activity_image_slider, "field 'imageSlider'", SliderLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.facebookLoginButton = null;
    target.privacyPolicyButton = null;
    target.termsOfServicesButton = null;
    target.fbLoginButtonNative = null;
    target.logoImage = null;
    target.loginButtonsLayout = null;
    target.termsAndPrivacyLayout = null;
    target.imageSlider = null;

    this.target = null;
  }
}
