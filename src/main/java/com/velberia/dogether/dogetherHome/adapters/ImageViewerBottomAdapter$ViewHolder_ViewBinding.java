/*
 * Connects one row of ImageViewerBottomAdapter to its inflated layout. The constructor finds the
 * row's image view, stores it on the holder and sends debounced taps on it to the holder's
 * onImageSelected. unbind undoes both steps and drops the holder reference, so a second unbind
 * call throws.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class ImageViewerBottomAdapter$ViewHolder_ViewBinding<T extends ImageViewerBottomAdapter.ViewHolder> implements Unbinder {
  protected T target;

  private View imageClickView;

  @UiThread
  public ImageViewerBottomAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The view is required, so the lookup throws if the layout lacks this id rather than returning
    // null. That is why unbind uses imageClickView without a null check.
    view = Utils.findRequiredView(source, R.id.image_viewer_bottom_recyclerview_item_imageview, "field 'imageView' and method 'onImageSelected'");
    target.imageView = Utils.castView(view, R.id.image_viewer_bottom_recyclerview_item_imageview, "field 'imageView'", SelectableRoundedImageView.class);
    // The view is kept in its own field so unbind can remove the click listener after the holder's
    // field has been cleared.
    imageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onImageSelected();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;

    imageClickView.setOnClickListener(null);
    imageClickView = null;

    this.target = null;
  }
}
