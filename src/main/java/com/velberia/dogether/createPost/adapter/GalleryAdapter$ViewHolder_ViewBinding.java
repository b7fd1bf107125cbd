/*
 * Attaches the photo and check-indicator views of one gallery grid cell to its holder by id,
 * accepting either view as missing. unbind nulls both fields and throws if it is called a second
 * time.
 */
package com.velberia.dogether.createPost.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class GalleryAdapter$ViewHolder_ViewBinding<T extends GalleryAdapter.ViewHolder> implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings have already been released.
   */
  protected T target;

  public GalleryAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.imageview = Utils.findOptionalViewAsType(source, R.id.gallery_4x4_grid_item_photo, "field 'imageview'", ImageView.class);
    target.selectIndicator = Utils.findOptionalViewAsType(source, R.id.gallery_4x4_grid_item_check_indicator, "field 'selectIndicator'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageview = null;
    target.selectIndicator = null;

    this.target = null;
  }
}
