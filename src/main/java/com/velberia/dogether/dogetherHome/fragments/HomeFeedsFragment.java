/*
 * Shows the home feed. Responses from the feeds service are parsed by FeedLoadTask, written
 * through the greenDAO async session, and then read back from the database by HomeFeedsAdapter. A
 * refresh goes onRefresh, fetchFeeds, createFeedsListener, saveFeeds, onFeedLoaded, and then
 * initAdapter once all six insert transactions have completed, with loadedCount counting those
 * completions. Paging goes through onLoadMore or onRetry and createNextPageListener, which reloads
 * the existing adapter instead of replacing it. A background check (checkAutoRefresh) only
 * compares the newest feed id and shows a banner; the list is replaced only when the user taps
 * that banner.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.customLibraries.imageUpload.ImageUploadService;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.adapters.HomeFeedsAdapter;
import com.velberia.dogether.dogetherHome.interfaces.ErrorCallback;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.tasks.FeedLoadTask;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.FeedCache;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.FeedElementDao;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.hive.SuggestedSection;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import javax.inject.Inject;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFeedsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FeedLoadTask.FeedLoadListener, RetryListener, EndlessScrollListener.ScrollCallback {

    @BindView(R.id.home_feeds_progress_bar) LinearLayout progressBarLayout;
    @BindView(R.id.home_feeds_no_internet_connection_layout) RelativeLayout noInternetConnectionLayout;
    @BindView(R.id.no_internet_image) ImageView noInternetImageView;
    @BindView(R.id.home_feeds_swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.home_feeds_recycler_view) public RecyclerView recyclerView;
    @BindView(R.id.home_feeds_auto_refresh_layout) RelativeLayout autoRefreshLayout;
    /**
     * Set in onCreateView and used in onDestroyView to null the bound views, so view fields can be
     * null after the view is destroyed.
     */
    Unbinder unbinder;

    public LinearLayoutManager layoutManager;
    @Inject com.android.volley.RequestQueue requestQueue;
    @Inject DaoSession daoSession;
    @Inject AsyncSession asyncSession;

    private EndlessScrollListener scrollListener;
    private HomeFeedsAdapter feedsAdapter;
    /**
     * Receives onError only for failures with no connection; it may be null, and showErrorState
     * checks for that.
     */
    private ErrorCallback homeCallback;

    /**
     * Holds the last non-empty full-feed response so refreshFeeds can save it when the banner is
     * tapped without fetching again.
     */
    private JSONObject cachedFeeds;

    /**
     * Counts completed async insert transactions for the current save. onFeedLoaded resets it to 0
     * and queues six inserts, so a value of 6 means every table has been written.
     */
    private int loadedCount = 0;
    /**
     * Stops next-page requests from overlapping. It is set in onRetry and cleared by the response
     * listeners only when scrollListener exists, and by the error listener.
     */
    private boolean refreshing = false;
    /**
     * Set by updateAdapter and read by scheduleCreatePostUpdate to choose between the created-post
     * toast and the share message.
     */
    private boolean createPostPending = false;
    /**
     * When true, the next non-empty full-feed response whose first id is new shows the banner
     * instead of replacing the list.
     */
    private boolean autoRefreshNeeded = false;

    public void setCallback(ErrorCallback callback) {
        homeCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_feeds, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void initViews() {

        progressBarLayout.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<>(Arrays.asList(recyclerView, noInternetConnectionLayout)));

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        initAdapter(false);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays disabled until the adapter's first database load finishes and
        // turns it on.
        mSwipeRefreshLayout.setEnabled(false);
    }

    /**
     * reloadIfEmpty is true only after the server returned an empty feed. That stops the
     * fewer-than-three-items check from calling onRefresh again and looping. For example, with 2
     * cached items and false, a refresh is started; with true, the 2 items are shown and paging is
     * set up.
     */
    public void initAdapter(final boolean reloadIfEmpty) {
        try {
            recyclerView.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<>(Arrays.asList(progressBarLayout, noInternetConnectionLayout)));

            feedsAdapter = new HomeFeedsAdapter(getContext(),
                    HomeFeedsFragment.this, reloadIfEmpty);
            feedsAdapter.loadFeeds(new AsyncOperationListener() {
                @Override
                public void onAsyncOperationCompleted(AsyncOperation operation) {
                    try {
                        recyclerView.setAdapter(feedsAdapter);
                        layoutManager.setReverseLayout(false);
                        mSwipeRefreshLayout.setEnabled(true);
                        if (feedsAdapter.getItemCount() < 3 && !reloadIfEmpty) {
                            // too few cached items, fetch fresh feeds instead of paginating
                            onRefresh();
                        } else {
                            // The previous scroll listener is removed so that only one listener
                            // triggers paging against the new adapter.
                            if (scrollListener != null) {
                                recyclerView.removeOnScrollListener(scrollListener);
                            }
                            scrollListener = new EndlessScrollListener(getContext(), layoutManager,
                                    feedsAdapter, HomeFeedsFragment.this,
                                    DialogTags.HOME_FEEDS);
                            recyclerView.addOnScrollListener(scrollListener);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /*
    API calls starts below
     */
    public void fetchFeeds(final boolean refresh) {
        if (getContext() != null) {
            ApiClient.getInstance().init(getContext()).getFeedsService()
                    .fetchHomeFeeds(createFeedsListener(refresh), createErrorListener())
                    .execute(scrollListener);
        } else {
            // A null context means the fragment is detached, so no request is made and the generic
            // error image is shown instead of the no-connection one.
            showErrorState(false);
        }
    }

    private void fetchNextPage() {
        if (getContext() != null) {
            ApiClient.getInstance().init(getContext()).getFeedsService()
                    .fetchNextHomeFeeds(createNextPageListener(), createErrorListener()).execute(scrollListener);
        }
    }

    /**
     * refresh selects between replacing the cached feed (true) and only checking for newer content
     * (false).
     */
    public Response.Listener<JSONObject> createFeedsListener(final boolean refresh) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopRefreshing();
                try {
                    if (response.getJSONArray("feed_objects").length() != 0) {
                        cachedFeeds = response;

                        // With refresh false this branch is the only effect besides caching the
                        // response. For example, if the adapter's first id is 41 and the response
                        // starts at 57, the banner is shown; if both are 41, nothing changes.
                        if (autoRefreshNeeded && feedsAdapter != null
                                && feedsAdapter.getFirstFeedId() != -1
                                && feedsAdapter.getFirstFeedId() != getFirstFeedId(response)) {
                            autoRefreshNeeded = false;
                            autoRefreshLayout.setVisibility(View.VISIBLE);
                        } else if (refresh) {
                            autoRefreshNeeded = false;
                            // The old home-feed rows are deleted before the save, so the reloaded
                            // list holds only this response.
                            clearFeedCache();
                            saveFeeds(response, new AsyncOperationListener() {
                                @Override
                                public void onAsyncOperationCompleted(AsyncOperation operation) {
                                    loadedCount++;
                                    if (loadedCount == 6) {
                                        initAdapter(false);
                                        // Runs after the adapter is rebuilt, so the created-post
                                        // message appears over the fresh list.
                                        scheduleCreatePostUpdate();
                                    }
                                }
                            });
                        }
                    } else {
                        // For an empty response, whatever is cached is shown and reloadIfEmpty is
                        // passed, so no refetch follows.
                        initAdapter(true);
                    }
                    if (scrollListener != null) {
                        refreshing = false;
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    stopRefreshing();
                }
            }
        };
    }

    public Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopRefreshing();
                refreshing = false;
                // Errors are shown over the list only when nothing is displayed; with feeds on
                // screen a failed refresh or page leaves them in place.
                if (feedsAdapter == null || feedsAdapter.getFeedsCount() == 0) {
                    // A Volley error with no network response comes from no connection or a
                    // timeout; any other error uses the generic error image.
                    showErrorState(error.networkResponse == null);
                }
            }
        };
    }

    public Response.Listener<JSONObject> createNextPageListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    final JSONArray feedObjects = response.getJSONArray("feed_objects");

                    // An empty page saves nothing and leaves the adapter as it is, but still
                    // clears refreshing.
                    if (response.getJSONArray("feed_objects").length() != 0) {

                        saveFeeds(response, new AsyncOperationListener() {
                            @Override
                            public void onAsyncOperationCompleted(AsyncOperation operation) {
                                loadedCount++;
                                if (loadedCount == 6) {

                                    // The existing adapter is refilled from the database so the
                                    // scroll position is kept, unlike the full refresh that builds
                                    // a new adapter.
                                    feedsAdapter.loadFeeds(new AsyncOperationListener() {
                                        @Override
                                        public void onAsyncOperationCompleted(AsyncOperation operation) {
                                            // The whole list is redrawn after the reload.
                                            feedsAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        });
                    }
                    if (scrollListener != null) {
                        refreshing = false;
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    stopRefreshing();
                }
            }
        };
    }
    /*
    API calls ends above
     */

    /*
    Database operations starts below
     */
    public void saveFeeds(JSONObject response, AsyncOperationListener listener) {
        // This listener applies to every following completion on the shared async session, so each
        // save replaces the previous save's callback; it runs on the main thread so it can touch
        // views.
        asyncSession.setListenerMainThread(listener);
        // The task parses the response off the main thread and passes the entities back to
        // onFeedLoaded, which queues the inserts whose completions the listener counts.
        new FeedLoadTask(getContext(), daoSession, FeedLoadTask.FeedLoadType.HOME_FEEDS, this)
                .executeOnExecutor(AppUtils.getExecutor(), response);

        // The broadcast is sent only when the upload transfer list exists and is empty, asking for
        // a progress update without a snackbar.
        if (ImageUploadService.transferIds != null && ImageUploadService.transferIds.size() == 0) {
            Intent intent = new Intent();
            intent.setAction("update_post_progress");
            intent.putExtra("show_snackbar", false);
            getActivity().sendBroadcast(intent);
        }
    }

    public void clearFeedCache() {
        // Runs synchronously on the calling thread and deletes only rows flagged as home feed.
        daoSession.getFeedElementDao().queryBuilder().where(FeedElementDao.Properties.HomeFeeds.eq(true))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }
    /*
    Database operations ends above
     */

    @Override
    public void onLoadMore() {
        // Unlike onRetry, this path does not check or set refreshing.
        if (AppUtils.isNetworkAvailable(getContext())) {
            fetchNextPage();
        }
    }

    @Override
    public void onRefresh() {
        fetchFeeds(true);
        // The banner is hidden because the refresh makes its cached response out of date.
        hideViews(new ArrayList<>(Collections.singleton(autoRefreshLayout)));
    }

    @Override
    public void onRetry() {
        // refreshing blocks a second page request while one is in flight; it is cleared in the
        // response or error listeners.
        if (AppUtils.isNetworkAvailable(getContext()) && !refreshing) {
            refreshing = true;
            fetchNextPage();

            Bundle loggingBundle = new Bundle();
            loggingBundle.putLong("user_id", AppUtils.getUserId(getActivity()));
        }
    }

    @Override
    public void onFeedLoaded(HashMap<Class, Object> entities) {
        // Reset before queuing so the count of six completions is for this batch only.
        loadedCount = 0;
        asyncSession.insertOrReplaceInTx(User.class, (ArrayList<User>)entities.get(User.class));
        asyncSession.insertOrReplaceInTx(Post.class, (ArrayList<Post>)entities.get(Post.class));
        asyncSession.insertOrReplaceInTx(PostImage.class, (ArrayList<PostImage>)entities.get(PostImage.class));
        asyncSession.insertOrReplaceInTx(FeedCache.class, (ArrayList<FeedCache>)entities.get(FeedCache.class));
        asyncSession.insertOrReplaceInTx(FeedElement.class, (ArrayList<FeedElement>)entities.get(FeedElement.class));
        asyncSession.insertOrReplaceInTx(SuggestedSection.class, (ArrayList<SuggestedSection>)entities.get(SuggestedSection.class));
    }

    @OnClick(R.id.retry_action_button)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry_action_button:
                // Without a network the tap does nothing and the error layout stays visible.
                if (AppUtils.isNetworkAvailable(getContext())) {
                    progressBarLayout.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<>(Arrays.asList(recyclerView,
                            noInternetConnectionLayout)));
                    onRefresh();
                }
                break;
        }
    }

    @OnClick(R.id.auto_refresh_button)
    public void refreshFeeds() {
        try {
            // A list far down is first jumped to position 8, so the smooth scroll to the top
            // crosses at most 8 items. For example, from position 40 it jumps to 8 and then
            // animates to 0.
            if (layoutManager.findFirstVisibleItemPosition() >= 8) {
                recyclerView.scrollToPosition(8);
            }
            if (layoutManager.findFirstVisibleItemPosition() != 0) {
                recyclerView.smoothScrollToPosition(0);
            }
            hideViews(new ArrayList<>(Collections.singleton(autoRefreshLayout)));
            clearFeedCache();
            // Saves the response that triggered the banner and rebuilds the adapter after the
            // sixth insert completes, with no new request.
            saveFeeds(cachedFeeds, new AsyncOperationListener() {
                @Override
                public void onAsyncOperationCompleted(AsyncOperation operation) {
                    loadedCount++;
                    if (loadedCount == 6) {
                        initAdapter(false);
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void updateAdapter(boolean forceReload, boolean pending) {
        // pending is kept for scheduleCreatePostUpdate; clearing autoRefreshNeeded makes the next
        // full response replace the list rather than show the banner.
        createPostPending = pending;
        autoRefreshNeeded = false;
        // An existing adapter is just refilled from the database; forceReload or a missing adapter
        // falls back to a full network refresh.
        if (feedsAdapter != null && !forceReload) {
            feedsAdapter.loadFeeds(new AsyncOperationListener() {
                @Override
                public void onAsyncOperationCompleted(AsyncOperation operation) {
                    feedsAdapter.notifyDataSetChanged();
                }
            });
        } else {
            onRefresh();
        }
    }

    public void checkAutoRefresh() {
        if (shouldAutoRefresh()) {
            // refresh is false, so a due check can only show the banner and never replaces the
            // list.
            fetchFeeds(false);
        }
    }


    /*
    Other helper functions
     */

    private void stopRefreshing() {
        // The view can be null after unbind, when a response arrives after the view has been
        // destroyed.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private boolean shouldAutoRefresh() {
        long lastAutoRefreshTime = SessionManager.getInstance(getContext()).getLastAutoRefreshTime();
        // A stored time of 0 means no check has been recorded yet: the current time is stored and
        // nothing is fetched.
        if (lastAutoRefreshTime != 0) {
            // Any check stores the current time, so the interval is counted from the most recent
            // check, not from the last refresh.
            if (new Date().getTime() - lastAutoRefreshTime >= AppUtils.AUTO_REFRESH_INTERVAL) {
                autoRefreshNeeded = true;
            } else {
                SessionManager.getInstance(getContext()).updateLastAutoRefreshTime();
                return false;
            }
            SessionManager.getInstance(getContext()).updateLastAutoRefreshTime();
        } else {
            SessionManager.getInstance(getContext()).updateLastAutoRefreshTime();
            autoRefreshNeeded = false;
            return false;
        }
        return true;
    }

    private long getFirstFeedId(JSONObject response) throws JSONException {
        JSONArray feeds = response.getJSONArray("feed_objects");
        // For example, with types facebook_friends then a post with id 57, the result is 57. An
        // empty array throws JSONException, which the caller catches.
        if (feeds.getJSONObject(0).getString("type").equals("facebook_friends")) {
            // skip a leading Facebook friends section
            return feeds.getJSONObject(1).getLong("id");
        } else {
            return feeds.getJSONObject(0).getLong("id");
        }
    }

    private void showErrorState(boolean noConnection) {
        // The error callback runs only for connection failures; the error layout is shown in both
        // cases.
        if (noConnection && homeCallback != null) {
            homeCallback.onError(getContext(), 0);
        }
        try {
            noInternetImageView.setImageDrawable(AppUtils.getDrawable(getContext(),
                    noConnection ? R.drawable.no_internet : R.drawable.error_occured));
            noInternetConnectionLayout.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<>(Arrays.asList(progressBarLayout, recyclerView)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void hideViews(ArrayList<View> views) {
        for (View view : views) {
            // Null entries are skipped because views may already be unbound.
            if (view != null && view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void scheduleCreatePostUpdate() {
        // The 2000 ms delay lets the rebuilt list settle before a message is shown. The first
        // branch shows the toast for a created post that was not shared; the second shows the
        // share message once and then clears its flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (createPostPending && CreatePostState.isPostCreated && !CreatePostState.isPostShared) {
                        ((MainActivity) getActivity()).showToast(CreatePostState.createdPost);
                        createPostPending = false;
                    } else if (!createPostPending && CreatePostState.isPostCreated
                            && CreatePostState.isPostShared && CreatePostState.showShareMessage) {
                        ((MainActivity) getActivity()).showMessage(CreatePostState.createdPost);
                        CreatePostState.showShareMessage = false;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }
    /*
    Helper functions ends here
     */
}
