/*
 * Binds a PrivacySettingsDialog to its inflated layout. The constructor looks up five required
 * views by id and stores them in the dialog's fields. It then attaches debounced click listeners
 * that forward the back button to confirmDiscard and the done text to tooglePrivacy. unbind undoes
 * all of this and clears target, so it can run only once per binding.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class PrivacySettingsDialog_ViewBinding<T extends PrivacySettingsDialog> implements Unbinder {
  protected T target;

  /**
   * Holds the clicked view so unbind removes the listener from the same view it was set on;
   * viewDoneText does the same for the done text.
   */
  private View viewBackButton;

  private View viewDoneText;

  public PrivacySettingsDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class, and names the field in the message.
    target.workSwitch = Utils.findRequiredViewAsType(source, R.id.privacy_settings_work_toggle_switch, "field 'workSwitch'", TextView.class);
    target.educationSwitch = Utils.findRequiredViewAsType(source, R.id.privacy_settings_education_toggle_switch, "field 'educationSwitch'", TextView.class);
    target.locationSwitch = Utils.findRequiredViewAsType(source, R.id.privacy_settings_location_toggle_switch, "field 'locationSwitch'", TextView.class);
    target.followSwitch = Utils.findRequiredViewAsType(source, R.id.privacy_settings_follow_toggle_switch, "field 'followSwitch'", Switch.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.privacy_settings_save_button, "field 'saveButton'", TextView.class);
    view = Utils.findRequiredView(source, R.id.privacy_settings_back_button, "method 'confirmDiscard'");
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmDiscard();
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_fb_friends_done_text, "method 'tooglePrivacy'");
    viewDoneText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tooglePrivacy();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.workSwitch = null;
    target.educationSwitch = null;
    target.locationSwitch = null;
    target.followSwitch = null;
    target.saveButton = null;

    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
    viewDoneText.setOnClickListener(null);
    viewDoneText = null;

    this.target = null;
  }
}
