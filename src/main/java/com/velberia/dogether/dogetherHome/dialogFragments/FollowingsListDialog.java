/*
 * Shows the list of users that one page follows, in a dialog built on CustomUserList, and serves
 * as its own UserListCallback. After injection it either rebuilds the list from JSON saved in the
 * state bundle or asks the server for the first page of followings. Paging and retry go through
 * reloadFollowings(), and the base class's scrollListener drives every request. The retry button
 * on the no-connection screen starts a full reload, and an empty result swaps in the "No
 * followings" screen.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.abstractClasses.CustomUserList;
import com.velberia.dogether.dogetherHome.listeners.DismissListener;
import com.velberia.dogether.dogetherHome.interfaces.UserListCallback;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;

public class FollowingsListDialog extends CustomUserList implements UserListCallback {

    /**
     * Told when the dialog is dismissed. setDismissListener() has to be called before the dialog
     * can be dismissed, because onDismiss() calls it with no null check.
     */
    private DismissListener listener;

    @Inject
    DaoSession hiveStore;

    public void setDismissListener(DismissListener dismissListener) {
        listener = dismissListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);

        setPresenter(this);

        super.onViewCreated(view, savedInstanceState);

        // On restore, the list is rebuilt from the JSON that onSaveInstanceState() saved, and nothing is fetched. Bad
        // JSON is only logged; when no list was saved, the followings are fetched again.
        if (savedInstanceState != null && savedInstanceState.containsKey("user_list_array")) {

            try {

                users = new JSONArray(savedInstanceState.getString("user_list_array"));

                showUsers(users);

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        } else {

            loadFollowings();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // When no list has loaded yet, nothing is saved, and a restore then takes the fetch branch
        // of onViewCreated().
        if (users != null) {
            outState.putString("user_list_array", users.toString());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        listener.onDialogDismissed();
        super.onDismiss(dialog);
    }

    private void loadFollowings() {
        // Clearing users first means a state save made while this request is in flight stores
        // nothing, so a stale list is never restored.
        users = null;

        ApiClient.getInstance()
                .with(getContext())
                .getApi()
                .getFollowings(pageId, createUsersSuccessListener(), createErrorListener())
                .executeWith(scrollListener);
    }

    private void reloadFollowings() {
        // The page request uses only the load-more listener, so its results go down the base
        // class's load-more path rather than replacing the list.
        ApiClient.getInstance()
                .with(getContext())
                .getApi()
                .getFollowingsPage(pageId, createLoadMoreListener())
                .executeWith(scrollListener);
    }

    @OnClick(R.id.retry_action_button)
    void onRetryButtonClicked() {
        // When there is no network the tap does nothing, and the no-connection layout stays up.
        if (AppUtils.isNetworkAvailable(getContext())) {
            progressBar.setVisibility(View.VISIBLE);

            // The list, the empty screen and the no-connection layout are all hidden, so only the
            // progress bar shows until loadFollowings() answers.
            hideViews(new ArrayList<View>(Arrays.asList(recyclerView, emptyScreenLayout, noInternetConnectionLayout)));

            loadFollowings();
        }
    }

    @Override
    public void onRetry() {
        // onRetry() and onLoadMore() act the same way. Each one fetches the next page, and only
        // when the network is available.
        if (AppUtils.isNetworkAvailable(getContext()))
            reloadFollowings();
    }

    @Override
    public void onLoadMore() {
        if (AppUtils.isNetworkAvailable(getContext()))
            reloadFollowings();
    }

    @Override
    public void onListEmpty() {
        showEmptyState();
    }

    private void showEmptyState() {
        emptyScreenLayout.setVisibility(View.VISIBLE);
        emptyScreenImage.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_user));
        emptyUsersListText.setText("No followings");

        // The list and the other state layouts are hidden, so only the empty screen is visible.
        hideViews(new ArrayList<View>(Arrays.asList(progressBar, noInternetConnectionLayout, recyclerView)));
    }
}
