/*
 * Lists the users linked to one event, each marked joined, invited or neither from its
 * do_tag_status, and loaded page by page from the server. Each page is parsed into User objects,
 * written to the database and shown through CustomUserListAdapter. The first page builds the list,
 * and later pages, requested through onLoadMore (the callback given to EndlessScrollListener), are
 * appended. The raw JSON of all pages is kept and saved in the instance state, so a recreated view
 * rebuilds the list without a request. setListArgs must run before the view is created, because
 * the first load reads eventId and the adapter receives eventName.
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
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.CustomUserListAdapter;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.hive.UserDao;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;
import com.velberia.dogether.utils.EndlessScrollListener.ScrollCallback;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoersListFragment extends Fragment implements RetryListener, ScrollCallback {

    /**
     * Set only through setListArgs; neither value is written to the saved state.
     */
    private long eventId;
    private String eventName;
    /**
     * Raw JSON of every page so far, written to the saved state. The first page replaces it and
     * later pages are appended.
     */
    private JSONArray usersArray;
    private EndlessScrollListener scrollListener;
    /**
     * Holds only the latest parse: the first page, a restored list, or the most recent next page.
     */
    private ArrayList<User> users;
    private CustomUserListAdapter userAdapter;

    @BindView(R.id.empty_screen_layout) RelativeLayout emptyScreenLayout;
    @BindView(R.id.no_internet_layout) RelativeLayout noInternetLayout;
    @BindView(R.id.empty_screen_image) ImageView emptyScreenImage;
    @BindView(R.id.no_internet_image) ImageView noInternetImage;
    @BindView(R.id.doers_list_recycler_view) RecyclerView doersListRecyclerView;
    @BindView(R.id.empty_users_list_text) TextView emptyUsersListText;
    @BindView(R.id.progress_bar) LinearLayout progressBar;

    @Inject
    DaoSession daoSession;

    Unbinder unbinder;

    public DoersListFragment() {
        // Required empty public constructor
    }

    public void setListArgs(String name, long id){
        eventId = id;
        eventName = name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle rotatedData) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.doers_invited_users_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle rotatedData) {
        super.onViewCreated(view, rotatedData);

        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);

        unbinder = ButterKnife.bind(this, view);

        showProgress();

        // A saved state means an earlier view already fetched the list, so it is rebuilt from the
        // saved JSON with no request. If that JSON cannot be parsed, the spinner stays.
        if (rotatedData != null){
            try {
                usersArray = new JSONArray(rotatedData.getString("users_list"));
                parseUsers(usersArray);
                setupList();
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            loadUsers();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Stores the JSON of every page seen so far, read back under the same key in
        // onViewCreated.
        outState.putString("users_list", usersArray.toString());
        super.onSaveInstanceState(outState);
    }

    private void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(doersListRecyclerView, emptyScreenLayout, noInternetLayout)));
    }

    /**
     * Builds a new adapter and a new scroll listener on each call, so every first-page reply or
     * restore starts the list afresh.
     */
    private void setupList(){
        doersListRecyclerView.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(progressBar, emptyScreenLayout, noInternetLayout)));
        userAdapter = new CustomUserListAdapter(users, getContext(), daoSession, eventName, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        doersListRecyclerView.setLayoutManager(layoutManager);
        doersListRecyclerView.setAdapter(userAdapter);
        scrollListener = new EndlessScrollListener(getContext(), layoutManager, userAdapter, this, DialogTags.DOERS_LIST);
        doersListRecyclerView.addOnScrollListener(scrollListener);

        // No recycled views of type 2 are pooled, so that type is inflated anew each time.
        doersListRecyclerView.getRecycledViewPool().setMaxRecycledViews(2, 0);
        userAdapter.notifyDataSetChanged();
    }

    private void loadUsers(){
        // Reset so that a retry does not keep pages from an earlier attempt. scrollListener is
        // still null on the very first load.
        usersArray = new JSONArray();
        ApiClient.getInstance().withContext(getContext())
                .getApiService()
                .getDoers(eventId, createUsersListener(), createErrorListener()).attachScrollListener(scrollListener);
    }

    private void reloadUsers(){
        ApiClient.getInstance().withContext(getContext())
                .getApiService()
                .getNextDoers(eventId, createMoreUsersListener()).attachScrollListener(scrollListener);
    }

    private Response.Listener<JSONObject> createUsersListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    // An empty first page shows the empty screen instead of a list. A missing
                    // users key throws and leaves the spinner showing.
                    if (response.getJSONArray("users").length() != 0) {
                        usersArray = response.getJSONArray("users");
                        parseUsers(usersArray);
                        setupList();
                    } else {
                            showEmptyState();
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.Listener<JSONObject> createMoreUsersListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    // A missing users key throws before anything is appended to the adapter or to
                    // usersArray.
                    JSONArray page = response.getJSONArray("users");
                    parseUsers(page);
                    // users holds only this page, because parseUsers replaces the list on each
                    // call. usersArray keeps every page for the saved state.
                    for (int i = 0; i < page.length(); i++) usersArray.put(page.get(i));
                    userAdapter.appendUsers(users);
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
                // The error screen appears only when there is no adapter or its getItemCount() is at most 1.
                // Otherwise a failed page keeps the current list visible.
                if (userAdapter == null || userAdapter.getItemCount() <= 1)
                    showErrorState(error.networkResponse == null);
            }
        };
    }

    /**
     * Builds users from the given array, which hides the usersArray field. "joined" and "invited"
     * each set one flag, while null or any other status clears both. The batch is written in one
     * transaction, then daoSession.clear() empties the session's identity caches so later reads
     * come from the database.
     */
    private void parseUsers(JSONArray usersArray) throws JSONException {
        users = new ArrayList<>();
        for (int i = 0; i < usersArray.length(); i++){
            JSONObject object = usersArray.getJSONObject(i);
            User user = UserParser.parseUser(object);
            String state = object.isNull("do_tag_status") ? "none" : object.getString("do_tag_status");
            switch (state){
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

        UserDao userDao = daoSession.getUserDao();
        userDao.insertOrReplaceInTx(users);
        daoSession.clear();
    }

    /**
     * Retry hides the empty and error screens, shows the spinner and asks for the first page
     * again; offline it does nothing.
     */
    @OnClick(R.id.retry_action_button)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry_action_button:
                if (AppUtils.isNetworkAvailable(getContext())) {
                    progressBar.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<View>(Arrays.asList(emptyScreenLayout, noInternetLayout, doersListRecyclerView)));
                    loadUsers();
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        if (AppUtils.isNetworkAvailable(getContext()))
            reloadUsers();
    }

    /**
     * The scroll and retry paths both fetch the next page for eventId whenever a network is
     * available.
     */
    @Override
    public void onLoadMore() {
        if (AppUtils.isNetworkAvailable(getContext()))
            reloadUsers();
    }

    /**
     * The text is fixed in code; failures from unbound views are caught.
     */
    private void showEmptyState(){
        try {
            emptyScreenLayout.setVisibility(View.VISIBLE);
            emptyScreenImage.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_user));
            emptyUsersListText.setText("No doers");
            hideViews(new ArrayList<View>(Arrays.asList(progressBar, noInternetLayout, doersListRecyclerView)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * internetConnectionFailed picks no_internet over error_occured. The empty screen is not
     * hidden by this method.
     */
    private void showErrorState(boolean internetConnectionFailed){

        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            noInternetImage.setImageDrawable(AppUtils.getDrawable(getContext(), internetConnectionFailed ? R.drawable.no_internet : R.drawable.error_occured));
            hideViews(new ArrayList<View>(Arrays.asList(progressBar, doersListRecyclerView)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips null views and those already GONE.
     */
    private void hideViews(ArrayList<View> views) {
        for (View v : views) {
            if (v != null && v.getVisibility() != View.GONE)
                v.setVisibility(View.GONE);
        }
    }


}
