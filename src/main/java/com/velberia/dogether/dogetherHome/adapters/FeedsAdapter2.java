/*
 * Lists the nearby feed in a RecyclerView. Row 0 is a location header, and a tap on it goes to the
 * PostCreatedListener. Rows 1 to size are the stored feed elements that have the nearby flag, in
 * position order. The last row is a footer that shows the loader, the end of the feed or the empty
 * state. Each position is lowered by one before it reaches the FeedsAdapter base, which creates
 * and binds the ordinary rows from feedElements. No rows show until loadFromDatabase fills
 * feedElements. After that, setLoading and the base's endReached choose the footer's state.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velberia.dogether.R;
import com.velberia.dogether.createPost.listeners.LocationPickerListener;
import com.velberia.dogether.createPost.listeners.PostCreatedListener;
import com.velberia.dogether.dogetherHome.adapters.viewholders.FollowCardsViewHolder;
import com.velberia.dogether.dogetherHome.adapters.viewholders.LoadMoreViewHolder;
import com.velberia.dogether.dogetherHome.adapters.viewholders.NearbyHeaderViewHolder;
import com.velberia.dogether.dogetherHome.b.FeedActions;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.FeedElementDao;
import com.velberia.dogether.utils.SessionManager;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The nearby feed: the location strip (tapping it changes the place), the stored nearby feed
 * elements in order, and the loader or empty-state row.
 */
public class FeedsAdapter2 extends FeedsAdapter implements FeedActions {

    private final PostCreatedListener locationListener;
    private final boolean emptyFromServer;
    /**
     * Starts true, so the footer shows the loader. Once this is false and nothing is loaded, the
     * footer shows the empty state.
     */
    private boolean loading = true;

    public FeedsAdapter2(Context context, RetryListener retryListener, PostCreatedListener locationListener, boolean emptyFromServer) {
        super(context, retryListener);
        this.locationListener = locationListener;
        this.emptyFromServer = emptyFromServer;
        setCameFromFeed(true);
    }

    /**
     * Runs the query on a greenDAO async session. The result replaces feedElements on the main
     * thread before the caller's listener runs. The adapter is not notified here, so the caller
     * must do it from its listener.
     */
    public void loadFromDatabase(final AsyncOperationListener listener) {
        AsyncSession asyncSession = daoSession.startAsyncSession();
        asyncSession.setListenerMainThread(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                feedElements = (List<FeedElement>) operation.getResult();
                listener.onAsyncOperationCompleted(operation);
            }
        });
        // Takes only rows flagged nearby, in ascending Position, so list index follows stored
        // order.
        asyncSession.queryList(daoSession.getFeedElementDao().queryBuilder()
                .where(FeedElementDao.Properties.NearbyFeeds.eq(true))
                .orderAsc(FeedElementDao.Properties.Position).build());
    }

    public void clearFeeds() {
        // Uses an empty list rather than null, so the header and footer still show: getItemCount
        // gives 0 + 2 = 2.
        feedElements = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Gives -1 when the list is null, when it is empty, or when the first element has no post id.
     * Otherwise it gives that element's post id as an int.
     */
    public int getFirstFeedId() {
        return feedElements == null || feedElements.isEmpty() || feedElements.get(0).getPostId() == null ? -1
                : feedElements.get(0).getPostId().intValue();
    }

    @Override
    public int getItemCount() {
        // Adds the header and footer: three elements give five rows, at positions 0 to 4. A null
        // list gives no rows at all.
        return feedElements == null ? 0 : feedElements.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // 7 is the type that onCreateViewHolder turns into the nearby header.
            return 7;
        }
        // With no elements the footer is position 1, right after the header.
        if (position == getItemCount() - 1) {
            return HomeFeedsAdapter.LOAD_MORE;
        }
        // Element rows are passed on shifted: position 3 asks the base about element 2.
        return super.getItemViewType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == 7) {
            // The header's picker callback only forwards to
            // locationListener.onChangeLocationClicked.
            return new NearbyHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.main_nearby_feeds_header, viewGroup, false), context,
                    new LocationPickerListener() {
                        @Override
                        public void openLocationPicker() {
                            locationListener.onChangeLocationClicked();
                        }
                    });
        }
        return super.onCreateViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof NearbyHeaderViewHolder) {
            // Falls back to the fixed text when the session holds no nearby place name.
            String place = SessionManager.getInstance(context).getNearbyLocationName();
            ((NearbyHeaderViewHolder) viewHolder).nearByLocationText.setText(place != null ? place : "Your location");
            return;
        }
        if (viewHolder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder holder = (LoadMoreViewHolder) viewHolder;
            // The feed counts as ended when the server reported it empty, when the base reached
            // the end, or when loading is off with nothing loaded. With loading false, endReached
            // false and 0 elements, end is true and the empty state shows. With 5 elements and
            // loading false, end is false and the loader shows.
            boolean end = emptyFromServer || endReached || !loading && feedElements.isEmpty();
            if (end && feedElements.isEmpty()) {
                holder.showEmptyState();
            } else if (end) {
                holder.progressBarLayout.setVisibility(android.view.View.GONE);
                holder.noMorePostsText.setVisibility(android.view.View.VISIBLE);
            } else {
                holder.showLoadingState();
            }
            return;
        }
        if (viewHolder instanceof FollowCardsViewHolder) {
            FollowCardsViewHolder holder = (FollowCardsViewHolder) viewHolder;
            // The holder gets this adapter as its FeedActions and the element index, not the
            // adapter position.
            holder.setActions(this);
            holder.setPosition(position - 1);
            holder.setSuggestionsData(feedElements.get(position - 1));
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // Suggestions load by the element's cache id, with a flag that is true only for type-1
            // elements. A new horizontal layout manager is set before the adapter is attached.
            holder.suggestionsAdapter.loadFollowing(feedElements.get(position - 1).getFeedCacheId(), holder.removeCardListener,
                    feedElements.get(position - 1).getType() == 1);
            holder.recyclerView.setAdapter(holder.suggestionsAdapter);
            return;
        }
        // Ordinary rows are bound by the base using the element index.
        super.onBindViewHolder(viewHolder, position - 1);
    }

    @Override
    public void removeItem(int index) {
        // Indexes outside the list are ignored.
        if (index >= 0 && index < feedElements.size()) {
            feedElements.remove(index);
            // Adapter rows are index + 1 because of the header. Removing index 2 from six elements
            // leaves five, removes row 3 and rebinds rows 3 to 5 (5 - 2 = 3 rows), so the footer
            // is not included.
            notifyItemRemoved(index + 1);
            // the rows below moved up: rebind them so their stored positions follow
            notifyItemRangeChanged(index + 1, feedElements.size() - index);
        }
    }
}
