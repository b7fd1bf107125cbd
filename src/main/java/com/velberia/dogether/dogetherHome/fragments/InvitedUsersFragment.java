/*
 * Shows the users invited to an event as a paged list and brings one of four views into sight:
 * progress, list, empty state or error. The first page is requested with a full error handler,
 * while later pages requested through onLoadMore or onRetry have only a success handler and are
 * appended to the adapter. Every loaded page is collected in usersJson, which onSaveInstanceState
 * writes out and onViewCreated parses back without a network call. Parsed users are written to the
 * DAO session before they are shown.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.CustomUserListAdapter;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the users invited to one event. It loads pages from the server and can rebuild the
 * loaded pages from saved state.
 */
public class InvitedUsersFragment extends Fragment implements RetryListener,
        com.velberia.dogether.utils.EndlessScrollListener.ScrollCallback {

    private String eventTitle;
    private long eventId;
    /**
     * Holds only the most recently parsed page, not the whole list, because loadUsers replaces it
     * on each call.
     */
    private ArrayList<User> users;
    /**
     * Stays null until the first showList; the error listener checks it to decide whether a
     * full-screen error may replace the content.
     */
    private CustomUserListAdapter adapter;
    @Inject
    DaoSession hiveStore;
    @BindView(R.id.doers_invited_users_list_progress_bar)
    LinearLayout progressBar;
    @BindView(R.id.doers_invited_users_list_no_internet_connection_layout)
    RelativeLayout noInternetLayout;
    @BindView(R.id.no_internet_image)
    ImageView noInternetImage;
    @BindView(R.id.doers_invited_empty_users_layout)
    RelativeLayout emptyScreenLayout;
    @BindView(R.id.empty_users_list_image)
    ImageView emptyScreenImage;
    @BindView(R.id.empty_users_list_text)
    TextView emptyUsersListText;
    @BindView(R.id.doers_invited_users_list_recycler_view)
    RecyclerView invitedListRecyclerView;
    private EndlessScrollListener endlessScrollListener;
    /**
     * JSON for every loaded page in order; it is the only list state saved across recreation.
     */
    private JSONArray usersJson;
    Unbinder unbinder;

    /**
     * Must run before onViewCreated: the id drives the first request and the title is handed to
     * the adapter. Neither value is saved in the bundle.
     */
    public void setEvent(String title, long id) {
        eventTitle = title;
        eventId = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.doers_invited_users_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        unbinder = ButterKnife.bind(this, view);
        // Every path below replaces the progress view with the list, empty or error view, except a
        // failed restore, which only prints the exception and leaves progress showing.
        showProgress();

        if (savedInstanceState != null) {
            try {
                this.usersJson = new JSONArray(savedInstanceState.getString("users_list"));
                loadUsers(usersJson);
                showList();
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            fetchUsers();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // usersJson holds every page loaded so far, so the restored list contains all of them.
        outState.putString("users_list", usersJson.toString());
        super.onSaveInstanceState(outState);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(invitedListRecyclerView, emptyScreenLayout, noInternetLayout)));
    }

    /**
     * Builds a fresh adapter over the current users on each call, so it must run after loadUsers
     * has filled users.
     */
    private void showList() {
        invitedListRecyclerView.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(progressBar, emptyScreenLayout, noInternetLayout)));

        adapter = new CustomUserListAdapter(users, getContext(), hiveStore, eventTitle, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        invitedListRecyclerView.setLayoutManager(layoutManager);
        invitedListRecyclerView.setAdapter(adapter);
        endlessScrollListener = new EndlessScrollListener(getContext(), layoutManager, adapter, this, DialogTags.INVITED_USERS);
        invitedListRecyclerView.addOnScrollListener(endlessScrollListener);
        adapter.notifyDataSetChanged();
    }

    private void fetchUsers() {
        // Starting a first-page load discards previously collected JSON, so a retry rebuilds the
        // list from scratch.
        this.usersJson = new JSONArray();
        ApiClient.getInstance().with(getContext()).getEventService().getInvitedUsers(eventId, firstPageListener(), errorListener()).setScrollListener(endlessScrollListener);
    }

    private void refreshUsers() {
        // No error listener is passed here, so this fragment shows no error state when a later
        // page fails.
        ApiClient.getInstance().with(getContext()).getEventService().getInvitedUsers(eventId, refreshListener()).setScrollListener(endlessScrollListener);
    }

    private Response.Listener<JSONObject> firstPageListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An empty "users" array shows the empty state instead of the list. A missing
                    // key throws JSONException, which is caught below and shows the error state.
                    if (response.getJSONArray("users").length() != 0) {
                        loadUsers(response.getJSONArray("users"));
                        showList();
                    } else {
                        showEmptyState();
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    showErrorState(false);
                }
            }
        };
    }

    private Response.Listener<JSONObject> refreshListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // allUsers keeps a reference to the accumulated array before loadUsers points
                    // usersJson at the new page. Example: with 20 stored entries and a page of 10,
                    // users becomes the 10 new users for appendUsers, the 10 entries are appended
                    // to allUsers to make 30, and usersJson is set back to that array.
                    JSONArray allUsers = usersJson;
                    JSONArray page = response.getJSONArray("users");
                    loadUsers(page);
                    adapter.appendUsers(users);
                    for (int i = 0; i < page.length(); i++) {
                        allUsers.put(page.get(i));
                    }
                    usersJson = allUsers;
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The full-screen error replaces the content only while there is no adapter or getItemCount()
                // returns 1 or less; otherwise the loaded list stays visible.
                if (adapter == null || adapter.getItemCount() <= 1) {
                    // Volley leaves networkResponse null when no HTTP response arrived, which
                    // selects the no-internet image; an error response from the server selects the
                    // generic error image.
                    showErrorState(error.networkResponse != null ? false : true);
                }
            }
        };
    }

    /**
     * Replaces both usersJson and users with this array's contents; a caller that needs earlier
     * pages must restore usersJson afterwards, as refreshListener does.
     */
    private void loadUsers(JSONArray usersArray) throws JSONException {
        usersJson = usersArray;
        users = new ArrayList<>();

        for (int i = 0; i < usersArray.length(); i++) {
            JSONObject userObject = usersArray.getJSONObject(i);
            User user = UserParser.parse(userObject);

            // isNull is true for both a missing key and a JSON null, which map to "none" and, like
            // any unknown value, clear both flags; "joined" and "invited" each set exactly one
            // flag.
            String status = userObject.isNull("do_tag_status") ? "none" : userObject.getString("do_tag_status");
            switch (status) {
                case "joined":
                    user.setJoined(true);
                    user.setInvited(false);
                    break;

                case "invited":
                    user.setJoined(false);
                    user.setInvited(true);
                    break;

                default:
                    user.setJoined(false);
                    user.setInvited(false);
                    break;
            }

            users.add(user);
        }

        // The whole page is persisted in one transaction before the adapter sees it; clear() then
        // drops the entities the session holds in its cache.
        hiveStore.getUserDao().insertOrReplaceInTx(users);
        hiveStore.clear();
    }

    /**
     * With no network the click does nothing, and the current empty or error view stays.
     */
    @OnClick(R.id.retry_action_button)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry_action_button:
                if (AppUtils.isNetworkAvailable(getContext())) {
                    progressBar.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<View>(Arrays.asList(emptyScreenLayout, noInternetLayout, invitedListRecyclerView)));
                    fetchUsers();
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            refreshUsers();
        }
    }

    @Override
    public void onRetry() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            refreshUsers();
        }
    }


    private void showEmptyState() {
        try {
            // The NullPointerException catch covers a response that arrives after onDestroyView,
            // when unbind has set the bound views to null.
            emptyScreenLayout.setVisibility(View.VISIBLE);
            emptyScreenImage.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_user));
            emptyUsersListText.setText("No pending invites");
            hideViews(new ArrayList<View>(Arrays.asList(progressBar, noInternetLayout, invitedListRecyclerView)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void showErrorState(boolean isInternetError) {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            // Both error cases share one layout; isInternetError only picks the image.
            noInternetImage.setImageDrawable(AppUtils.getDrawable(getContext(), isInternetError ? R.drawable.no_internet : R.drawable.error_occured));
            hideViews(new ArrayList<View>(Arrays.asList(progressBar, emptyScreenLayout, invitedListRecyclerView)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void hideViews(ArrayList<View> views) {
        for (View view : views) {
            // Null entries are skipped instead of throwing.
            if (view != null && view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }

}
