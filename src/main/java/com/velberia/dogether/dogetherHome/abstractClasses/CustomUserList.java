/*
 * A dialog base that shows a list of users in one of three states: loading, the list, or an error
 * screen. Volley listeners built here drive the changes between states. The first-page listener
 * replaces users, saves the users to the local database and rebuilds the adapter. The load-more
 * listener saves each further page and appends it to both the adapter and users. Views are bound
 * in onViewCreated and cleared in onDestroyView, so hideViews and showError tolerate null views.
 */
package com.velberia.dogether.dogetherHome.abstractClasses;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.adapters.CustomUserListAdapter;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.interfaces.UserListCallback;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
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
 * Any RetryListener and ScrollCallback methods are left to subclasses; the adapter and the
 * endless-scroll listener receive this fragment as their callback.
 */
public abstract class CustomUserList extends DialogFragment implements RetryListener, EndlessScrollListener.ScrollCallback {

  /**
   * Filled by injection; saveUsers writes through it and each adapter receives it.
   */
  @Inject public DaoSession dataManager;
  protected String subtitle, title;
  protected EndlessScrollListener scrollListener;
  protected CustomUserListAdapter adapter;
  /**
   * listId is -1 after setListInfoWithId, which keeps its id in pageId instead.
   */
  protected long listId, pageId;
  protected UserListCallback presenter;
  /**
   * The users shown so far: replaced by each first-page response and extended by each load-more
   * page.
   */
  protected JSONArray users;

  @BindView(R.id.likes_reposts_progress_bar) protected LinearLayout progressBar;
  @BindView(R.id.likes_reposts_recycler) protected RecyclerView recyclerView;
  @BindView(R.id.custom_list_no_internet_connection_layout) protected RelativeLayout noInternetConnectionLayout;
  @BindView(R.id.no_internet_image) ImageView noInternetImageView;
  @BindView(R.id.likes_reposts_title_textview) TextView titleText;
  @BindView(R.id.custom_list_empty_users_layout) protected RelativeLayout emptyScreenLayout;
  @BindView(R.id.empty_users_list_image) protected ImageView emptyScreenImage;
  @BindView(R.id.empty_users_list_text) protected TextView emptyUsersListText;

  Unbinder unbinder;

  /**
   * Must be called before the view is created, because showLoadingState reads title and showUsers
   * compares it; pageId is left unchanged.
   */
  public void setListInfo(String title, String subtitle, long listId) {
    this.listId = listId;
    this.subtitle = subtitle;
    this.title = title;
  }

  /**
   * Setup keyed by pageId: setListInfoWithId("Followers", 42) clears subtitle and leaves listId -1
   * and pageId 42.
   */
  public void setListInfoWithId(String title, long id) {
    this.subtitle = null;
    this.listId = -1;
    this.pageId = id;
    this.title = title;
  }

