/*
 * Links each @BindView field of SelectGalleryCamera to its view, following ButterKnife's
 * generated-binding pattern. The constructor looks up each view by id in the given root and casts
 * it to the field's type. unbind() clears all nine fields and the stored target, so a second call
 * throws.
 */
package com.velberia.dogether.createPost.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class SelectGalleryCamera_ViewBinding<T extends SelectGalleryCamera> implements Unbinder {
  protected T target;

  public SelectGalleryCamera_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type. Every binding
    // layout must therefore contain all nine ids.
    target.cameraGalleryViewPager = Utils.findRequiredViewAsType(source, R.id.camera_gallery_viewpager, "field 'cameraGalleryViewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.select_gallery_camera_tablayout, "field 'tabLayout'", TabLayout.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.camera_activity_selector_background, "field 'iconView'", ImageView.class);
    target.discardButton = Utils.findRequiredViewAsType(source, R.id.select_gallery_camera_close_button, "field 'discardButton'", ImageView.class);
    target.mCameraParametersLayout = Utils.findRequiredViewAsType(source, R.id.select_gallery_camera_camera_parameter_icons, "field 'mCameraParametersLayout'", RelativeLayout.class);
    target.squareCameraPreview = Utils.findRequiredViewAsType(source, R.id.select_gallery_camera_preview_view, "field 'squareCameraPreview'", TextureView.class);
    target.swapCameraBtn = Utils.findRequiredViewAsType(source, R.id.select_gallery_camera_change_camera, "field 'swapCameraBtn'", ImageView.class);
    target.changeCameraFlashBtn = Utils.findRequiredViewAsType(source, R.id.select_gallery_camera_flash_icon, "field 'changeCameraFlashBtn'", ImageView.class);
    target.proceedButton = Utils.findRequiredViewAsType(source, R.id.select_gallery_camera_accept_button, "field 'proceedButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, and calling it again throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cameraGalleryViewPager = null;
    target.tabLayout = null;
    target.iconView = null;
    target.discardButton = null;
    target.mCameraParametersLayout = null;
    target.squareCameraPreview = null;
    target.swapCameraBtn = null;
    target.changeCameraFlashBtn = null;
    target.proceedButton = null;

    this.target = null;
  }
}
