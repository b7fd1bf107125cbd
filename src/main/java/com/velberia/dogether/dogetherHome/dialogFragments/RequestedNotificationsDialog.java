/*
 * Shows pending join requests in a dialog built on RequestedInvitedNotifications. onViewCreated
 * tags the dialog with the "join_req" type and requests the first page. That page's listener
 * either replaces the stored rows of that type and rebuilds the list, or shows the empty state.
 * Reaching the end of the list fetches the next page, whose listener saves the new rows and
 * appends them to the existing adapter. A failed first-page request shows the no-internet screen
 * only when at most one row is listed.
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

import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestedNotificationsDialog extends RequestedInvitedNotifications {

    public RequestedNotificationsDialog() {
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialogTitle.setText("Pending Requests");
        // Must be set before the first request, because clearStoredNotifications deletes only rows
        // of this type.
        notificationType = "join_req";
        onRefresh();
    }

    public void initViews() {
        ApiClient.getInstance().with(getContext()).getService()
                .getJoinRequests(createNotificationsListener(), createErrorListener()).setScrollListener(scrollListener);
    }

    private void loadNewNotifications() {
        ApiClient.getInstance().with(getContext()).getService()
                .getMoreJoinRequests(createAppendListener()).setScrollListener(scrollListener);
    }

    /**
     * Handles the first page and always stops the refresh indicator first. A non-empty array
     * replaces every stored row of this type before the list is rebuilt. A JSONException or
     * NullPointerException is only logged after the refresh stops.
     */
    private Response.Listener<JSONObject> createNotificationsListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopRefreshing();
                try {
                    JSONArray jsonArray = response.getJSONArray("notifications");
                    if (jsonArray.length() != 0) {
                        clearStoredNotifications();
                        saveNotifications(jsonArray);
                        setupRecyclerView();
                    } else {
                        showEmptyState();
                        clearStoredNotifications();
                        if (adapter != null) {
                            // Taken before the reload, so the removal notice covers every row that
                            // was on screen.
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

    /**
     * Handles a next page, which needs the adapter already built by the first page; without one,
     * the NullPointerException is only logged. Stored rows are kept, and the new page is added
     * after them.
     */
    private Response.Listener<JSONObject> createAppendListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("notifications");
                    // Taken before saving, so the count passed below covers just the new rows.
                    int startPosition = adapter.getItemCount();
                    saveNotifications(jsonArray);
                    adapter.loadNotifications();
                    // New rows go in before the footer row, which is shown from 20 rows on.
                    adapter.notifyItemRangeInserted(startPosition > 20 ? startPosition - 1 : startPosition, adapter.getItemCount() - startPosition);
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                boolean noResponse;
                // The list stays in place when it holds two or more rows; only the refresh stops.
                // A null networkResponse means no HTTP reply arrived, and it is passed on as
                // noResponse = true.
                if (adapter == null || adapter.getItemCount() <= 1) {
                    if (error.networkResponse != null)
                        noResponse = false;
                    else noResponse = true;
                    showNoInternet(noResponse);
                }
                error.printStackTrace();
                stopRefreshing();
            }
        };
    }

    private void clearStoredNotifications() {
        // Deletes without detaching entities already loaded in the greenDAO session.
        dataManager.getNotificationDao().queryBuilder()
                .where(NotificationDao.Properties.notifType.eq(notificationType), new WhereCondition[0])
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @OnClick(R.id.retry_action_button)
    public void retryButton() {
        // With no network the click does nothing. Otherwise the spinner shows and all three
        // content views stay hidden until the first page answers.
        if (AppUtils.isNetworkAvailable(getContext())) {
            progressBar.setVisibility(View.VISIBLE);
            hideViews(
                    new ArrayList<>(Arrays.asList(recyclerView, noInternetLayout, emptyScreenLayout))
            );
            initViews();
        }
    }

    /**
     * Pull-to-refresh and refreshFeed reload the first page, while onLoadMore and onRetry both
     * fetch the next page.
     */
    @Override
    public void onRefresh() {
        initViews();
    }

    @Override
    public void onLoadMore() {
        loadNewNotifications();
    }

    @Override
    public void onRetry() {
        loadNewNotifications();
    }

    @Override
    public void refreshFeed() {
        initViews();
    }
}