  protected void setPresenter(UserListCallback presenter){
    this.presenter = presenter;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // STYLE_NO_FRAME drops the standard dialog frame and applies the app theme.
    setStyle(STYLE_NO_FRAME, R.style.Dogether_Theme);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.custom_user_list_layout, container, false);
    // The title feature is requested before the dialog receives the returned view as content,
    // because Window.requestFeature fails once content is set.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    getDialog().getWindow().setSoftInputMode(2048);
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    // Binding comes first because showLoadingState reads the bound title and progress views.
    unbinder = ButterKnife.bind(this, view);
    showLoadingState();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Sets every bound view field to null, so callbacks arriving later see null views.
    unbinder.unbind();
  }

  /**
   * Only the progress bar stays visible, and the title text is filled from title.
   */
  void showLoadingState() {
    titleText.setText(title);
    progressBar.setVisibility(View.VISIBLE);
    hideViews(new ArrayList<>(Arrays.asList(recyclerView, emptyScreenLayout, noInternetConnectionLayout)));
  }

  protected void showUsers(JSONArray users) {
    recyclerView.setVisibility(View.VISIBLE);
    hideViews(new ArrayList<>(Arrays.asList(progressBar, emptyScreenLayout, noInternetConnectionLayout)));

    // The "Blocked users" list gets the constructor that also takes the title and presenter, and
    // every other title gets the shorter one; a null title throws here.
    if (title.equals("Blocked users")){
      adapter = new CustomUserListAdapter(users, getContext(), dataManager, title,this, presenter);

    }else {
      adapter = new CustomUserListAdapter(users, getContext(), dataManager,this);
    }

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    // The adapter and layout manager are rebuilt on each call, so the old scroll listener is
    // removed first to keep just one attached; on the first call scrollListener is still null.
    if (scrollListener != null) {
      recyclerView.removeOnScrollListener(scrollListener);
    }
    scrollListener = new EndlessScrollListener(getContext(), layoutManager, adapter, this, DialogTags.CUSTOM_USER_LIST);
    recyclerView.addOnScrollListener(scrollListener);
    adapter.notifyDataSetChanged();
  }

  @OnClick(R.id.likes_reposts_back_arrow) public void onBackArrowPressed() {
    // Dismissal is posted on a Handler and runs after AppUtils.BACK_PRESS_DELAY milliseconds.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        dismiss();
      }
    }, AppUtils.BACK_PRESS_DELAY);
  }

  protected Response.Listener <JSONObject> createUsersSuccessListener() {
    return new Response.Listener <JSONObject>() {
      @Override public void onResponse(JSONObject response) {
        try {
          // A non-empty "users" array replaces users, is saved, then shown; an empty one goes to
          // presenter.onListEmpty and leaves the views unchanged. A missing key or a null
          // presenter is caught and only logged.
          if (response.getJSONArray("users").length() != 0) {
            users = response.getJSONArray("users");
            saveUsers(users);
            showUsers(users);
          }else {
            presenter.onListEmpty();
          }
        } catch (JSONException | NullPointerException e) {
          e.printStackTrace();
        }

      }
    };
  }

  protected Response.ErrorListener createErrorListener() {
    return new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        // The error screen is shown when no adapter exists yet or it has at most one item. With
        // more items, the loaded list stays visible.
        if (adapter == null || adapter.getItemCount() <= 1) {
          // showError picks its icon from the network response, which is null when no response
          // arrived.
          showError(error.networkResponse);
        }
        error.printStackTrace();
      }
    };
  }

  protected Response.Listener <JSONObject> createLoadMoreListener() {
    return new Response.Listener <JSONObject>() {
      @Override public void onResponse(JSONObject response) {
        try {
          // users gets this page added, so it holds the whole list that is saved on rotation.
          JSONArray page = response.getJSONArray("users");
          // A JSONException while saving skips both the adapter update and the append to users.
          saveUsers(page);
          adapter.addUsersFromJson(page);
          for (int i = 0; i < page.length(); i++) {
            users.put(page.get(i));
          }
          // Evaluated after the new users are added. With 26 items and 5 new users, the arguments
          // are 20 and 5, since the loading row stays last; that row is bound again for the next page.
          adapter.notifyItemRangeInserted(adapter.getItemCount() - 1 - page.length(), page.length());
          adapter.notifyItemChanged(adapter.getItemCount() - 1);
        } catch (JSONException | NullPointerException e) {
          e.printStackTrace();
        }
      }

    };
  }

  /**
   * Each element is parsed with UserParser, and all are written in one transaction after the loop.
   * So a JSONException on the third of five entries writes none of them. insertOrReplace
   * overwrites rows that share a key.
   */
  protected void saveUsers(JSONArray users) throws JSONException {
    ArrayList <User> usersList = new ArrayList <>();
    for (int i = 0; i < users.length(); i++) {
      usersList.add(UserParser.parseUser(users.getJSONObject(i)));
    }
    dataManager.getUserDao().insertOrReplaceInTx(usersList);
  }

  /**
   * Null views, as after unbind, are skipped, and views already GONE are left untouched.
   */
  protected void hideViews(ArrayList<View> viewsToBeHidden){
    for (View view : viewsToBeHidden){
      if (view != null && view.getVisibility() != View.GONE){
        view.setVisibility(View.GONE);
      }
    }
  }

  protected void showError(NetworkResponse error) {
    int icon;
    // No response gives no_internet and status 403 gives content_unavailable; any other status,
    // such as 500, gives error_occured.
    if (error == null){
      icon = R.drawable.no_internet;
    } else if (error.statusCode == 403){
      icon = R.drawable.content_unavailable;
    }else {
      icon = R.drawable.error_occured;
    }

    // Views are null after onDestroyView, so a late error is caught and logged instead of
    // crashing.
    try {
      noInternetConnectionLayout.setVisibility(View.VISIBLE);
      noInternetImageView.setImageDrawable(AppUtils.getDrawable(getContext(), icon));
      hideViews(new ArrayList<>(Arrays.asList(progressBar, recyclerView, emptyScreenLayout)));
    } catch (NullPointerException e) {
      e.printStackTrace();
    }

  }

}
