/*
 * Binds a ProfilePictureView to its layout. Ten required views are looked up and stored in its
 * fields. The back button, edit button and select-photo text also get debounced listeners that all
 * call the same onClick, which tells them apart by view id. unbind nulls every field, removes the
 * three listeners and clears target, so a second call throws IllegalStateException.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.cropView.CropView;
import com.velberia.dogether.utils.RippleView;

public class ProfilePictureView_ViewBinding<T extends ProfilePictureView> implements Unbinder {
  protected T target;

  /**
   * Each clickable view is kept so that unbind removes the listener from exactly the view it was
   * set on.
   */
  private View viewBackButton;

  private View viewEditButton;

  private View viewSelectPhotoText;

  public ProfilePictureView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A view that is both a field and a click target is found once, cast separately with castView,
    // then given its listener. A wrong type fails with the field's name in the message.
    view = Utils.findRequiredView(source, R.id.profile_picture_back_button, "field 'backButton' and method 'onClick'");
    target.backButton = Utils.castView(view, R.id.profile_picture_back_button, "field 'backButton'", RippleView.class);
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing the clicked view lets onClick switch on its id and then on its tag.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_picture_edit_button, "field 'editButton' and method 'onClick'");
    target.editButton = Utils.castView(view, R.id.profile_picture_edit_button, "field 'editButton'", RippleView.class);
    viewEditButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a click handler need only the typed lookup.
    target.profileImageCropView = Utils.findRequiredViewAsType(source, R.id.profile_picture_crop_view, "field 'profileImageCropView'", CropView.class);
    target.profileImagePreview = Utils.findRequiredViewAsType(source, R.id.profile_picture_preview, "field 'profileImagePreview'", ImageView.class);
    target.proceedButton = Utils.findRequiredViewAsType(source, R.id.profile_picture_proceed, "field 'proceedButton'", ImageView.class);
    target.discardButton = Utils.findRequiredViewAsType(source, R.id.profile_picture_discard, "field 'discardButton'", ImageView.class);
    target.bottomSheetLayout = Utils.findRequiredViewAsType(source, R.id.profile_picture_bottom_sheet, "field 'bottomSheetLayout'", BottomSheetLayout.class);
    target.profileCropLayout = Utils.findRequiredViewAsType(source, R.id.profile_picture_crop_layout, "field 'profileCropLayout'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.profile_picture_progress_bar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.profile_picture_select_photo_text, "field 'selectPhotoTextView' and method 'onClick'");
    target.selectPhotoTextView = Utils.castView(view, R.id.profile_picture_select_photo_text, "field 'selectPhotoTextView'", TextView.class);
    viewSelectPhotoText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The dialog calls unbind from onDestroyView. A repeated call finds target null and throws
    // instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.backButton = null;
    target.editButton = null;
    target.profileImageCropView = null;
    target.profileImagePreview = null;
    target.proceedButton = null;
    target.discardButton = null;
    target.bottomSheetLayout = null;
    target.profileCropLayout = null;
    target.progressBar = null;
    target.selectPhotoTextView = null;

    // Listeners are removed before the references are dropped, so these views no longer call back
    // into the dialog.
    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
    viewEditButton.setOnClickListener(null);
    viewEditButton = null;
    viewSelectPhotoText.setOnClickListener(null);
    viewSelectPhotoText = null;

    this.target = null;
  }
}
