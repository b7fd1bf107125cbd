/*
 * Shows the users who reposted an item, reusing the CustomUserList screen and acting as its own
 * UserListCallback. On creation it parses and shows a saved JSON string of the list if one exists,
 * without a request; otherwise it fetches the first page. Scrolling and retries fetch later pages,
 * and on save the loaded list is written back as a string.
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

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;

public class RepostUsersListDialog extends CustomUserList implements UserListCallback {

  @Inject
  DaoSession hiveDataStore;

  @Override
  public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return super.onCreateView(inflater, container, savedInstanceState); }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    ((DogetherApplication)getActivity().getApplication()).getAppComponent().inject(this);
    // setPresenter comes before super.onViewCreated, so this dialog is registered as the callback
    // before the base class's setup runs.
    setPresenter(this);
    super.onViewCreated(view, savedInstanceState);
    // A saved string that fails to parse is printed, and no request is made.
    if(savedInstanceState != null && savedInstanceState.getString("user_list_array") != null) {
      try {
        users = new JSONArray(savedInstanceState.getString("user_list_array"));
        showUsers(users);
      } catch (JSONException | NullPointerException e) {
        e.printStackTrace();
      }
    } else loadFirstPage();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // While users is null, as during the first page request, nothing is written, so a recreated
    // dialog fetches the list again.
    if(users != null) outState.putString("user_list_array", users.toString());
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroyView() { super.onDestroyView(); }

  private void loadFirstPage() {
    // Clearing users first means that a save during this request stores no stale list.
    users = null;
    ApiClient.getInstance()
      .withContext(getContext())
      .getApiService()
      .getReposters(listId, createUsersSuccessListener(), createErrorListener())
      .submit(scrollListener);
  }

  /**
   * Passes only the load-more listener; this call supplies no error listener.
   */
  private void loadNextPage() {
    ApiClient.getInstance()
      .withContext(getContext())
      .getApiService()
      .getReposters(listId, createLoadMoreListener())
      .submit(scrollListener);
  }

  @OnClick(R.id.retry_action_button)
  void onRetryButtonClicked() {
    // Without a connection the tap does nothing. With one, the progress bar replaces the list,
    // empty and offline layouts while the first page reloads.
    if(AppUtils.isNetworkAvailable(getContext())) {
      progressBar.setVisibility(View.VISIBLE);
      hideViews(new ArrayList<View>(Arrays.asList(recyclerView,  emptyScreenLayout, noInternetConnectionLayout)));
      loadFirstPage();
    }
  }

  @Override
  public void onLoadMore() {
    if(AppUtils.isNetworkAvailable(getContext())) loadNextPage();
  }

  @Override
  public void onRetry() {
    if(AppUtils.isNetworkAvailable(getContext())) loadNextPage();
  }

  @Override
  public void onListEmpty() { showEmptyState(); }

  private void showEmptyState() {
    // A NullPointerException, for example from a view field that is null, is printed instead of
    // crashing.
    try {
      emptyScreenLayout.setVisibility(View.VISIBLE);
      emptyScreenImage.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_user));
      emptyUsersListText.setText("No reposters");
      hideViews(new ArrayList<View>(Arrays.asList(progressBar,  noInternetConnectionLayout, recyclerView)));
    } catch(NullPointerException e) {
      e.printStackTrace();
    }
  }
}
