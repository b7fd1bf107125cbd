/*
 * Shows a scrolling list of nearby feeds read from the local greenDAO cache, and fills that cache
 * from the network when it is thin, stale or refreshed. setupViews calls loadFeeds, which builds a
 * new adapter that reads the database. If the adapter holds fewer than three items, onRetry asks
 * the server. The response goes through FeedLoadTask into onFeedLoaded, which queues six insert
 * batches on the shared async session, and a counter of finished batches decides when to read the
 * database again. Paging and swipe-to-refresh fetch more items and insert them in place. An expiry
 * check can fetch in the background and only offer a banner, whose button saves the kept response.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.content.Intent;
import android.os.Bundle;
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

import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.createPost.listeners.PostCreatedListener;
import com.velberia.dogether.customLibraries.locationPicker.PickLocation;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.FeedsAdapter2;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh, retry, post-created, feed-load and scroll callback, so the adapter,
 * FeedLoadTask and EndlessScrollListener all call back into this one instance and share the fields
 * below.
 */
public class NearByFeedsFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, PostCreatedListener, FeedLoadTask.FeedLoadListener, RetryListener, EndlessScrollListener.ScrollCallback {

	@BindView(R.id.nearby_feeds_progress_bar)
    LinearLayout progressBarLayout;
    @BindView(R.id.nearby_feeds_recycler_view)
    public RecyclerView recyclerView;
    @BindView(R.id.nearby_feeds_no_internet_connection_layout)
    RelativeLayout noInternetConnectionLayout;
    @BindView(R.id.no_internet_image)
    ImageView noInternetImageView;
    @BindView(R.id.nearby_feeds_swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.nearby_feeds_auto_refresh_layout)
    RelativeLayout autoRefreshLayout;
    @Inject
    DaoSession daoSession;
    @Inject
    org.greenrobot.greendao.async.AsyncSession asyncSession;
    public LinearLayoutManager layoutManager;
    private ErrorCallback callback;
    private EndlessScrollListener scrollListener;
    private FeedsAdapter2 adapter;
    /**
     * Holds the last non-empty first-page response so the auto-refresh button can save it later
     * without another request; it stays null until such a response arrives.
     */
    private JSONObject lastFeedsResponse;
    // Counts saved entity batches; a parsed response yields six of them.
    private int pendingSaveCount = 0;
    /**
     * isLoadingMore stops onLoadMore from starting a second request; autoRefreshDue is set by
     * checkFeedsExpired and decides whether a background fetch offers the banner.
     */
    private boolean isLoadingMore = false, autoRefreshDue = false;

