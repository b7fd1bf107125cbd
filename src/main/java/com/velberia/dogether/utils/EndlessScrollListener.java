package com.velberia.dogether.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Pages a list: when the user scrolls near its end, asks the callback for the next page once, and
 * asks again only after that page has arrived (the list grew) or setLoaded() was called. The list
 * tag names the list; the server client keeps its next page.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /** How many rows before the end the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 3;

    private final LinearLayoutManager layoutManager;
    private final RecyclerView.Adapter adapter;
    private final ScrollCallback callback;
    private boolean loading;
    private int previousTotal;

    public EndlessScrollListener(Context context, LinearLayoutManager layoutManager, RecyclerView.Adapter adapter,
                                 ScrollCallback callback, String listTag) {
        this.layoutManager = layoutManager;
        this.adapter = adapter;
        this.callback = callback;
    }

    /**
     * The host of a paged list: asked for the next page.
     */
    public interface ScrollCallback {

        void onLoadMore();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0) {
            return;
        }
        int total = adapter.getItemCount();
        if (total < previousTotal) {
            // The list was refreshed.
            previousTotal = total;
            loading = false;
        }
        if (loading && total > previousTotal) {
            loading = false;
        }
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (!loading && lastVisible + VISIBLE_THRESHOLD >= total) {
            loading = true;
            previousTotal = total;
            callback.onLoadMore();
        }
    }

    /** The page asked for was handled: the next one may be asked for. */
    public void setLoaded() {
        loading = false;
    }
}
