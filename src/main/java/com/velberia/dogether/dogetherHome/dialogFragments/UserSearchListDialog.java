/*
 * Shows a list of suggested users in a dialog, built on the inherited CustomUserList views and
 * fields. The dialog registers itself as the list's callback. It then either rebuilds the list
 * from JSON saved in the instance state or asks ApiClient for suggestions for the inherited
 * subtitle. Later pages come through onLoadMore and onRetry, and the retry button starts a fresh
 * first load. The inherited users array is shared state: loads clear it, and onSaveInstanceState
 * writes it back into the bundle as a string.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.abstractClasses.CustomUserList;
import com.velberia.dogether.dogetherHome.interfaces.UserListCallback;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;

public class UserSearchListDialog extends CustomUserList implements UserListCallback {

    @Inject
    DaoSession hiveStore;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        // Injection and presenter registration both happen before super.onViewCreated, so
        // hiveStore and this callback are already set when the inherited setup runs.
        setPresenter(this);
        super.onViewCreated(view, savedInstanceState);
        // On recreation the list is rebuilt from the saved JSON instead of being fetched again. A
        // fresh load happens only when there is no saved list.
        if (savedInstanceState != null && savedInstanceState.getString("user_list_array") != null) {
            try {
                users = new JSONArray(savedInstanceState.getString("user_list_array"));
                showUsers(users);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            loadUsers();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // users is null from the start of loadUsers until a result arrives, so a recreation in
        // that window saves nothing and fetches again.
        if (users != null) {
            outState.putString("user_list_array", users.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void loadUsers() {
        // Clearing users first keeps a list from an earlier load from being saved while the new
        // request is pending.
        users = null;
        ApiClient.getInstance().with(getContext())
                .getUserService()
                .getSuggestedUsers(subtitle, createUsersSuccessListener(), createErrorListener())
                .execute(scrollListener);
    }

    /**
     * Asks for more suggestions for the same subtitle. Unlike loadUsers, it keeps the current
     * users and passes only a success listener.
     */
    private void searchUsers() {
        ApiClient.getInstance().with(getContext())
                .getUserService()
                .getMoreSuggestedUsers(subtitle, createLoadMoreListener())
                .execute(scrollListener);
    }

    @OnClick(R.id.retry_action_button)
    void onRetryButtonClicked() {
        // When offline the button does nothing, and the layouts stay as they were.
        if (AppUtils.isNetworkAvailable(getContext())) {
            progressBar.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<>
                    (Arrays.asList(recyclerView, emptyScreenLayout, noInternetConnectionLayout)));
            loadUsers();
        }
    }

    @Override
    public void onLoadMore() {
        // Paging is skipped without any message when there is no network.
        if (AppUtils.isNetworkAvailable(getContext())) {
            searchUsers();
        }
    }

    @Override
    public void onRetry() {
        // Retry goes through the load-more path, so it requests a further page rather than
        // reloading the first one.
        onLoadMore();
    }

    @Override
    public void onListEmpty() {
        showEmptyState();
    }

    private void showEmptyState() {
        // Bound views can be null if this runs after the view is gone; the exception is then only
        // logged.
        try {
            emptyScreenLayout.setVisibility(View.VISIBLE);
            emptyScreenImage.setImageDrawable(AppUtils.getDrawable(
                    getContext(), R.drawable.no_user));
            emptyUsersListText.setText("No suggestions to show");
            hideViews(new ArrayList<>
                    (Arrays.asList(progressBar, noInternetConnectionLayout, recyclerView)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
