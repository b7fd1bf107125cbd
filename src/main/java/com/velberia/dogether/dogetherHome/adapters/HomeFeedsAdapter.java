/*
 * Lists the home feed. Row 0 is a fixed header that is created but never given data. The middle
 * rows are the stored elements flagged for home, in position order, and the last row is a footer.
 * Adapter positions are one more than list indexes because of the header, so each call into the
 * FeedsAdapter base lowers the position by one. loadFeeds fills feedElements on the main thread
 * and leaves the notify to the caller's listener. Follow-suggestion cards are bound here, and this
 * adapter is handed to them as their FeedActions.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.adapters.viewholders.FollowCardsViewHolder;
import com.velberia.dogether.dogetherHome.adapters.viewholders.HomeHeaderViewHolder;
import com.velberia.dogether.dogetherHome.adapters.viewholders.LoadMoreViewHolder;
import com.velberia.dogether.dogetherHome.b.FeedActions;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.FeedElementDao;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;

import java.util.List;

/**
 * The home feed: the new-post strip, the stored home feed elements in order, and a last row that
 * shows the loader, or the empty state once the server had nothing.
 */
public class HomeFeedsAdapter extends FeedsAdapter implements FeedActions {

    /**
     * View types this class adds. FeedsAdapter2 also returns LOAD_MORE for its footer.
     */
    static final int HEADER = 6;
    static final int LOAD_MORE = 3;

    private final boolean emptyFromServer;

    public HomeFeedsAdapter(Context context, RetryListener retryListener, boolean emptyFromServer) {
        super(context, retryListener);
        this.emptyFromServer = emptyFromServer;
        setCameFromFeed(true);
    }

    /** Reads the home feed from the database, then tells the listener on the main thread. */
    public void loadFeeds(final AsyncOperationListener listener) {
        // The query result replaces feedElements before the caller's listener runs. The adapter is
        // not notified here, so the listener must do it.
        AsyncSession asyncSession = daoSession.startAsyncSession();
        asyncSession.setListenerMainThread(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                feedElements = (List<FeedElement>) operation.getResult();
                listener.onAsyncOperationCompleted(operation);
            }
        });
        asyncSession.queryList(daoSession.getFeedElementDao().queryBuilder()
                .where(FeedElementDao.Properties.HomeFeeds.eq(true))
                .orderAsc(FeedElementDao.Properties.Position).build());
    }

    public int getFeedsCount() {
        return getFeedCount();
    }

    /** The post id of the first row, -1 when the feed is empty. */
    public int getFirstFeedId() {
        return feedElements == null || feedElements.isEmpty() || feedElements.get(0).getPostId() == null ? -1
                : feedElements.get(0).getPostId().intValue();
    }

    @Override
    public int getItemCount() {
        // Adds the header and footer, so an empty list still shows two rows. A null list shows
        // none.
        return feedElements == null ? 0 : feedElements.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER;
        }
        // With no elements the footer is position 1.
        if (position == getItemCount() - 1) {
            return LOAD_MORE;
        }
        return super.getItemViewType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == HEADER) {
            return new HomeHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.main_home_feeds_header, viewGroup, false), context);
        }
        return super.onCreateViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HomeHeaderViewHolder) {
            // The header carries no data to bind.
            return;
        }
        if (viewHolder instanceof LoadMoreViewHolder) {
            // Only the server-empty flag or the base's endReached ends this feed. There is no
            // loading flag here, unlike the nearby feed.
            bindLoadMore((LoadMoreViewHolder) viewHolder, emptyFromServer || endReached);
            return;
        }
        if (viewHolder instanceof FollowCardsViewHolder) {
            bindFollowCards((FollowCardsViewHolder) viewHolder, position, this);
            return;
        }
        super.onBindViewHolder(viewHolder, position - 1);
    }

    /** Takes a dismissed card out of the list (index in the list, the header row not counted). */
    @Override
    public void removeItem(int index) {
        // Indexes outside the list are ignored.
        if (index >= 0 && index < feedElements.size()) {
            feedElements.remove(index);
            // The adapter row is index + 1 because of the header. Removing index 0 of four
            // elements removes row 1 and rebinds rows 1 to 3, which leaves the footer out.
            notifyItemRemoved(index + 1);
            // the rows below moved up: rebind them so their stored positions follow
            notifyItemRangeChanged(index + 1, feedElements.size() - index);
        }
    }

    void bindLoadMore(LoadMoreViewHolder holder, boolean end) {
        // With the end reached and 0 elements, the empty state shows. With the end reached and 4
        // elements, the loader is hidden and the no-more-posts text shows. Otherwise the loader
        // shows.
        if (end && feedElements.isEmpty()) {
            holder.showEmptyState();
        } else if (end) {
            holder.progressBarLayout.setVisibility(android.view.View.GONE);
            holder.noMorePostsText.setVisibility(android.view.View.VISIBLE);
        } else {
            holder.showLoadingState();
        }
    }

    void bindFollowCards(FollowCardsViewHolder holder, int position, FeedActions actions) {
        holder.setActions(actions);
        // Position minus the header gives the list index used for every lookup below.
        holder.setPosition(position - 1);
        holder.setSuggestionsData(feedElements.get(position - 1));
        // the list "see all" opens is the card's own: its title names it
        holder.setSearchQuery(feedElements.get(position - 1).getTrendingId());
        // True only for type-1 cards, the same flag that loadFollowing receives.
        holder.setFbFriendsEnabled(feedElements.get(position - 1).getType() == 1);
        // A new horizontal layout manager is set on each bind, before the suggestions adapter is
        // attached.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.suggestionsAdapter.loadFollowing(feedElements.get(position - 1).getFeedCacheId(), holder.removeCardListener,
                feedElements.get(position - 1).getType() == 1);
        holder.recyclerView.setAdapter(holder.suggestionsAdapter);
    }
}
