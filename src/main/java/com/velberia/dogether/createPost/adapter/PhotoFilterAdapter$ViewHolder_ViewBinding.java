/*
 * Attaches the filter preview image and the filter name views of one filter row to its holder.
 * Unlike the other row bindings, both views are required, so a layout missing either one makes
 * construction fail. unbind nulls both fields and throws if it is called a second time.
 */
package com.velberia.dogether.createPost.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class PhotoFilterAdapter$ViewHolder_ViewBinding<T extends PhotoFilterAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public PhotoFilterAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.filterImage = Utils.findRequiredViewAsType(source, R.id.photo_filter_image, "field 'filterImage'", SelectableRoundedImageView.class);
    target.filterType = Utils.findRequiredViewAsType(source, R.id.photo_filter_type, "field 'filterType'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.filterImage = null;
    target.filterType = null;

    this.target = null;
  }
}
