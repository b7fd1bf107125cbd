package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.velberia.dogether.dogetherHome.adapters.viewholders.FollowCardsViewHolder;
import com.velberia.dogether.dogetherHome.adapters.viewholders.LoadMoreViewHolder;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.hive.FeedElementDao;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The universal search results: the card of users matching the query (when any matched), then
 * the posts found, as stored with the search flag. A loader row ends the list until
 * removeLoader is called.
 */
public class SearchResultsAdapter extends FeedsAdapter {

    private final JSONArray users;
    private boolean showLoader = true;

    public SearchResultsAdapter(Context context, String heading, RetryListener loadMoreListener, JSONArray users) {
        super(context, heading, loadMoreListener);
        this.users = users;
        loadResults();
    }

    /**
     * Reads the stored search rows: the users card first, then the posts in the order stored.
     */
    private void loadResults() {
        daoSession.clear();
        feedElements = new ArrayList<>();
        feedElements.addAll(daoSession.getFeedElementDao().queryBuilder()
                .where(FeedElementDao.Properties.SearchFeeds.eq(true), FeedElementDao.Properties.Type.eq(1))
                .list());
        feedElements.addAll(daoSession.getFeedElementDao().queryBuilder()
                .where(FeedElementDao.Properties.SearchFeeds.eq(true), FeedElementDao.Properties.Type.notEq(1))
                .orderAsc(FeedElementDao.Properties.Position, FeedElementDao.Properties.Id)
                .list());
    }

    /**
     * The rows stored since the last read are taken in, and the loader row is dropped.
     */
    public void removeLoader() {
        showLoader = false;
        loadResults();
    }

    public int getResultCount() {
        return getFeedCount();
    }

    @Override
    public int getItemCount() {
        return feedElements.size() + (showLoader ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= feedElements.size() ? 3 : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) viewHolder).showLoadingState();
        } else if (viewHolder instanceof FollowCardsViewHolder) {
            FollowCardsViewHolder holder = (FollowCardsViewHolder) viewHolder;
            holder.setSuggestionsData(feedElements.get(position));
            holder.setPosition(position);
            holder.setSearchQuery(heading);
            holder.suggestionsAdapter.loadUsers(heading, false, users);
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder.recyclerView.setAdapter(holder.suggestionsAdapter);
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }
}
