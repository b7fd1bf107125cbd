/*
 * Shows the user's notifications as a list. The first page is fetched from the server, and each
 * item is parsed on a background executor into Notification2 and PostImage entities. These are
 * written through greenDAO's async session, and the adapter then reloads its rows from the
 * database. The view switches between a spinner, an empty screen, an error screen and the list.
 * The shared loadCount is reset by persistResults and raised once by each of its two inserts, and
 * the list is reloaded only when the count reaches 2. Broadcasts either reload the list from the
 * database or fetch it again, and scrolling near the end fetches the next page.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.adapters.NotificationAdapter;
import com.velberia.dogether.dogetherHome.interfaces.ErrorCallback;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.Notification2;
import com.velberia.dogether.hive.NotificationDao;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh, retry and load-more callback, so the swipe gesture, the
 * adapter's retry and the scroll listener all call back into this fragment.
 */
public class NotificationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RetryListener, EndlessScrollListener.ScrollCallback {

    /**
     * Set by the generated binding in onViewCreated and set to null by unbind in onDestroyView, so
     * network or database callbacks that arrive later see null views.
     */
    @BindView(R.id.notifications_recycler) RecyclerView mRecyclerView;
    @BindView(R.id.empty_screen_image_view) ImageView emptyNotificationImageView;
    @BindView(R.id.empty_notification_layout) LinearLayout emptyNotificationLayout;
    @BindView(R.id.notification_fragment_progress_bar) LinearLayout progressBar;
    @BindView(R.id.notification_no_internet_connection_layout) LinearLayout noInternetConnectionLayout;
    @BindView(R.id.no_internet_image) ImageView noInternetImageView;
    @BindView(R.id.notification_fragment_swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;

    Unbinder unbinder;

    private NotificationAdapter adapter;
    /**
     * The "requested" block of the first-page response, kept only when its count is above zero and
     * null otherwise; it is handed to each new adapter and kept across recreation.
     */
    private JSONObject requestObject;
    /**
     * The "invited" block, kept on the same count-above-zero rule as requestObject.
     */
    private JSONObject invitedObject;
    /**
     * Replaced each time the list is shown and also used as the tag on page requests.
     */
    private EndlessScrollListener endlessScrollListener;

    /**
     * Called only for errors without an HTTP response.
     */
    private ErrorCallback callback;
    /**
     * Null while unregistered, so onResume registers it at most once until onDestroyView clears
     * it.
     */
    private BroadcastReceiver receiver;
    // Counts finished async inserts; the image and the notification batches each report once
    private int loadCount = 0;

    /**
     * Injected in onViewCreated, so it is null before then; onRefresh and loadNotifications check
     * for that.
     */
    @Inject
    DaoSession daoSession;
    @Inject
    AsyncSession asyncSession;

    public void setCallback(ErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((DogetherApplication)getActivity().getApplication()).getAppComponent().inject(this);
        unbinder = ButterKnife.bind(this, view);
        // onSaveInstanceState writes both keys together, so they are either both present or both
        // absent; a parse failure stops the restore and the fields keep their current values.
        if (savedInstanceState != null) {
            try {
                this.requestObject = new JSONObject(savedInstanceState.getString("requested_object"));
                this.invitedObject = new JSONObject(savedInstanceState.getString("invited_object"));
            } catch (JSONException|NullPointerException e) {
                e.printStackTrace();
            }
        }
        initViews();
    }

    @Override
    public void onResume() {
        // Registered on the host context and unregistered in onDestroyView, which also nulls the
        // field so a recreated view registers again.
        if (receiver == null) {
            receiver = createNotificationReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("update_notifications");
            intentFilter.addAction("mark_notification_read");
            getContext().registerReceiver(receiver, intentFilter);
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        try {
            // receiver is cleared right after unregistering so that the next onResume builds and
            // registers a new one.
            getContext().unregisterReceiver(receiver);
            receiver = null;
            unbinder.unbind();
            super.onDestroyView();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is stored only when both objects exist, which matches the paired restore in
        // onViewCreated.
        if (requestObject != null && invitedObject != null) {
            outState.putString("requested_object", requestObject.toString());
            outState.putString("invited_object", invitedObject.toString());
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * Starts in the loading state and runs onRefresh, which clears the local table and fetches the
     * first page.
     */
    private void initViews() {
        progressBar.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<>(Arrays.asList(noInternetConnectionLayout, emptyNotificationLayout, mRecyclerView)));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        onRefresh();
    }

    /**
     * Builds a new adapter from the current requested and invited objects and loads its rows from
     * the database asynchronously; the adapter is attached only after that load completes.
     */
    private void showRecyclerView() {
        mRecyclerView.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<>(Arrays.asList(noInternetConnectionLayout, emptyNotificationLayout, progressBar)));
        adapter = new NotificationAdapter(getActivity(), requestObject, invitedObject, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter.loadNotifications(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                try {
                    // The catch-all below covers this callback arriving after the view was unbound
                    // (null views) or after the fragment left its activity.
                    mRecyclerView.setAdapter(adapter);
                    adapter.refresh();

                    // An empty database sends the screen back to the spinner and starts a full
                    // refresh instead of showing an empty list.
                    if (adapter.getItemCount() < 1) {
                        progressBar.setVisibility(View.VISIBLE);
                        hideViews(new ArrayList<>(Arrays.asList(noInternetConnectionLayout, emptyNotificationLayout, mRecyclerView)));
                        onRefresh();
                    } else {
                        // The old scroll listener is removed first so that one scroll cannot start
                        // two page loads.
                        if (endlessScrollListener != null) {
                            mRecyclerView.removeOnScrollListener(endlessScrollListener);
                        }
                        endlessScrollListener = new EndlessScrollListener(getContext(), layoutManager, adapter, NotificationFragment.this, DialogTags.NOTIFICATIONS);
                        mRecyclerView.addOnScrollListener(endlessScrollListener);
                    }

                    ((MainActivity)getActivity()).updateNotificationBadge();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the first page of new notifications, with handlers that rebuild the screen or show
     * an error; without a context it shows the generic error image.
     */
    public void fetchNotifications() {
        if (getContext() != null) {
            ApiClient.getInstance()
                    .with(getContext())
                    .getApi()
                    .fetchNotifications(buildNotificationsUrl(true, getContext()), createNotificationsListener(), createErrorListener())
                    .setTag((endlessScrollListener));
        } else {
            showErrorState(false);
        }
    }

    /**
     * Requests the page at the stored next URL; no error handler is passed, and nothing happens
     * without a context.
     */
    private void fetchMoreNotifications() {
        if (getContext() != null) {
            ApiClient.getInstance()
                    .with(getContext())
                    .getApi()
                    .fetchPage(buildNotificationsUrl(false, getContext()), createMoreNotificationsListener())
                    .setTag(endlessScrollListener);
        }
    }

    /**
     * Sends a read or unread action for one notification id, and the returned notification is
     * saved like a one-item page.
     */
    public void markNotificationRead(Context context, boolean markRead, int id) {
        ApiClient.getInstance()
                .with(context)
                .getApi()
                .sendNotificationAction(markRead, id, createSingleNotificationListener())
                .execute();
    }

    /**
     * Handles the first page: it stops the swipe indicator, keeps the requested and invited
     * blocks, stores the next URL, then either shows the empty screen or saves the items. For
     * example, {"requested":{"count":0},"invited":null,"notifications":[]} leaves both blocks null
     * and empties the table.
     */
    private Response.Listener<JSONObject> createNotificationsListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopRefreshing();
                try {
                    // isNull is true both for a missing key and for JSON null; a count of zero or
                    // less is treated the same as no block.
                    if (response.isNull("requested") || response.getJSONObject("requested").getInt("count") <= 0) {
                        requestObject = null;
                    } else {
                        requestObject = response.getJSONObject("requested");
                    }
                    if (response.isNull("invited") || response.getJSONObject("invited").getInt("count") <= 0) {
                        invitedObject = null;
                    } else {
                        invitedObject = response.getJSONObject("invited");
                    }
                    JSONArray notifications = response.getJSONArray("notifications");
                    // next_url is stored as null when it is missing or JSON null.
                    SessionManager.getInstance(getContext()).setNextUrl(response.isNull("next_url") ? null : response.getString("next_url"));
                    if (notifications.length() == 0 && requestObject == null && invitedObject == null) {
                        showEmptyState();
                        if (adapter != null) {
                            // Tells any existing adapter that all of its current rows are gone
                            // before the table is cleared.
                            adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
                        }
                        daoSession.getNotificationDao().deleteAll();
                        stopRefreshing();
                    } else {
                        saveNotifications(notifications, new AsyncOperationListener() {
                            @Override
                            public void onAsyncOperationCompleted(AsyncOperation operation) {
                                // persistResults resets the count and queues two inserts, images
                                // and then notifications, and each one reports here; the list is
                                // shown on the second report, when both writes are done.
                                loadCount++;
                                if (loadCount == 2) {
                                    showRecyclerView();
                                }
                            }
                        });
                    }
                    ((MainActivity)getActivity()).updateNotificationBadge();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    stopRefreshing();
                }
            }
        };
    }

    /**
     * Handles a later page: the items are saved and the existing adapter reloads from the
     * database, with no change to which view is visible.
     */
    private Response.Listener<JSONObject> createMoreNotificationsListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    final JSONArray notifications = response.getJSONArray("notifications");
                    SessionManager.getInstance(getContext()).setNextUrl(response.isNull("next_url") ? null : response.getString("next_url"));
                    saveNotifications(notifications, new AsyncOperationListener() {
                        @Override
                        public void onAsyncOperationCompleted(AsyncOperation operation) {
                            loadCount++;
                            if (loadCount == 2) {
                                adapter.loadNotifications(new AsyncOperationListener() {
                                    @Override
                                    public void onAsyncOperationCompleted(AsyncOperation operation) {
                                        adapter.refresh();
                                    }
                                });
                            }
                        }
                    });
                } catch (JSONException|NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The error screen appears only when no adapter exists or the adapter has at most one item, so
     * a failed refresh keeps a list that is already shown.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (adapter == null || adapter.getItemCount() <= 1) {
                    // A null networkResponse means no HTTP reply arrived, which shows the
                    // no-internet image and calls the callback; a reply with an error status shows
                    // the generic error image.
                    showErrorState(error.networkResponse != null ? false : true);
                }
                error.printStackTrace();
                stopRefreshing();
            }
        };
    }

    /**
     * Wraps the response's single "notification" object in a one-item array so it can go through
     * the same parser and save path as a page.
     */
    private Response.Listener<JSONObject> createSingleNotificationListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    saveNotifications(new JSONArray().put(response.getJSONObject("notification")), new AsyncOperationListener() {
                        @Override
                        public void onAsyncOperationCompleted(AsyncOperation operation) {
                            // The badge update below runs on each of the two insert completions,
                            // while the adapter reload runs only on the second.
                            loadCount++;
                            if (loadCount == 2) {
                                adapter.loadNotifications(new AsyncOperationListener() {
                                    @Override
                                    public void onAsyncOperationCompleted(AsyncOperation operation) {
                                        adapter.refresh();
                                    }
                                });
                            }
                            ((MainActivity)getActivity()).updateNotificationBadge();
                        }
                    });
                } catch (JSONException|NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Deletes join_req and tag rows directly in the database; entities that greenDAO has already
     * cached are left in its identity scope.
     */
    private void queryNotifications() {
        daoSession.getNotificationDao().queryBuilder()
                .whereOr(NotificationDao.Properties.notifType.eq("join_req"),
                        NotificationDao.Properties.notifType.eq("tag"))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * The async session holds one main-thread listener, so this replaces the listener of any
     * earlier save; parsing runs on the shared executor, and the inserts are queued afterwards on
     * the main thread.
     */
    public void saveNotifications(JSONArray notifications, AsyncOperationListener listener) {
        asyncSession.setListenerMainThread(listener);
        new NotificationParser().executeOnExecutor(AppUtils.getExecutor(), notifications);
    }

    @Override
    public void onRefresh() {
        if (daoSession != null) {
            daoSession.getNotificationDao().deleteAll();
        }
        fetchNotifications();
    }

    @Override
    public void onRetry() {
        fetchMoreNotifications();
    }

    @Override
    public void onLoadMore() {
        fetchMoreNotifications();
    }

    @OnClick(R.id.retry_action_button)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_action_button:
                if (AppUtils.isNetworkAvailable(getContext())) {
                    progressBar.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<>(Arrays.asList(noInternetConnectionLayout, mRecyclerView)));
                    fetchNotifications();
                }
                break;
        }
    }

    /**
     * For example, a latest timestamp of "123" gives the base URL +
     * "?type=new&markreadbefore=123"; a later page instead uses the URL stored in SessionManager.
     */
    private String buildNotificationsUrl(boolean isNew, Context context) {
        return isNew ? AppUtils.getNotificationsUrl() + "?type=new" + getReadBeforeParam() : SessionManager.getInstance(context).getNextNotificationsUrl();
    }

    private String getReadBeforeParam() {
        // Gives an empty suffix when there is no adapter yet or its latest timestamp is empty.
        return adapter != null ? (adapter.getLatestTimestamp().equals("") ? "" : "&markreadbefore=" + adapter.getLatestTimestamp()) : "";
    }

    private void stopRefreshing() {
        // The null check covers calls that arrive after the bindings were cleared.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * A first page is on its way while the spinner or the pull-to-refresh indicator shows.
     */
    public boolean isLoading() {
        // A null view, as after unbinding, counts as not loading.
        return (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                || (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing());
    }

    /**
     * Fetches the list anew, so a follow request that just came in is shown with its actions.
     */
    public void openFollowRequests() {
        onRefresh();
    }

    /**
     * With an adapter and false, the list is only reloaded from the database; otherwise join_req
     * and tag rows are dropped and the first page is fetched again, without wiping the rest of the
     * table as onRefresh does.
     */
    public void loadNotifications(boolean shouldRefresh) {
        if (adapter != null && shouldRefresh == false) {
            adapter.loadNotifications(new AsyncOperationListener() {
                @Override
                public void onAsyncOperationCompleted(AsyncOperation operation) {
                    adapter.refresh();
                }
            });
        } else {
            if (daoSession != null) {
                queryNotifications();
            }
            fetchNotifications();
        }
    }

    private void showEmptyState() {
        // The catch covers bound views that are already null after unbind.
        try {
            emptyNotificationImageView.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_notifications));
            emptyNotificationLayout.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<>(Arrays.asList(noInternetConnectionLayout, progressBar, mRecyclerView)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void showErrorState(boolean isNetworkIssue) {
        // Only the no-response case reaches the callback; any other error just switches images.
        if (isNetworkIssue && callback != null) {
            callback.onError(getContext(), 3);
        }
        try {
            noInternetImageView.setImageDrawable(AppUtils.getDrawable(getContext(), isNetworkIssue ? R.drawable.no_internet: R.drawable.error_occured));
            noInternetConnectionLayout.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<>(Arrays.asList(emptyNotificationLayout, progressBar, mRecyclerView)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void hideViews(ArrayList<View> viewArrayList) {
        for (View v: viewArrayList) {
            // Null views (after unbind) and views that are already GONE are skipped.
            if ((v != null) && v.getVisibility() != View.GONE) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * "mark_notification_read" reloads from the local table only, while "update_notifications"
     * fetches the list again from the server.
     */
    private BroadcastReceiver createNotificationReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("mark_notification_read")) {
                        loadNotifications(false);
                    } else if (intent.getAction().equals("update_notifications")) {
                        loadNotifications(true);
                    }
                }
            }
        };
    }

    /**
     * Each instance parses one array in the background, then queues its results for storage on the
     * main thread; its result lists fill up once per instance.
     */
    public class NotificationParser extends AsyncTask<JSONArray, Void, Void> {
        ArrayList<Notification2> parsedNotifications = new ArrayList<>();
        ArrayList<PostImage> parsedImages = new ArrayList<>();

        @Override
        protected Void doInBackground(JSONArray... params) {
            return parseNotifications(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            persistResults(result);
        }

        /**
         * Reads only the first array passed in. Each item either updates the stored entity with
         * the same id or creates a new one. When n_id or n_id2 is absent, an existing row keeps
         * its old value. updated_at is read as milliseconds for Date.
         */
        protected Void parseNotifications(JSONArray... notifications) {
            JSONObject image;
            try {
                for (int i = 0; i < notifications[0].length(); i++) {
                    JSONObject notification = notifications[0].getJSONObject(i);

                    if (!notification.isNull("image")) {
                        image = notification.getJSONObject("image");
                    } else {
                        image = null;
                    }

                    // load runs a synchronous database read on the background thread.
                    Notification2 newNotification = daoSession.getNotificationDao().load(notification.getLong("id"));
                    if (newNotification == null) {
                        newNotification = new Notification2();
                    }

                    newNotification.setId(notification.getLong("id"));
                    newNotification.setNotifType(notification.getString("notif_type"));
                    newNotification.setMessage(notification.getString("message"));
                    newNotification.setRead(notification.getBoolean("read"));
                    if (!notification.isNull("n_id")) {
                        newNotification.setPostId(notification.getLong("n_id"));
                    }
                    if (!notification.isNull("n_id2")) {
                        newNotification.setTaggedCommentId(notification.getLong("n_id2"));
                    }
                    newNotification.setUpdatedAt(new Date(notification.getLong("updated_at")));

                    if (image != null) {
                        PostImage postImage = UserParser.parseImage(image);
                        // The image is written immediately, so its id exists before the
                        // notification refers to it, and it is also queued again in
                        // persistResults.
                        daoSession.getPostImageDao().insertOrReplace(postImage);
                        newNotification.setImageId(postImage.getId());
                        parsedImages.add(postImage);
                    }
                    parsedNotifications.add(newNotification);
                }
            } catch (JSONException|NullPointerException e) {
                // A bad item stops the loop, but the items parsed before it are still persisted.
                e.printStackTrace();
            } catch (SQLiteException exception) {
                // The static flag lets only the first SQLiteException in the process escape
                // doInBackground as a new exception; later ones are only printed.
                if (!IntentExtras.sqlExceptionLogged) {
                    IntentExtras.sqlExceptionLogged = true;
                    throw new SQLiteException("FeedsParser Exception Caught");
                }
                exception.printStackTrace();
            }
            return null;
        }

        protected void persistResults(Void result) {
            // The reset comes before the two inserts are queued, so the listener counts their
            // completions from zero.
            loadCount = 0;
            asyncSession.insertOrReplaceInTx(PostImage.class, parsedImages);
            asyncSession.insertOrReplaceInTx(Notification2.class, parsedNotifications);
        }
    }
}
