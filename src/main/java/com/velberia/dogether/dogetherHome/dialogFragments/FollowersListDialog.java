/*
 * Shows the followers of the page identified by pageId on top of CustomUserList, which provides
 * the shared views, the users array and the scroll listener. onViewCreated injects dataStore and
 * registers this class as the list's callback before the base class sets up. It then restores the
 * saved users or requests the first page, and onLoadMore and onRetry fetch further pages.
 * Dismissal is reported to a DismissListener.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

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

/**************************************************************************************************************
 *
 * This class creates the followers dialog on top of the CustomUserList abstract class
 *
 *************************************************************************************************************/

public class FollowersListDialog extends CustomUserList implements UserListCallback {

    @Inject
    DaoSession dataStore;

    private DismissListener listener;

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        // setPresenter comes before super.onViewCreated, so the base class already has this
        // callback when it sets up.
        setPresenter(this);
        super.onViewCreated(view,savedInstanceState);

        // A state saved before any list arrived has no key, so it falls through to a fresh load.
        if(savedInstanceState != null && savedInstanceState.containsKey("user_list_array")) {
            try {
                // An unparsable saved list is only logged and nothing is loaded.
                users = new JSONArray(savedInstanceState.getString("user_list_array"));
                showUsers(users);
            } catch (JSONException | NullPointerException e){
                e.printStackTrace();
            }
        }
        else{
            loadFollowers();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(users != null)
            outState.putString("user_list_array", users.toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is called without a null check, so setListener must have been called before
        // the dialog is dismissed.
        listener.onDialogDismissed();
        super.onDismiss(dialog);
    }


    private void loadFollowers() {
        // users is cleared first, so a state saved during the request stores nothing and a restore
        // loads again instead of showing the old list.
        users = null;
        ApiClient.getInstance().with(getContext()).requests().getFollowers(pageId, createUsersSuccessListener(), createErrorListener()).setScrollListener(scrollListener);
    }

    private void refreshFollowers() {
        // Requests the next page using the base class's createLoadMoreListener; only a success
        // listener is passed.
        ApiClient.getInstance().with(getContext()).requests().getMoreFollowers(pageId, createLoadMoreListener()).setScrollListener(scrollListener);
    }

    @OnClick(R.id.retry_action_button)
    void onRetryButtonClicked(){
        // Offline taps are ignored; otherwise the progress view replaces the others and the first
        // page is fetched again.
        if(AppUtils.isNetworkAvailable(getContext())) {
            ArrayList<View> viewsToHide;

            progressBar.setVisibility(View.VISIBLE);

            viewsToHide = new ArrayList<>(Arrays.asList(recyclerView,emptyScreenLayout, noInternetConnectionLayout));

            hideViews(viewsToHide);

            loadFollowers();
        }
    }

    @Override
    public void onLoadMore() {
        if(AppUtils.isNetworkAvailable(getContext()))
            refreshFollowers();
    }

    @Override
    public void onRetry() {
        if(AppUtils.isNetworkAvailable(getContext()))
            refreshFollowers();
    }

    @Override
    public void onListEmpty() {
        showEmptyState();
    }

    private void showEmptyState() {
        ArrayList<View> allViews;

        emptyScreenLayout.setVisibility(View.VISIBLE);
        emptyScreenImage.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_user));
        emptyUsersListText.setText("No followers");

        allViews = new ArrayList<>(Arrays.asList(progressBar,noInternetConnectionLayout, recyclerView));

        hideViews(allViews);
    }
}
