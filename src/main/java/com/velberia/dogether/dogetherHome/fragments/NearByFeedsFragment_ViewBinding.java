/*
 * Connects the fragment's annotated fields and click handlers to the inflated layout, and undoes
 * this on unbind. The constructor looks up six views by id and sets the target's fields. It then
 * attaches click listeners that call onClick for retry and refreshFeeds for auto-refresh. unbind
 * nulls those fields, removes both listeners and drops the target, so a second call throws.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.velberia.dogether.R;

public class NearByFeedsFragment_ViewBinding<T extends NearByFeedsFragment> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can remove the listener from this button.
     */
    private View retryActionButton;

    private View autoRefreshButton;

    public NearByFeedsFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing or the view has another type; the string names the field in
        // that message.
        target.progressBarLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.nearby_feeds_progress_bar, "field 'progressBarLayout'", LinearLayout.class);
        target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.nearby_feeds_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.noInternetConnectionLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.nearby_feeds_no_internet_connection_layout, "field 'noInternetConnectionLayout'", RelativeLayout.class);
        target.noInternetImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImageView'", ImageView.class);
        target.mSwipeRefreshLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.nearby_feeds_swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.autoRefreshLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.nearby_feeds_auto_refresh_layout, "field 'autoRefreshLayout'", RelativeLayout.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.retry_action_button, "method 'onClick'");
        retryActionButton = view;
        // Debouncing drops clicks that come too close together, so a double tap does not start two
        // retries.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.auto_refresh_button, "method 'refreshFeeds'");
        autoRefreshButton = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.refreshFeeds();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.progressBarLayout = null;
        target.recyclerView = null;
        target.noInternetConnectionLayout = null;
        target.noInternetImageView = null;
        target.mSwipeRefreshLayout = null;
        target.autoRefreshLayout = null;

        retryActionButton.setOnClickListener(null);
        retryActionButton = null;
        autoRefreshButton.setOnClickListener(null);
        autoRefreshButton = null;

        this.target = null;
    }
}