    /**
     * The callback is told only about errors that came back with no HTTP response; without it,
     * those errors just show the error layout.
     */
    public void setCallback(ErrorCallback callback) {
        this.callback = callback;
    }

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nearby_feeds, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before setupViews touches them, and injection supplies the DAO and
        // async sessions that saving and deleting use.
        unbinder = ButterKnife.bind(this, view);
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        setupViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null; later network or database callbacks run into
        // the NullPointerException catches or null checks below.
        unbinder.unbind();
    }

    private void setupViews() {
        // Starts in the progress state with the list and error layout hidden; loadFeeds then shows
        // the list at once, and the swipe control stays off until the database read finishes.
        progressBarLayout.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(recyclerView, noInternetConnectionLayout)));
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setTag(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        loadFeeds(false);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        /*hide until feed is made*/
        mSwipeRefreshLayout.setEnabled(false);
    }

    public void loadFeeds(final boolean isRefreshing) {

        try {

            recyclerView.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<View>(Arrays.asList(progressBarLayout, noInternetConnectionLayout)));
            // A new adapter is built on every call, so earlier item positions are discarded; the
            // flag is passed through to it as given.
            adapter = new FeedsAdapter2(getActivity(), this, this, isRefreshing);
            adapter.loadFromDatabase(new org.greenrobot.greendao.async.AsyncOperationListener() {
                @Override
                public void onAsyncOperationCompleted(org.greenrobot.greendao.async.AsyncOperation operation) {
                    try {
                        adapter.setLoading(false);
                        recyclerView.setAdapter(adapter);
                        /*now enable after adapter is filled*/
                        mSwipeRefreshLayout.setEnabled(true);
                        // Fewer than three cached items triggers a network fetch, except when
                        // isRefreshing is true. An empty server response calls loadFeeds(true), so
                        // this skip ends the chain: an empty cache gives 0 items, then onRetry,
                        // fetchFeeds(true), an empty feed_objects array, loadFeeds(true), and a
                        // stop.
                        if (adapter.getItemCount() < 3 && !isRefreshing) {
                            onRetry();
                        } else {
                            // The old listener is removed first so two listeners never page the
                            // same list; a new one is needed because it holds the adapter just
                            // built.
                            if (scrollListener != null) recyclerView.removeOnScrollListener(scrollListener);
                            scrollListener = new EndlessScrollListener(getContext(), layoutManager, adapter, NearByFeedsFragment.this, DialogTags.NEARBY_FEEDS);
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

    /**
     * The flag reaches createFeedsListener as its isRefreshing argument: true saves the response
     * over the cache, false only compares it for the banner. Without a context, the error layout
     * is requested as a non-network error.
     */
    public void fetchFeeds(final boolean savePreviousFeeds) {

        if (getContext() != null) {
            ApiClient.getInstance().setContext(getContext())
                    .getFeedsApi()
                    .getNearbyFeeds(createFeedsListener(savePreviousFeeds), createErrorListener())
                    .setScrollListener(scrollListener);
        } else {
            showNoInternet(false);
        }
    }

    /**
     * The response goes to createRefreshListener, which inserts the new rows into the current
     * adapter rather than building a new one.
     */
    private void fetchNewerFeeds() {
        if (getContext() != null) {
            ApiClient.getInstance().setContext(getContext())
                    .getFeedsApi()
                    .getMoreNearbyFeeds(createRefreshListener(), createErrorListener())
                    .setScrollListener(scrollListener);
        }
    }

    public com.android.volley.Response.Listener<JSONObject> createFeedsListener(final boolean isRefreshing) {

        return new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopRefreshing();
                try {
                    // An empty feed_objects array leaves the cache as it is and redraws from it
                    // with loadFeeds(true).
                    if (response.getJSONArray("feed_objects").length() != 0) {
                        lastFeedsResponse = response;
                        // The banner needs a background fetch, a due refresh, a loaded adapter
                        // with a first id other than -1, and a server first id that differs. If
                        // the ids match, nothing is saved and autoRefreshDue stays set.
                        if (!isRefreshing && autoRefreshDue && adapter != null && adapter.getFirstFeedId() != -1 &&
                                adapter.getFirstFeedId() != response.getJSONArray("feed_objects").getJSONObject(0).getLong("id")) {
                            autoRefreshDue = false;
                            autoRefreshLayout.setVisibility(View.VISIBLE);
                        } else if (isRefreshing) {
                            autoRefreshDue = false;
                            // Old nearby rows are deleted first so rows missing from the new
                            // response do not survive the save.
                            markFeedsStale();
                            saveFeeds(response, new org.greenrobot.greendao.async.AsyncOperationListener() {
                                @Override
                                public void onAsyncOperationCompleted(org.greenrobot.greendao.async.AsyncOperation operation) {
                                    pendingSaveCount++;
                                    // Each of the six batches queued by onFeedLoaded fires this
                                    // listener once, so the reload waits for the sixth; after five
                                    // completions the list still shows what the adapter last read.
                                    if (pendingSaveCount == 6) {
                                        loadFeeds(false);
                                    }
                                }
                            });
                        }
                    } else {
                        loadFeeds(true);
                    }
                    // Here the flag is only cleared when a scroll listener exists. onLoadMore is
                    // the only place that sets it.
                    if (scrollListener != null) isLoadingMore = false;
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    stopRefreshing();
                }
            }
        };
    }

    public com.android.volley.Response.Listener<JSONObject> createRefreshListener() {

        return new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopRefreshing();
                try {
                    // Read before saving so its length is known when the reload finishes.
                    final JSONArray feedObjects = response.getJSONArray("feed_objects");
                    saveFeeds(response, new org.greenrobot.greendao.async.AsyncOperationListener() {
                        @Override
                        public void onAsyncOperationCompleted(org.greenrobot.greendao.async.AsyncOperation operation) {
                            pendingSaveCount++;
                            if (pendingSaveCount == 6) {
                                adapter.loadFromDatabase(new org.greenrobot.greendao.async.AsyncOperationListener() {
                                    @Override
                                    public void onAsyncOperationCompleted(org.greenrobot.greendao.async.AsyncOperation operation) {
                                        // Example: after the reload, with 25 items and 10 new feed
                                        // objects, items 14 to 23 are reported as inserted and
                                        // item 24 as changed, so the last position is refreshed
                                        // apart from the inserted range.
                                        adapter.notifyItemRangeInserted(adapter.getItemCount() - feedObjects.length() - 1,
                                                feedObjects.length());
                                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                    }
                                });
                            }
                        }
                    });

                    // The scroll listener is told loading ended as soon as the response arrives,
                    // before the save finishes.
                    if (scrollListener != null) {
                        isLoadingMore = false;
                        scrollListener.setLoaded();
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    stopRefreshing();
                }
            }
        };
    }

    public com.android.volley.Response.ErrorListener createErrorListener() {
        return new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stopRefreshing();
                isLoadingMore = false;
                // The error layout replaces the list only when no feeds are shown. A null
                // networkResponse means no HTTP reply came back and gets the network-error image;
                // an HTTP error status gets the generic error image.
                if (adapter == null || adapter.getFeedCount() == 0)
                    showNoInternet(volleyError.networkResponse == null);
            }
        };
    }

    private void saveFeeds(JSONObject response, org.greenrobot.greendao.async.AsyncOperationListener listener) {
        // setListenerMainThread replaces the session's single listener, so only the latest
        // caller's listener counts batches. The task runs on AppUtils' executor with this fragment
        // as its listener, so onFeedLoaded receives the parsed entity lists.
        asyncSession.setListenerMainThread(listener);
        new FeedLoadTask(getContext(), daoSession,
                FeedLoadTask.FeedLoadType.NEARBY_FEEDS, this)
                .executeOnExecutor(AppUtils.getExecutor(), response);
    }

    public void markFeedsStale() {
        // Deletes the cached feed elements flagged as nearby feeds.
        daoSession.getFeedElementDao().queryBuilder().where(FeedElementDao.Properties.NearbyFeeds.eq(true)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh uses the same request as paging, so its items are inserted in place
        // rather than rebuilding the adapter.
        if (AppUtils.isNetworkAvailable(getContext())) fetchNewerFeeds();
    }

    @Override
    public void onRetry() {
        // Passing true takes the save path, so the response replaces the nearby cache and the list
        // is rebuilt.
        fetchFeeds(true);
        hideViews(new ArrayList<View>(Collections.singleton(autoRefreshLayout)));
    }

    @Override
    public void onLoadMore() {
        // Needs both a connection and no request already in flight. The response and error
        // listeners clear the flag.
        if (AppUtils.isNetworkAvailable(getContext()) && !isLoadingMore) {
            isLoadingMore = true;
            fetchNewerFeeds();
        }
    }

    @Override
    public void onFeedLoaded(HashMap<Class, Object> feedObjects) {
        // Reset just before the six batches are queued, so a count left from an earlier save
        // cannot reach six early.
        pendingSaveCount = 0;
        // Each call runs as its own transaction on the async session and fires the main-thread
        // listener once when it completes.
        asyncSession.insertOrReplaceInTx(User.class, (ArrayList) feedObjects.get(User.class));
        asyncSession.insertOrReplaceInTx(Post.class, (ArrayList) feedObjects.get(Post.class));
        asyncSession.insertOrReplaceInTx(PostImage.class, (ArrayList) feedObjects.get(PostImage.class));
        asyncSession.insertOrReplaceInTx(FeedCache.class, (ArrayList) feedObjects.get(FeedCache.class));
        asyncSession.insertOrReplaceInTx(FeedElement.class, (ArrayList) feedObjects.get(FeedElement.class));
        asyncSession.insertOrReplaceInTx(SuggestedSection.class, (ArrayList) feedObjects.get(SuggestedSection.class));

    }

    @OnClick(R.id.retry_action_button)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_action_button:
                // Does nothing offline; otherwise it returns to the progress state setupViews
                // starts with, and swiping stays off until loadFeeds enables it after the reload.
                if (AppUtils.isNetworkAvailable(getContext())) {
                    mSwipeRefreshLayout.setEnabled(false);
                    progressBarLayout.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<View>(Arrays.asList(recyclerView, noInternetConnectionLayout)));
                    onRetry();
                }
                break;
        }
    }

    @OnClick(R.id.auto_refresh_button)
    public void refreshFeeds() {
        try {
            /*jump close to the top, then smooth-scroll to the first item*/
            if (layoutManager.findFirstVisibleItemPosition() >= 8)
                recyclerView.scrollToPosition(8);
            if (layoutManager.findFirstVisibleItemPosition() != 0)
                recyclerView.smoothScrollToPosition(0);

            hideViews(new ArrayList<View>(Collections.singleton(autoRefreshLayout)));
            markFeedsStale();
            // Saves the kept lastFeedsResponse after deleting the old rows, and rebuilds the list
            // after the sixth batch; if no response was kept, saveFeeds receives null.
            saveFeeds(lastFeedsResponse, new org.greenrobot.greendao.async.AsyncOperationListener() {
                @Override
                public void onAsyncOperationCompleted(org.greenrobot.greendao.async.AsyncOperation operation) {
                    pendingSaveCount++;
                    if (pendingSaveCount == 6) {
                        loadFeeds(false);
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void refreshAdapter(boolean goToTop) {
        // With an adapter and goToTop false, the cache is read again in place; otherwise the feed
        // is fetched again through onRetry.
        if (adapter != null && !goToTop) {
            adapter.loadFromDatabase(new org.greenrobot.greendao.async.AsyncOperationListener() {
                @Override
                public void onAsyncOperationCompleted(org.greenrobot.greendao.async.AsyncOperation operation) {
                    adapter.notifyDataSetChanged();
                }
            });

        } else {
            onRetry();
        }
    }

    private void stopRefreshing() {
        // The null check matters because network callbacks can arrive after onDestroyView has
        // unbound the views.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Returns true only when a stored fetch time exists and at least FEEDS_EXPIRY_INTERVAL has
     * passed, which also sets autoRefreshDue. Every path stores the current time, so each call
     * starts a new interval, and a first call with no stored time returns false.
     */
    private boolean checkFeedsExpired() {

        SessionManager sessionManager = SessionManager.getInstance(getContext());
        long lastFetched = sessionManager.getLastFeedsFetchTime();
        if (lastFetched != 0) {
            long timeNow = new Date().getTime();
            if (timeNow - lastFetched >= AppUtils.FEEDS_EXPIRY_INTERVAL) {
                autoRefreshDue = true;
            } else {
                sessionManager.updateLastFeedsFetchTime();
                return false;
            }
            sessionManager.updateLastFeedsFetchTime();
        } else {
            sessionManager.updateLastFeedsFetchTime();
            autoRefreshDue = false;
            return false;
        }
        return true;
    }

    public void autoRefreshIfExpired() {
        // The fetch passes false, so a newer server feed is only offered through the banner and is
        // not saved.
        if (checkFeedsExpired()) fetchFeeds(false);
    }

    private void showNoInternet(boolean isNetworkError) {
        if (isNetworkError && callback != null)
            callback.onError(getContext(), 0);

        try {
            noInternetImageView.setImageDrawable(AppUtils.getDrawable(getContext(), isNetworkError ?
                    R.drawable.no_internet : R.drawable.error_occured));
            noInternetConnectionLayout.setVisibility(View.VISIBLE);

            // Hides the progress and list views so the error layout is the only one showing.
            hideViews(new ArrayList<View>(Arrays.asList(progressBarLayout, recyclerView)));

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void hideViews(ArrayList<View> viewList) {
        // Skips null views, which the fields become after unbinding, and views that are already
        // GONE.
        for (View view : viewList)
            if (view != null && view.getVisibility() != View.GONE)
                view.setVisibility(View.GONE);
    }

    public void openLocationPicker() {
        onChangeLocationClicked();
    }

    @Override
    public void onChangeLocationClicked() {
        Intent intent = new Intent(getActivity(), PickLocation.class);
        // 10002 is the request code that onActivityResult checks.
        startActivityForResult(intent, 10002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. Missing extras fall back to a null name and a latitude and
        // longitude of 0. The adapter and the nearby cache are cleared before onRetry fetches for
        // the new location.
        if (requestCode == 10002 && resultCode == -1) {
            Bundle bundle = intent.getExtras();
            SessionManager.getInstance(getContext()).setNearbyLocationName(bundle.getString("results", null));
            SessionManager.getInstance(getContext()).setNearbyLatitude(bundle.getDouble("lat", 0));
            SessionManager.getInstance(getContext()).setNearbyLongitude(bundle.getDouble("lng", 0));
            adapter.clearFeeds();
            markFeedsStale();

            onRetry();
        }
    }
}
