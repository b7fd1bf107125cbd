/*
 * Binds EmailVerificationFragment's four code boxes, email label and timer and resend labels by
 * id. It also wires two views to fragment methods: the resend text to resendCode and the verify
 * button to verifyCode. Listeners are attached in the constructor and removed in unbind, which
 * also nulls every bound field and the target. After that, the fragment's null checks on timerText
 * and getCodeText see that the views are gone.
 */
package com.velberia.dogether.signUp.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class EmailVerificationFragment_ViewBinding<T extends EmailVerificationFragment> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can detach the click listeners set on these two views.
     */
    private View resendView;
    private View verifyView;

    public EmailVerificationFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.firstPlaceText = Utils.findRequiredViewAsType(source, R.id.email_verification_code_edit_text_1, "field 'firstPlaceText'", EditText.class);
        target.secondPlaceText = Utils.findRequiredViewAsType(source, R.id.email_verification_code_edit_text_2, "field 'secondPlaceText'", EditText.class);
        target.thirdPlaceText = Utils.findRequiredViewAsType(source, R.id.email_verification_code_edit_text_3, "field 'thirdPlaceText'", EditText.class);
        target.fourthPlaceText = Utils.findRequiredViewAsType(source, R.id.email_verification_code_edit_text_4, "field 'fourthPlaceText'", EditText.class);
        target.emailInfoText = Utils.findRequiredViewAsType(source, R.id.email_verification_email_info_text, "field 'emailInfoText'", TextView.class);
        View view;
        // This view is both a bound field and a click target, so it is looked up once as a plain
        // View and then cast for the field.
        view = Utils.findRequiredView(source, R.id.email_verification_resend_text, "field 'resendText' and method 'resendCode'");
        target.resendText = Utils.castView(view, R.id.email_verification_resend_text, "field 'resendText'", TextView.class);
        resendView = view;
        // ButterKnife's debouncing listener ignores further clicks until a re-enable step posted
        // on the first click has run on the main thread, so a burst of taps within one frame calls
        // resendCode once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.resendCode();
            }
        });
        target.getCodeText = Utils.findRequiredViewAsType(source, R.id.email_verification_get_code_text, "field 'getCodeText'", TextView.class);
        target.timerText = Utils.findRequiredViewAsType(source, R.id.email_verification_timer_text, "field 'timerText'", TextView.class);
        target.timerResendText = Utils.findRequiredViewAsType(source, R.id.email_verification_resend_timer_text, "field 'timerResendText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.email_verification_verify_button, "method 'verifyCode'");
        verifyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.verifyCode();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.firstPlaceText = null;
        target.secondPlaceText = null;
        target.thirdPlaceText = null;
        target.fourthPlaceText = null;
        target.emailInfoText = null;
        target.resendText = null;
        target.getCodeText = null;
        target.timerText = null;
        target.timerResendText = null;

        // Detaching the listeners drops their references to the fragment along with the views.
        resendView.setOnClickListener(null);
        resendView = null;
        verifyView.setOnClickListener(null);
        verifyView = null;

        this.target = null;
    }
}
