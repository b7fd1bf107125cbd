/*
 * Wires four views of an ImageViewerDialog's layout into the dialog's fields and clears them again
 * on unbind. The constructor looks up each view by id in the source view and casts it to the
 * field's type. unbind nulls those fields and drops the target, so each binding can be unbound
 * only once.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.zoomView.ZoomageView;

public class ImageViewerDialog_ViewBinding<T extends ImageViewerDialog> implements Unbinder {

    protected T target;

    @UiThread
    public ImageViewerDialog_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an error naming the quoted field if the id is missing
        // from source or the view has another type, so a layout change shows up here rather than
        // later.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.image_viewer_bottom_recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.sliderLayout = Utils.findRequiredViewAsType(source, R.id.image_viewer_dialog_image_slider, "field 'sliderLayout'", ViewPager.class);
        target.singleImageProgressbar = Utils.findRequiredViewAsType(source, R.id.image_viewer_dialog_imageview_progress_bar, "field 'singleImageProgressbar'", ProgressBar.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_viewer_dialog_single_image_view, "field 'imageView'", ZoomageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of silently doing nothing, because the first call sets
        // target to null at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recyclerView = null;
        target.sliderLayout = null;
        target.singleImageProgressbar = null;
        target.imageView = null;

        this.target = null;
    }
}
