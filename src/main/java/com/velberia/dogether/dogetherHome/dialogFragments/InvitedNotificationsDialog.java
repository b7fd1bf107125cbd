/*
 * Shows the user's pending invites in a dialog, reusing the list screen of
 * RequestedInvitedNotifications and filtering its stored notifications by type "tag". Every
 * first-page load goes through initViews: view creation, the retry button, pull-to-refresh,
 * onRetry and refreshFeed. Its response either replaces the stored "tag" notifications with the
 * server's and rebuilds the list, or shows the empty state. onLoadMore fetches a further page
 * through loadMoreInvites and appends it to the store and the adapter. Both requests are enqueued
 * with scrollListener.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.dogetherHome.abstractClasses.RequestedInvitedNotifications;
import com.velberia.dogether.hive.NotificationDao;
import com.velberia.dogether.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitedNotificationsDialog extends RequestedInvitedNotifications {

    public InvitedNotificationsDialog() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialogTitle.setText("Pending Invites");
        // notificationType has to be set before onRetry runs, because clearNotifications deletes
        // stored rows by this value.
        notificationType = "tag";
        onRetry();
    }

    public void initViews() {
        ApiClient.getInstance().with(getContext()).getApi()
                .getInvitedNotifications(invitesListener(), invitesErrorListener())
                .enqueue(scrollListener);
    }

    private void loadMoreInvites() {
        ApiClient.getInstance().with(getContext()).getApi()
                .getMoreInvitedNotifications(moreInvitesListener())
                .enqueue(scrollListener);
    }

    private Response.Listener<JSONObject> invitesListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopRefreshing();

                try {
                    // A missing "notifications" key throws JSONException; that is only logged, and
                    // the refresh indicator is stopped.
                    JSONArray invitesArray = response.getJSONArray("notifications");

                    if (invitesArray.length() != 0) {
                        // Clearing before saving makes the first page replace the stored invites
                        // rather than add to them.
                        clearNotifications();
                        saveNotifications(invitesArray);
                        setupRecyclerView();
                    } else {
                        showEmptyState();
                        clearNotifications();
                        if (adapter != null) {
                            // The count is read before the reload so the removal notice covers
                            // every row shown so far. adapter is still null if no list was ever
                            // set up.
                            int removedCount = adapter.getItemCount();
                            adapter.loadNotifications();
                            adapter.notifyItemRangeRemoved(0, removedCount);
                        }
                        stopRefreshing();
                    }

                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    stopRefreshing();
                }
            }
        };
    }

    private Response.Listener<JSONObject> moreInvitesListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray notificationArray = response.getJSONArray("notifications");
                    saveNotifications(notificationArray);
                    // oldCount is read after the new page is saved but before the adapter reloads,
                    // so it is the row count still on screen. Example: 21 rows shown (20 items
                    // plus footer) and 10 new items give an insert at position 20 for 10 rows.
                    int oldCount = adapter.getItemCount();
                    adapter.loadNotifications();
                    // New rows go in before the footer row, which is shown from 20 rows on.
                    adapter.notifyItemRangeInserted(oldCount > 20 ? oldCount - 1 : oldCount, adapter.getItemCount() - oldCount);
                    // Redraws the row now at the end of the list after the insert.
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);

                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener invitesErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The no-internet screen replaces the list only when at most one row is shown;
                // otherwise the invites already loaded stay visible. Volley leaves networkResponse
                // null when no HTTP response arrived, and that selects the no-connection variant.
                if (adapter == null || adapter.getItemCount() <= 1)
                    showNoInternet(error.networkResponse == null);

                error.printStackTrace();
                stopRefreshing();
            }
        };
    }

    private void clearNotifications() {
        // Deletes, in one statement, only the rows whose notifType equals notificationType,
        // leaving other notification types stored. Cached entities are not detached from the
        // session.
        dataManager.getNotificationDao().queryBuilder().where(NotificationDao.Properties.notifType.eq(notificationType)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @OnClick(R.id.retry_action_button)
    public void retryButton() {
        // Without a network the click does nothing and the current screen stays as it is.
        if(AppUtils.isNetworkAvailable(getContext())) {
            progressBar.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<>(Arrays.asList(
                    recyclerView,
                    noInternetLayout,
                    emptyScreenLayout
            )));

            initViews();
        }
    }

    /********************  Abstract Methods ***********************/

    @Override
    public void onRetry() {
        initViews();
    }

    /**
     * Pull-to-refresh reloads the first page.
     */
    @Override
    public void onRefresh() {
        initViews();
    }

    @Override
    public void onLoadMore() {
        loadMoreInvites();
    }

    @Override
    public void refreshFeed() {
        initViews();
    }

}
