/*
 * Lists users suggested as nearby, on top of the shared user-list screen of CustomUserList.
 * Injection and callback registration happen before the parent's view setup. The dialog then
 * either restores the users saved in the instance state or requests the suggestions. Suggestions
 * arrive from a single request: onRetry and onLoadMore are empty, so scrolling and the list's
 * retry never fetch more. onListEmpty shows a no-suggestions screen.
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

public class NearByUserSuggestionListDialog extends CustomUserList implements UserListCallback {

    @Inject
    DaoSession databaseSession;

    public NearByUserSuggestionListDialog() {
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
        // The cast requires the activity's Application to be DogetherApplication. databaseSession
        // is filled before the parent's onViewCreated runs.
        DogetherApplication application = (DogetherApplication) getActivity().getApplication();
        application.getAppComponent().inject(this);

        setPresenter(this);

        super.onViewCreated(view, savedInstanceState);

        // On recreation the saved list is shown without a request. A missing value triggers a new
        // request; an unparsable value is only logged, and nothing is loaded.
        if(savedInstanceState != null && savedInstanceState.getString("user_list_array") != null) {
            try {
                users = new JSONArray(savedInstanceState.getString("user_list_array"));
                showUsers(users);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            loadSuggestions();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // Only a loaded list is saved. While a request is pending, users is null, and the
        // recreated dialog requests again.
        if(users != null)
            outstate.putString("user_list_array", users.toString());
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /******************  Custom Methods ************************/

    private void loadSuggestions() {
        // users stays null until a response arrives, which keeps onSaveInstanceState from saving
        // an outdated list.
        users = null;
        ApiClient.getInstance().with(getContext()).getApi()
                .getNearbyUserSuggestions(createUsersSuccessListener(), createErrorListener())
                .enqueue(scrollListener);
    }

    /********************  Listeners & Callbacks *********************/

    @OnClick(R.id.retry_action_button)
    void onRetryButtonClicked() {
        // With no network the click is ignored. Otherwise the progress bar is shown alone while
        // the suggestions reload.
        if(AppUtils.isNetworkAvailable(getContext())) {
            progressBar.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<>(Arrays.asList(recyclerView,
                    emptyScreenLayout,
                    noInternetConnectionLayout)));

            loadSuggestions();
        }
    }

    /**
     * No further pages exist for suggestions, so retry and load-more callbacks from the list do
     * nothing.
     */
    @Override
    public void onRetry() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onListEmpty() {
        showNoSuggestions();
    }

    private void showNoSuggestions() {
        // If any of these view fields is null, the NullPointerException is logged and the empty
        // screen may be partly set.
        try {
            emptyScreenLayout.setVisibility(View.VISIBLE);
            emptyScreenImage.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_user));
            emptyUsersListText.setText("No suggestions to show");

            hideViews(new ArrayList<>(Arrays.asList(progressBar,
                    noInternetConnectionLayout,
                    recyclerView)));

        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
