package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.velberia.dogether.dogetherHome.adapters.viewholders.LoadMoreViewHolder;
import com.velberia.dogether.dogetherHome.listeners.FeedPageListener;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.FeedElementDao;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;

import java.util.List;

/**
 * A profile's posts: the stored elements of that user's feed in order and a last row with the
 * loader. The post options are shown only when displayOptions is set.
 */
public class FeedAdapter2 extends FeedsAdapter {

    private final FeedPageListener pageListener;

    public FeedAdapter2(Context context, boolean displayOptions, long userId, RetryListener retryListener, FeedPageListener pageListener) {
        super(context, retryListener);
        this.pageListener = pageListener;
        setProfileMode(displayOptions);
    }

    public void loadPosts(long userId, final AsyncOperationListener listener) {
        AsyncSession asyncSession = daoSession.startAsyncSession();
        asyncSession.setListenerMainThread(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                feedElements = (List<FeedElement>) operation.getResult();
                listener.onAsyncOperationCompleted(operation);
            }
        });
        asyncSession.queryList(daoSession.getFeedElementDao().queryBuilder()
                .where(FeedElementDao.Properties.UserFeeds.eq(true), FeedElementDao.Properties.BelongsToUserId.eq(userId))
                .orderAsc(FeedElementDao.Properties.Position).build());
    }

    @Override
    public int getItemViewType(int position) {
        return position == feedElements.size() ? HomeFeedsAdapter.LOAD_MORE : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder holder = (LoadMoreViewHolder) viewHolder;
            if (feedElements.isEmpty()) {
                holder.showEmptyState();
            } else if (endReached) {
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
