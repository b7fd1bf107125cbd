/*
 * Connects EditProfileActivity to its layout. Each required view is looked up by id, and the six
 * text and edit fields are cast and assigned to the activity's fields. Every clickable view gets a
 * debouncing listener that calls the matching activity method. A text field and its separate edit
 * icon call the same method, and the back and save buttons both call onClick, which tells them
 * apart by view id. unbind reverses all of this and may run only once.
 */
package com.velberia.dogether.dogetherHome.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class EditProfileActivity_ViewBinding<T extends EditProfileActivity> implements Unbinder {
  /**
   * Kept so unbind can null the target's view fields; unbind also nulls it, and a second unbind
   * checks for that.
   */
  protected T target;

  /**
   * Each View field below is held only so unbind can remove its click listener.
   */
  private View basicTextfieldView;

  private View locationTextfieldView;

  private View workTextfieldView;

  private View educationTextfieldView;

  private View interestsTextfieldView;

  private View backButtonView;

  private View saveButtonView;

  private View basicEditView;

  private View locationEditView;

  private View workEditView;

  private View educationEditView;

  private View interestsEditView;

  /**
   * findRequiredView throws when an id is missing from the layout. The description strings name
   * the field or method for that error, and castView checks the view's type.
   */
  public EditProfileActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.edit_profile_card_basic_textfield, "field 'basic' and method 'showProhibitedMessage'");
    target.basic = Utils.castView(view, R.id.edit_profile_card_basic_textfield, "field 'basic'", TextView.class);
    basicTextfieldView = view;
    // ButterKnife's debouncing listener filters rapid repeat clicks before doClick calls into the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showProhibitedMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_profile_card_location_textfield, "field 'location' and method 'onChangeLocationClicked'");
    target.location = Utils.castView(view, R.id.edit_profile_card_location_textfield, "field 'location'", TextView.class);
    locationTextfieldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeLocationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_profile_card_work_textfield, "field 'work' and method 'showWorkList'");
    target.work = Utils.castView(view, R.id.edit_profile_card_work_textfield, "field 'work'", TextView.class);
    workTextfieldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showWorkList();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_profile_card_education_textfield, "field 'education' and method 'showEducationList'");
    target.education = Utils.castView(view, R.id.edit_profile_card_education_textfield, "field 'education'", TextView.class);
    educationTextfieldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showEducationList();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_profile_card_interests_textfield, "field 'interestsTextfield' and method 'showInterestsSelectDialog'");
    target.interestsTextfield = Utils.castView(view, R.id.edit_profile_card_interests_textfield, "field 'interestsTextfield'", TextView.class);
    interestsTextfieldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showInterestsSelectDialog();
      }
    });
    // bio has no click handler, so it is looked up and cast in one step and no View reference is
    // kept.
    target.bio = Utils.findRequiredViewAsType(source, R.id.edit_profile_card_bio_textfield, "field 'bio'", EditText.class);
    // Back and save pass the clicked view so onClick can switch on its id.
    view = Utils.findRequiredView(source, R.id.edit_profile_back_button, "method 'onClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_edit_profile_button, "method 'onClick'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The edit icons are not assigned to any field of the activity; they are held here only for
    // unbinding.
    view = Utils.findRequiredView(source, R.id.edit_profile_card_basic_edit, "method 'showProhibitedMessage'");
    basicEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showProhibitedMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_profile_card_location_edit, "method 'onChangeLocationClicked'");
    locationEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeLocationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_profile_card_work_edit, "method 'showWorkList'");
    workEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showWorkList();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_profile_card_education_edit, "method 'showEducationList'");
    educationEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showEducationList();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_profile_card_interests_edit, "method 'showInterestsSelectDialog'");
    interestsEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showInterestsSelectDialog();
      }
    });
  }

  /**
   * Fails with IllegalStateException if already unbound. Otherwise it nulls the activity's view
   * fields, removes each click listener and drops each reference. target is cleared last, so a
   * second call trips the check.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.basic = null;
    target.location = null;
    target.work = null;
    target.education = null;
    target.interestsTextfield = null;
    target.bio = null;

    basicTextfieldView.setOnClickListener(null);
    basicTextfieldView = null;
    locationTextfieldView.setOnClickListener(null);
    locationTextfieldView = null;
    workTextfieldView.setOnClickListener(null);
    workTextfieldView = null;
    educationTextfieldView.setOnClickListener(null);
    educationTextfieldView = null;
    interestsTextfieldView.setOnClickListener(null);
    interestsTextfieldView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    basicEditView.setOnClickListener(null);
    basicEditView = null;
    locationEditView.setOnClickListener(null);
    locationEditView = null;
    workEditView.setOnClickListener(null);
    workEditView = null;
    educationEditView.setOnClickListener(null);
    educationEditView = null;
    interestsEditView.setOnClickListener(null);
    interestsEditView = null;

    this.target = null;
  }
}
