/*
 * Puts the RecyclerView with id gallery_fragment_recycler_view into GalleryFragment.photoGrid.
 * unbind sets that field back to null and can run only once.
 */
package com.velberia.dogether.createPost.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class GalleryFragment_ViewBinding<T extends com.velberia.dogether.createPost.fragments.GalleryFragment> implements Unbinder {
  protected T target;

  public GalleryFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.photoGrid = Utils.findRequiredViewAsType(source, R.id.gallery_fragment_recycler_view, "field 'photoGrid'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photoGrid = null;

    this.target = null;
  }
}
