/*
 * Shows the discover feed. It fetches pages over the network, has FeedLoadTask parse each reply,
 * writes the parsed entities through greenDAO's AsyncSession, and then builds or refreshes a
 * FeedAdapter through its loadFeedElements. A first or refreshed load clears the stored discover
 * elements and rebuilds the adapter. Each further page is requested through onLoadMore, the
 * ScrollCallback given to EndlessScrollListener, and is appended to the existing adapter.
 * loadedCount links these steps: onFeedLoaded zeroes it and queues six inserts, the callback set
 * in runFeedTask counts their completions, and the adapter work runs only at the sixth.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.UniversalSearchActivity;
import com.velberia.dogether.dogetherHome.interfaces.ErrorCallback;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.tasks.FeedLoadTask;
import com.velberia.dogether.dogetherHome.tasks.FeedLoadTask.FeedLoadType;
import com.velberia.dogether.dogetherHome.tasks.FeedLoadTask.FeedLoadListener;
import com.velberia.dogether.dogetherHome.adapters.FeedAdapter;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.FeedElementDao;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.hive.SuggestedSection;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.hive.FeedCache;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;
import com.velberia.dogether.utils.EndlessScrollListener.ScrollCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.inject.Inject;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FeedLoadListener, RetryListener, ScrollCallback {

    /**
     * View fields are filled by ButterKnife in onViewCreated and set back to null by unbind in
     * onDestroyView. Network callbacks that arrive later can meet nulls, which the
     * NullPointerException catches below absorb.
     */
    @BindView(R.id.discover_feeds_progress_bar) LinearLayout progressBarLayout;
    @BindView(R.id.discover_fragment_recycler_view) public RecyclerView recyclerView;
    @BindView(R.id.discover_feeds_no_internet_connection_layout) RelativeLayout noInternetConnectionLayout;
    @BindView(R.id.no_internet_image) ImageView noInternetImageView;
    @BindView(R.id.discover_fragment_swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Handle returned by ButterKnife.bind; onDestroyView releases the bindings through it.
     */
    Unbinder unbinder;
    /**
     * Optional receiver of connection failures from showErrorState; may stay null.
     */
    private ErrorCallback networkStateListener;

    /**
     * Recreated by every setupAdapter call; the next-page path reuses whichever instance is
     * current.
     */
    private FeedAdapter feedAdapter;
    @Inject
    DaoSession daoSession;
    @Inject
    AsyncSession asyncSession;
    /**
     * Created once per view in setUpViews and shared with every EndlessScrollListener built later.
     */
    public LinearLayoutManager layoutManager;
    /**
     * Null until an adapter holding two or more items is attached, and replaced on each such
     * rebuild.
     */
    private EndlessScrollListener scrollListener;
    /**
     * loadedCount counts completed async inserts for the current page. totalCount comes from the
     * parsed page under the Integer key and goes to the next FeedAdapter.
     */
    private int loadedCount = 0, totalCount = 0;
    /**
     * Set in onLoadMore and cleared by the reply listeners, but only once a scroll listener
     * exists.
     */
    private boolean isLoading = false;
    /**
     * Guards the first-page request: loadFeed sets it, and both the success and error listeners
     * clear it.
     */
    private boolean isFeedLoading = false;
    /**
     * seeAll and radius are read from the first-page reply and take effect when setupAdapter next
     * builds a FeedAdapter.
     */
    private boolean seeAll = false;
    private double radius;

    public void setNetworkStateListener(ErrorCallback listener){
        networkStateListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_discover, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come before setUpViews, which touches the views. Injection must come before
        // any load, because runFeedTask and clearCachedFeed use the injected sessions.
        unbinder = ButterKnife.bind(this, view);
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);

        setUpViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Starts in the loading state, builds the adapter from what is already stored, then requests
     * the first page.
     */
    private void setUpViews() {
        progressBarLayout.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(recyclerView, noInternetConnectionLayout)));

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        setupAdapter();

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Kept off until setupAdapter's callback attaches the adapter, so a pull cannot start a
        // refresh before then.
        mSwipeRefreshLayout.setEnabled(false);

        // loadFeed sets isFeedLoading here. If the adapter callback later finds fewer than two
        // items, that flag stops a second first-page request.
        onRefresh();
    }

    /**
     * Builds a fresh FeedAdapter from the current seeAll, radius and totalCount and loads its
     * elements asynchronously. The adapter is attached to the list only in the completion
     * callback. This runs from setUpViews and again after each first-page reply has been stored.
     */
    public void setupAdapter() {
        try {
            recyclerView.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<View>(Arrays.asList(progressBarLayout, noInternetConnectionLayout)));

            feedAdapter = new FeedAdapter(getActivity(), this, seeAll, radius, totalCount);

            feedAdapter.loadFeedElements(new AsyncOperationListener() {
                @Override
                public void onAsyncOperationCompleted(AsyncOperation operation) {
                    try {
                        recyclerView.setAdapter(feedAdapter);
                        mSwipeRefreshLayout.setEnabled(true);
                        // Below 2 the spinner returns and a network load starts unless one is
                        // already pending, and no endless-scroll listener is attached. At 2 or
                        // more the listener replaces any earlier one so paging can begin.
                        if (feedAdapter.getItemCount() < 2) {
                            progressBarLayout.setVisibility(View.VISIBLE);
                            hideViews(new ArrayList<View>(Arrays.asList(recyclerView, noInternetConnectionLayout)));
                            if (!isFeedLoading)
                                loadFeed();
                        } else {
                            if (scrollListener != null)
                                recyclerView.removeOnScrollListener(scrollListener);
                            // This fragment is passed as the ScrollCallback, whose onLoadMore
                            // requests the next page.
                            scrollListener = new EndlessScrollListener(getActivity(), layoutManager, feedAdapter, DiscoverFragment.this, DialogTags.DISCOVER_FEEDS);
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
     * Without a context, as when the fragment is detached, no request is sent and the generic
     * error image is shown, because false selects error_occured.
     */
    private void loadFeed() {
        if (getContext() != null) {
            isFeedLoading = true;
            ApiClient.getInstance().withContext(getContext())
                    .getApiService()
                    .getDiscoverFeeds(createFeedListener(), createErrorListener()).attachScrollListener(scrollListener);
        }
        else showErrorState(false);
    }

    /**
     * Requests the next page; does nothing when the fragment has no context.
     */
    private void loadMoreFeed() {
        if (getContext() != null)
            ApiClient.getInstance().withContext(getContext())
                    .getApiService()
                    .getNextDiscoverFeeds(createMoreFeedListener()).attachScrollListener(scrollListener);
    }

    /**
     * Handles a first-page reply: it stops the spinner, clears the pending flag, drops the stored
     * discover elements, reads the adapter settings and hands the reply to FeedLoadTask.
     */
    private Response.Listener<JSONObject> createFeedListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                isFeedLoading = false;
                stopRefreshing();
                try {
                    // The delete runs before any parsing. With an empty feed_objects the old
                    // elements are gone and no rebuild follows, and a missing key throws
                    // JSONException only after this delete.
                    clearCachedFeed();
                    // Both keys are optional; an absent or null value keeps the previous seeAll or
                    // radius.
                    if (response.has("see_all") && !response.isNull("see_all"))
                        seeAll = response.getBoolean("see_all");
                    if (response.has("r") && !response.isNull("r"))
                        radius = response.getDouble("r");
                    if (response.getJSONArray("feed_objects").length() != 0) {
                        runFeedTask(response, new AsyncOperationListener() {
                            @Override
                            public void onAsyncOperationCompleted(AsyncOperation operation) {
                                loadedCount ++;
                                // Six matches the six insertOrReplaceInTx calls in onFeedLoaded,
                                // so this branch runs once every table for the page has been
                                // written.
                                if (loadedCount == 6) {
                                    try {
                                        setupAdapter();
                                        // A JSON null next_url reads back through getString as the
                                        // text "null", and the last adapter position is then
                                        // reported removed.
                                        if (response.getString("next_url").equals("null") || response.getString("next_url") == null)
                                            feedAdapter.notifyItemRemoved(feedAdapter.getItemCount() - 1);
                                    }
                                    catch (JSONException | NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                    if (scrollListener != null)
                        isLoading = false;
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Handles a next-page reply. Stored elements are not cleared, so the new entities join those
     * already cached. After the six inserts, the existing adapter reloads its elements and is told
     * which range was inserted.
     */
    private Response.Listener<JSONObject> createMoreFeedListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {

                    final JSONArray responseArray = response.getJSONArray("feed_objects");

                    if (responseArray.length() != 0) {

                        runFeedTask(response, new AsyncOperationListener() {
                            @Override
                            public void onAsyncOperationCompleted(AsyncOperation operation) {
                                loadedCount++;
                                if (loadedCount == 6) {
                                    feedAdapter.loadFeedElements(new AsyncOperationListener() {
                                        @Override
                                        public void onAsyncOperationCompleted(AsyncOperation operation) {
                                            // The range starts at the last position before this
                                            // page and runs for the new count. For example, getItemCount() = 15
                                            // after 5 new objects gives 9 and 5.
                                            feedAdapter.notifyItemRangeInserted(feedAdapter.getItemCount() - responseArray.length() - 1, responseArray.length());
                                            // The last position lies outside the range above. With
                                            // 15 items and 5 new, the range covers 9 to 13 and
                                            // position 14 is rebound here.
                                            feedAdapter.notifyItemChanged(feedAdapter.getItemCount() - 1);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // An empty page adds nothing and only ends any visible refresh spinner.
                        stopRefreshing();
                    }
                    if (scrollListener != null)
                        isLoading = false;
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener createErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error screen replaces the list only when there is no adapter yet or its getFeedCount()
                // is 0. A null networkResponse means no HTTP reply arrived, so it is shown as a
                // connection error.
                if (feedAdapter == null || feedAdapter.getFeedCount() == 0)
                    showErrorState(error.networkResponse == null);
                // Cleared on every error, so a later refresh or retry can send a new first-page
                // request.
                isFeedLoading = false;
                error.printStackTrace();
                stopRefreshing();
            }
        };
    }

    /**
     * The AsyncSession keeps a single main-thread listener, so this callback replaces the one from
     * any earlier page. FeedLoadTask parses the reply on the shared executor and reports back
     * through onFeedLoaded, with this fragment as its listener.
     */
    private void runFeedTask(JSONObject response, AsyncOperationListener callback) {
        asyncSession.setListenerMainThread(callback);
        new FeedLoadTask(getContext(), daoSession, FeedLoadType.DISCOVER_FEEDS, this).executeOnExecutor(AppUtils.getExecutor(), response);
    }

    /**
     * Deletes every FeedElement row flagged DiscoverFeeds in one query. Entities already loaded
     * into the session are not detached.
     */
    public void clearCachedFeed() {
        FeedElementDao feedElementDao = daoSession.getFeedElementDao();
        feedElementDao.queryBuilder().where(FeedElementDao.Properties.DiscoverFeeds.eq(true)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Reached from the swipe gesture and from setUpViews; it always asks for the first page.
     */
    @Override
    public void onRefresh() {
        loadFeed();
    }

    /**
     * Skips the request when offline or when a next page is already in flight.
     */
    @Override
    public void onLoadMore() {
        if (AppUtils.isNetworkAvailable(getContext()) && !isLoading) {
            isLoading = true;
            loadMoreFeed();
            Bundle bundle = new Bundle();
            bundle.putLong("user_id", AppUtils.getUserId(getActivity()));
        }
    }

    /**
     * Retries only the next-page request, and only while a network is available.
     */
    @Override
    public void onRetry() {
        if (AppUtils.isNetworkAvailable(getContext()))
            loadMoreFeed();
    }

    /**
     * FeedLoadTask calls this with its parsed entities keyed by class. loadedCount is zeroed
     * before the six transactions are queued, so the callback from runFeedTask counts exactly this
     * page's writes.
     */
    @Override
    public void onFeedLoaded(HashMap<Class, Object> objects) {
        loadedCount = 0;
        asyncSession.insertOrReplaceInTx(User.class, (ArrayList)objects.get(User.class));
        asyncSession.insertOrReplaceInTx(Post.class, (ArrayList)objects.get(Post.class));
        asyncSession.insertOrReplaceInTx(PostImage.class, (ArrayList)objects.get(PostImage.class));
        asyncSession.insertOrReplaceInTx(FeedCache.class, (ArrayList)objects.get(FeedCache.class));
        asyncSession.insertOrReplaceInTx(FeedElement.class, (ArrayList)objects.get(FeedElement.class));
        asyncSession.insertOrReplaceInTx(SuggestedSection.class, (ArrayList)objects.get(SuggestedSection.class));
        totalCount = (int)objects.get(Integer.class);
    }

    /**
     * The search bar opens UniversalSearchActivity. Retry returns to the loading state and asks
     * for the first page again, and does nothing while offline.
     */
    @OnClick({R.id.retry_action_button, R.id.discover_feeds_search_bar})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.discover_feeds_search_bar:
                startActivity(new Intent(getActivity(), UniversalSearchActivity.class));
                break;
            case R.id.retry_action_button:
                if (AppUtils.isNetworkAvailable(getContext())){
                    mSwipeRefreshLayout.setEnabled(false);
                    progressBarLayout.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<View>(Arrays.asList(recyclerView, noInternetConnectionLayout)));
                    loadFeed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The null check covers calls after onDestroyView, when unbind has cleared the field.
     */
    public void stopRefreshing(){
        try {
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A connection error picks the no_internet image and also notifies networkStateListener with
     * 1. Any other failure only shows error_occured.
     */
    private void showErrorState(boolean connectionError){
        if (networkStateListener != null && connectionError)
            networkStateListener.onError(getContext(), 1);
        try {
            noInternetImageView.setImageDrawable(AppUtils.getDrawable(getContext(), connectionError ? R.drawable.no_internet : R.drawable.error_occured));
            noInternetConnectionLayout.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<View>(Arrays.asList(progressBarLayout, recyclerView)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Skips null entries, so it still works after unbind, and leaves views that are already GONE
     * as they are.
     */
    private void hideViews(ArrayList<View> views) {
        for (View v : views) {
            if (v != null && v.getVisibility() != View.GONE)
                v.setVisibility(View.GONE);
        }
    }
}
