/*
 * Lists trending users in a dialog built on CustomUserList, which acts as its own UserListCallback
 * presenter. A fresh view requests the first page; after recreation, the list is rebuilt from the
 * JSON string saved in onSaveInstanceState. Later pages are fetched by onLoadMore and onRetry, but
 * only when a network is available. The retry button on the no-internet screen reloads the first
 * page, and an empty list switches to the empty screen.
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

public class TrendingUserListDialog extends CustomUserList implements UserListCallback {

    /**
     * Injected at the start of onViewCreated.
     */
    @Inject
    DaoSession userDataStore;

    public TrendingUserListDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);

        // Set, like the injection, before super.onViewCreated, so both are in place while the
        // superclass builds the view.
        setPresenter((UserListCallback) this);

        super.onViewCreated(view, savedInstanceState);

        // On recreation the list is rebuilt from the saved string. Bad JSON is caught, leaving
        // the list unloaded with no request sent; with no saved string the list is loaded anew.
        if (savedInstanceState != null && savedInstanceState.containsKey("user_list_array")) {
            try {
                users = new JSONArray(savedInstanceState.getString("user_list_array"));
                showUsers(users);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        } else
            loadUsers();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // users is null while a first-page load is pending, because loadUsers clears it; nothing
        // is saved then, and a recreated dialog requests the list again.
        if (users != null)
            bundle.putString("user_list_array", users.toString());
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void loadUsers() {
        // Cleared first, so a state save before the reply cannot keep the old list.
        users = null;
        ApiClient.getInstance().with(getContext()).getService()
                .getTrendingUsers(createUsersSuccessListener(), createErrorListener()).setScrollListener(scrollListener);
    }

    private void loadMoreUsers() {
        ApiClient.getInstance().with(getContext()).getService()
                .getMoreTrendingUsers(createLoadMoreListener()).setScrollListener(scrollListener);
    }

    @OnClick(R.id.retry_action_button)
    void onRetryButtonClicked() {
        // Without network the click does nothing. Otherwise the spinner shows and the list, empty
        // and offline views stay hidden until the reply.
        if (AppUtils.isNetworkAvailable(getContext())) {
            progressBar.setVisibility(View.VISIBLE);
            hideViews(
                    new ArrayList<>(Arrays.asList(recyclerView, emptyScreenLayout, noInternetConnectionLayout)));
            loadUsers();
        }
    }

    @Override
    public void onLoadMore() {
        // Without network no request is sent, so the list just stops growing until a later call.
        if(AppUtils.isNetworkAvailable(getContext()))
            loadMoreUsers();
    }

    @Override
    public void onRetry() {
        if(AppUtils.isNetworkAvailable(getContext()))
            loadMoreUsers();
    }

    @Override
    public void onListEmpty() {
        showEmptyState();
    }

    /**
     * Shows the empty screen with its own image and text, and hides the spinner, the offline view
     * and the list.
     */
    private void showEmptyState() {
        emptyScreenLayout.setVisibility(View.VISIBLE);
        emptyScreenImage.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_user));
        emptyUsersListText.setText("No suggestions to show");
        hideViews(
                new ArrayList<>(
                        Arrays.asList(progressBar, noInternetConnectionLayout, recyclerView)
                )
        );
    }
}
