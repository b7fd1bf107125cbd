/*
 * Shows the discover feed. loadFeedElements reads the FeedElement rows flagged DiscoverFeeds,
 * ordered by Position, and swaps them in on the main thread before calling the caller's listener.
 * FeedsAdapter draws the post rows. The row just past the last element is the footer, which shows
 * an empty state, an end message or a spinner.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.velberia.dogether.dogetherHome.adapters.viewholders.LoadMoreViewHolder;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.FeedElementDao;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The discover feed: the stored discover feed elements in order and a last row with the loader,
 * which ends once every post counted by the server is shown.
 */
public class FeedAdapter extends FeedsAdapter {

    private final boolean seeAll;
    private final int totalCount;

    public FeedAdapter(Context context, RetryListener retryListener, boolean seeAll, double radius, int totalCount) {
        super(context, retryListener, radius, totalCount);
        this.seeAll = seeAll;
        this.totalCount = totalCount;
        // The list starts empty until the first load completes, so until then the footer shows the
        // empty state.
        feedElements = new ArrayList<>();
    }

    public void loadFeedElements(final AsyncOperationListener listener) {
        // Each call starts its own async session, so this listener hears only this query.
        AsyncSession asyncSession = daoSession.startAsyncSession();
        asyncSession.setListenerMainThread(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                // The list is replaced before the caller's listener runs, so that listener can
                // refresh the view with the new rows.
                feedElements = (List<FeedElement>) operation.getResult();
                listener.onAsyncOperationCompleted(operation);
            }
        });
        asyncSession.queryList(daoSession.getFeedElementDao().queryBuilder()
                .where(FeedElementDao.Properties.DiscoverFeeds.eq(true))
                .orderAsc(FeedElementDao.Properties.Position).build());
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 elements, position 5 is the footer, and positions 0 to 4 keep the parent's types.
        return position == feedElements.size() ? HomeFeedsAdapter.LOAD_MORE : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder holder = (LoadMoreViewHolder) viewHolder;
            if (feedElements.isEmpty()) {
                holder.showEmptyState();
            } else if (endReached || !seeAll || feedElements.size() >= totalCount) {
                holder.progressBarLayout.setVisibility(android.view.View.GONE);
                holder.noMorePostsText.setVisibility(android.view.View.VISIBLE);
            } else {
                holder.showLoadingState();
            }
            return;
        }
        super.onBindViewHolder(viewHolder, position);
    }
}
