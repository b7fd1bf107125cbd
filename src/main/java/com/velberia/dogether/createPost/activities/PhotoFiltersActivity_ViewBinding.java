/*
 * Connects the photo filter layout to a PhotoFiltersActivity. The constructor finds the recycler,
 * the auto-fix toggle and the GPU image view by id and stores them in the activity. It gives each
 * of five buttons a debounced listener that calls the activity's single onClick, which chooses the
 * action by view id. unbind nulls the three fields, detaches every listener and may run only once.
 */
package com.velberia.dogether.createPost.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.gpuFilter.GPUImageView;

public class PhotoFiltersActivity_ViewBinding<T extends PhotoFiltersActivity> implements Unbinder {
    /**
     * A null value here means unbind has already run.
     */
    protected T target;
    /**
     * These five view fields exist so unbind can detach the listeners; only the auto-fix toggle is
     * also stored in the activity.
     */
    private View autoFixView;
    private View acceptView;
    private View cropView;
    private View rotateView;
    private View closeView;

    public PhotoFiltersActivity_ViewBinding(final T target, View view) {
        this.target = target;
        target.mFilterRecyclerView = Utils.findRequiredViewAsType(view, R.id.photo_filter_recycler_view, "field 'mFilterRecyclerView'", RecyclerView.class);
        // Fetched as a plain View because it is both a field and a click source; castView then
        // requires a ToggleButton.
        View autoFix = Utils.findRequiredView(view, R.id.photo_filter_auto_fix, "field 'mAutoFix' and method 'onClick'");
        target.mAutoFix = Utils.castView(autoFix, R.id.photo_filter_auto_fix, "field 'mAutoFix'", ToggleButton.class);
        this.autoFixView = autoFix;
        autoFix.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.photoFilterPrimary = Utils.findRequiredViewAsType(view, R.id.photo_filter_primary_view, "field 'photoFilterPrimary'", GPUImageView.class);
        // Accept, crop, rotate and close have no activity field, only a listener that passes the
        // clicked view to onClick, whose id selects the case.
        View accept = Utils.findRequiredView(view, R.id.photo_filter_accept_button, "method 'onClick'");
        this.acceptView = accept;
        accept.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        View crop = Utils.findRequiredView(view, R.id.photo_filter_crop_image, "method 'onClick'");
        this.cropView = crop;
        crop.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        View rotate = Utils.findRequiredView(view, R.id.photo_filter_rotate_image, "method 'onClick'");
        this.rotateView = rotate;
        rotate.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        View close = Utils.findRequiredView(view, R.id.photo_filter_close_button, "method 'onClick'");
        this.closeView = close;
        close.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The check turns a second unbind into an IllegalStateException before any field is
        // touched.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mFilterRecyclerView = null;
        target.mAutoFix = null;
        target.photoFilterPrimary = null;
        this.autoFixView.setOnClickListener(null);
        this.autoFixView = null;
        this.acceptView.setOnClickListener(null);
        this.acceptView = null;
        this.cropView.setOnClickListener(null);
        this.cropView = null;
        this.rotateView.setOnClickListener(null);
        this.rotateView = null;
        this.closeView.setOnClickListener(null);
        this.closeView = null;
        // Cleared last, so a failure earlier in unbind leaves the binding still marked as active.
        this.target = null;
    }
}
