/*
 * Lists the users the current user has blocked, built on the list base class CustomUserList.
 * onViewCreated either rebuilds the list from the JSON saved under "user_list_array" or requests
 * the first page. Later pages come from onLoadMore or onRetry through getMoreBlockedUsers. The
 * retry button restarts from the first page, and onListEmpty switches to an empty screen with a
 * no-user image and text. The users field, inherited from the base class, is what gets saved and
 * restored.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.abstractClasses.CustomUserList;
import com.velberia.dogether.dogetherHome.interfaces.UserListCallback;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class BlockedUserListDialog extends CustomUserList implements UserListCallback
{
    DaoSession daoSession;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        setPresenter(this);
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey("user_list_array"))
        {
            try
            {
                // Uses the same key that onSaveInstanceState() writes. Bad JSON is only logged; a missing key reloads.
                users = new JSONArray(savedInstanceState.getString("user_list_array"));
                showUsers(users);
            }
            catch (JSONException | NullPointerException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            loadBlockedUsers();
        }
    }

    @Override public void onSaveInstanceState(Bundle outState)
    {
        if (users != null)
        {
            outState.putString("user_list_array", users.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override public void onDestroyView()
    {
        super.onDestroyView();
    }

    private void loadBlockedUsers()
    {
        // Clearing users means a state save during this request writes nothing, and the recreated
        // dialog requests the first page again.
        users = null;
        ApiClient.getInstance().withContext(getContext()).getRequests().getBlockedUsers(createUsersSuccessListener(), createErrorListener()).setScrollListener(scrollListener);
    }

    private void reloadBlockedUsers()
    {
        // Requests the next page through getMoreBlockedUsers with only a success listener, so a
        // failed page never reaches createErrorListener.
        ApiClient.getInstance().withContext(getContext()).getRequests().getMoreBlockedUsers(createLoadMoreListener()).setScrollListener(scrollListener);
    }

    @OnClick(R.id.retry_action_button) void onRetryButtonClicked()
    {
        if (AppUtils.isNetworkAvailable(getContext()))
        {
            // Progress shows and the other three layouts hide before the first page is fetched
            // again; without a network the tap does nothing.
            progressBar.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<View>(Arrays.asList(recyclerView, emptyScreenLayout, noInternetConnectionLayout)));
            loadBlockedUsers();
        }
    }

    /**
     * onRetry and onLoadMore both continue paging and skip the request when AppUtils reports no
     * network.
     */
    @Override public void onRetry()
    {
        if (AppUtils.isNetworkAvailable(getContext()))
        {
            reloadBlockedUsers();
        }
    }

    @Override public void onLoadMore()
    {
        if (AppUtils.isNetworkAvailable(getContext()))
        {
            reloadBlockedUsers();
        }
    }

    @Override public void onListEmpty()
    {
        showEmptyState();
    }

    private void showEmptyState()
    {
        // The catch logs a NullPointerException if any of these views is null when the callback
        // arrives.
        try
        {
            emptyScreenLayout.setVisibility(View.VISIBLE);
            emptyScreenImage.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_user));
            emptyUsersListText.setText("No blocked users");
            hideViews(new ArrayList<View>(Arrays.asList(progressBar, noInternetConnectionLayout, recyclerView)));
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }
}
