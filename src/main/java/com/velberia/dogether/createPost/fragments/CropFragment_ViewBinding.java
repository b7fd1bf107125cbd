/*
 * Connects CropFragment to its inflated layout. It puts the crop_view into the fragment's cropView
 * field and sends clicks on crop_button and cancel_button to the fragment's onClick through
 * debounced listeners. unbind reverses all of this and may run only once.
 */
package com.velberia.dogether.createPost.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.cropView.CropView;

public class CropFragment_ViewBinding<T extends com.velberia.dogether.createPost.fragments.CropFragment> implements Unbinder {
  protected T target;

  private View cropButtonView;

  private View cancelButtonView;

  /**
   * findRequiredView fails if any of the three ids is missing from source, so the layout must
   * contain all of them.
   */
  public CropFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.cropView = Utils.findRequiredViewAsType(source, R.id.crop_view, "field 'cropView'", CropView.class);
    view = Utils.findRequiredView(source, R.id.crop_button, "method 'onClick'");
    cropButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onClick'");
    cancelButtonView = view;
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
    // A second unbind throws because target was already set to null at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cropView = null;

    // Removing the listeners stops clicks from reaching a fragment whose view has been destroyed.
    cropButtonView.setOnClickListener(null);
    cropButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;

    this.target = null;
  }
}
