/*
 * Lists the users who liked the item identified by listId, on top of the shared user-list screen
 * of CustomUserList. After dependency injection and registering itself as the list's callback, the
 * dialog either restores the users saved in the instance state or requests the first page. Later
 * pages come through onLoadMore and onRetry. The users array survives recreation as a JSON string,
 * and onListEmpty swaps in a no-likers screen.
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

public class LikersListDialog extends CustomUserList implements UserListCallback {

    @Inject
    DaoSession databaseSession;

    public LikersListDialog() {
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
        // The cast requires the activity's Application to be DogetherApplication. Injection and
        // setPresenter run before super.onViewCreated, so databaseSession and the callback are
        // already set when the parent's setup runs.
        DogetherApplication application = (DogetherApplication) getActivity().getApplication();
        application.getAppComponent().inject(this);

        setPresenter(this);

        super.onViewCreated(view, savedInstanceState);

        // The list saved in onSaveInstanceState is parsed and shown without a request. If the key
        // is missing, the likers are requested again.
        if(savedInstanceState != null && savedInstanceState.getString("user_list_array") != null) {
            try {
                users = new JSONArray(savedInstanceState.getString("user_list_array"));
                showUsers(users);
            } catch (JSONException | NullPointerException e) {
                // A corrupt saved string is only logged: the list gets no data, and no request is
                // made.
                e.printStackTrace();
            }
        } else {
            loadLikers();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // Only a non-null list is saved, so a recreation during a pending request loads the
        // likers again.
        if(users != null)
            outstate.putString("user_list_array", users.toString());
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /******************  Custom Methods ************************/

    private void loadLikers() {
        // Dropping the old users first means a state save during this request stores nothing,
        // rather than the previous list.
        users = null;
        ApiClient.getInstance().with(getContext()).getApi()
                .getLikers(listId, createUsersSuccessListener(), createErrorListener())
                .enqueue(scrollListener);
    }

    private void loadMoreLikers() {
        // Requests the next page for the same listId. Only a success listener is passed here,
        // unlike the first-page request.
        ApiClient.getInstance().with(getContext()).getApi()
                .getMoreLikers(listId, createLoadMoreListener())
                .enqueue(scrollListener);
    }

    /********************  Listeners & Callbacks *********************/

    @OnClick(R.id.retry_action_button)
    void onRetryButtonClicked() {
        // Without a network the button does nothing. Otherwise the progress bar replaces the list,
        // empty and offline layouts while the first page reloads.
        if(AppUtils.isNetworkAvailable(getContext())) {
            progressBar.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<>(Arrays.asList(recyclerView,
                    emptyScreenLayout,
                    noInternetConnectionLayout)));

            loadLikers();
        }
    }

    @Override
    public void onRetry() {
        // onRetry fetches a further page, not the first, and only when a network is available.
        if(AppUtils.isNetworkAvailable(getContext()))
            loadMoreLikers();
    }

    @Override
    public void onLoadMore() {
        if(AppUtils.isNetworkAvailable(getContext()))
            loadMoreLikers();
    }

    @Override
    public void onListEmpty() {
        showNoLikers();
    }

    private void showNoLikers() {
        // If any of these view fields is null, the NullPointerException is logged instead of
        // propagating.
        try {
            emptyScreenLayout.setVisibility(View.VISIBLE);
            emptyScreenImage.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_user));
            emptyUsersListText.setText("No likers");

            hideViews(new ArrayList<>(Arrays.asList(progressBar,
                    noInternetConnectionLayout,
                    recyclerView)));

        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
