package com.velberia.dogether.signUp.callbacks;

/**
 * The sign-up pages report to the onboarding host through this: the sign-up cap was reached, the
 * verification code was typed, or it was submitted.
 */
public interface SignUpCallback {

    void showCappingDialog();

    void onVerificationInput(String editTextValue);

    void onVerificationSubmitted();
}
