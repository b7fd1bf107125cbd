/*
 * Binds AllSuggestedSectionDialog's four view fields and its two click targets, and undoes the
 * binding in unbind. Every view is looked up with the required-view helpers, so a layout lacking
 * any of them makes construction throw instead of leaving a null field. The back arrow and the
 * retry button both call the dialog's single onClick, which tells them apart by view id. unbind
 * clears the fields and listeners and throws IllegalStateException on a second call.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class AllSuggestedSectionDialog_ViewBinding<T extends AllSuggestedSectionDialog> implements Unbinder
{
    protected T target;

    /**
     * Held so unbind can detach the listener.
     */
    private View backArrowView;

    private View retryButtonView;

    public AllSuggestedSectionDialog_ViewBinding(final T target, View view)
    {
        this.target = target;

        target.progressBar = Utils.findRequiredViewAsType(view, R.id.all_suggested_section_dialog_progress_bar, "field 'progressBar'", LinearLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.all_suggested_section_dialog_recycler, "field 'recyclerView'", RecyclerView.class);
        target.noInternetConnectionLayout = Utils.findRequiredViewAsType(view, R.id.all_suggested_section_dialog_no_internet_connection_layout, "field 'noInternetConnectionLayout'", RelativeLayout.class);
        target.noInternetImage = Utils.findRequiredViewAsType(view, R.id.no_internet_image, "field 'noInternetImage'", ImageView.class);

        View view1;
        // The description string names the method in the error raised when the view is missing.
        view1 = Utils.findRequiredView(view, R.id.all_suggested_section_dialog_back_arrow, "method 'onClick'");
        backArrowView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        view1 = Utils.findRequiredView(view, R.id.retry_action_button, "method 'onClick'");
        retryButtonView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View view)
            {
                target.onClick(view);
            }
        });
    }

    @Override public void unbind()
    {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.progressBar = null;
        target.recyclerView = null;
        target.noInternetConnectionLayout = null;
        target.noInternetImage = null;

        // No null checks are needed here because the constructor either set both click views or
        // threw.
        backArrowView.setOnClickListener(null);
        backArrowView = null;
        retryButtonView.setOnClickListener(null);
        retryButtonView = null;

        this.target = null;
    }
}
