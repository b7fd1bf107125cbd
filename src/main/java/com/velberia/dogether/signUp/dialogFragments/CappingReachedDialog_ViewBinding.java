/*
 * Wires CappingReachedDialog's email field and confirm button from an inflated view, and undoes
 * that wiring on unbind.
 */
package com.velberia.dogether.signUp.dialogFragments;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class CappingReachedDialog_ViewBinding<T extends CappingReachedDialog> implements Unbinder {
  protected T target;

  private View confirmButton;

  public CappingReachedDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Both lookups are required, so a layout missing either id fails at bind time rather than on
    // first use.
    target.emailText = Utils.findRequiredViewAsType(source, R.id.capping_reached_dialog_email_field, "field 'emailText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.capping_reached_dialog_confirm_button, "method 'registerEmail'");
    confirmButton = view;
    // The debouncing listener drops taps that repeat in quick succession, so a fast double tap
    // calls registerEmail once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.registerEmail();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A cleared target marks the binding as spent, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emailText = null;

    // Detaching the listener stops a late click from reaching a fragment whose views are gone.
    confirmButton.setOnClickListener(null);
    confirmButton = null;
    this.target = null;
  }
}
