/*
 * Binds the load-more text and wires its click to onLoadMoreClicked. The view is required here
 * rather than optional, so a layout missing it fails as soon as the binding is created.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class DedicatedPostLoadCommentsViewHolder_ViewBinding<T extends DedicatedPostLoadCommentsViewHolder> implements Unbinder {

    protected T target;

    private View loadMoreView;

    public DedicatedPostLoadCommentsViewHolder_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredView throws an IllegalStateException that names the field and the method
        // when the id is missing, so no null field is ever left behind.
        View loadMore = Utils.findRequiredView(source, R.id.dedicated_load_more_comments, "field 'loadMoreCommentsText' and method 'onLoadMoreClicked'");
        target.loadMoreCommentsText = Utils.castView(loadMore, R.id.dedicated_load_more_comments, "field 'loadMoreCommentsText'", TextView.class);
        loadMoreView = loadMore;
        loadMore.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLoadMoreClicked();
            }
        });
    }

    @Override
    public void unbind() {

        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.loadMoreCommentsText = null;

        // No null check is needed, because the constructor either set loadMoreView or threw.
        loadMoreView.setOnClickListener(null);
        loadMoreView = null;

        this.target = null;
    }
}
