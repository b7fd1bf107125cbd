/*
 * Shows the users selected for a post in a full-screen dialog. On setup it fetches the first page
 * from the users API, merges each returned user with the local database, records invite and join
 * statuses in CreatePostState and hands the list to a SelectedUsersAdapter. An
 * EndlessScrollListener and the adapter's retry footer fetch further pages, which are appended.
 * The dialog switches between its progress, list, empty and error layouts as results arrive.
 * Callers set the post or group id, which creates the user list, and the callback, which is told
 * when the dialog is dismissed.
 */
package com.velberia.dogether.createPost.dialogFragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.android.volley.RequestQueue;
import com.velberia.dogether.R;
import com.velberia.dogether.createPost.adapter.SelectedUsersAdapter;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.interfaces.UserListCallback;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.listeners.SelectionChangeListener2;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;
import com.velberia.dogether.utils.RippleView;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectedUsersDialog extends DialogFragment implements RetryListener, UserListCallback, EndlessScrollListener.ScrollCallback {
    Unbinder unbinder;
    private LinearLayoutManager layoutManager;
    private SelectedUsersAdapter adapter;
    private EndlessScrollListener scrollListener;
    /**
     * Created only by setPostId or setGroupId, so one of them must run before the view is set up;
     * it holds just the most recently parsed page.
     */
    private ArrayList<User> users;
    private long postId;
    private long groupId;
    @BindView(R.id.tag_users_list)
    RecyclerView recyclerView;

    @BindView(R.id.search_bar)
    AppBarLayout searchBar;

    @BindView(R.id.tag_users_cancel_button)
    ImageView cancelButton;

    @BindView(R.id.show_inviter_sent)
    RippleView saveButton;

    @BindView(R.id.dialog_title)
    TextView dialogTitle;

    @BindView(R.id.recycler_view_parent)
    RelativeLayout recyclerViewParent;

    @BindView(R.id.progress_bar)
    LinearLayout progressBarLayout;

    @BindView(R.id.empty_screen_layout)
    RelativeLayout emptyScreenLayout;

    @BindView(R.id.no_internet_layout)
    RelativeLayout noInternetConnectionLayout;

    @BindView(R.id.empty_screen_text)
    TextView emptyUsersListText;

    @BindView(R.id.empty_screen_image)
    ImageView emptyScreenImage;

    @BindView(R.id.no_internet_image)
    ImageView noInternetImageView;




    @Inject
    RequestQueue requestQueue;
    @Inject
    DaoSession database;
    private SelectionChangeListener2 callback;
    /**
     * Passed to the adapter as its home mode, which switches it to the tagged-user ids.
     */
    private boolean groupMode = false;

    public void setPostId(long postId) {
        this.postId = postId;
        users = new ArrayList<>();

    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
        users =  new ArrayList<>();
        groupMode = true;
    }

    public void setCallback(SelectionChangeListener2 callback) {
        this.callback = callback;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.Dogether_TagUsers_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tag_users_layout, null);
        // requestFeature must run before the dialog's content is set, which is why the window is
        // configured here while the view is still being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(2048);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound and dependencies injected before setupViews, which touches the bound
        // views and may start a request whose parsing uses database.
        unbinder = ButterKnife.bind(this, view);
        ((DogetherApplication)getContext().getApplicationContext()).getAppComponent().inject(this);
        setupViews();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // callback must be set; it is notified before the dismissal completes.
        callback.onSelectionRefreshed();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields bound in onViewCreated.
        unbinder.unbind();
    }

    private void setupViews() {
        searchBar.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        // Converts 56 dp to pixels for this screen, used as the list's top margin; at a density of
        // 3.0 that is 168 px.
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 56, getContext().getResources().getDisplayMetrics()
        );

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) recyclerViewParent.getLayoutParams();
        layoutParams.setMargins(0, padding, 0, 0);

        // Starts in the loading state, with the list, empty and error layouts hidden.
        progressBarLayout.setVisibility(View.VISIBLE);
        ArrayList<View> views = new ArrayList<>(Arrays.asList(recyclerView, emptyScreenLayout, noInternetConnectionLayout));
        hideViews(views);

        dialogTitle.setText("Selected");
        cancelButton.setImageDrawable(getResources().getDrawable(R.drawable.backarrow_white));
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Fetches from the server unless an id is -1, in which case the adapter is built straight
        // from users.
        if (postId != -1 && groupId != -1)
            loadUsers();
        else
            setupAdapter();
    }

    private void setupAdapter() {
        // A fresh adapter is built on each call; it copies users, so clearing users later does not
        // change its rows.
        adapter = new SelectedUsersAdapter(users, getActivity(), groupMode);
        recyclerView.setVisibility(View.VISIBLE);
        ArrayList<View> views1 = new ArrayList<>(Arrays.asList(progressBarLayout, noInternetConnectionLayout, emptyScreenLayout));
        hideViews(views1);
        adapter.setRetryListener(this);
        adapter.setEmptyListener(this);
        // The previous scroll listener is removed first, so a repeated setup, such as after a
        // retry, does not leave two listeners loading pages.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new EndlessScrollListener(getContext(), layoutManager, adapter, this, DialogTags.SELECTED_USERS);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void loadUsers() {
        // The first page carries an error listener so a failure can show the error layout.
        ApiClient.getInstance().with(getContext()).getUsersApi().getSelectedUsers(postId, createUsersListener(), createErrorListener()).setScrollListener(scrollListener);
    }

    private void loadMoreUsers() {
        // Later pages go through createMoreUsersListener, which appends to the existing adapter.
        ApiClient.getInstance().with(getContext()).getUsersApi().getSelectedUsers(postId, createMoreUsersListener()).setScrollListener(scrollListener);
    }


    private Response.Listener<JSONObject> createUsersListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing users key or a null value is printed and leaves the current layout
                    // as it was.
                    parseUsers(response.getJSONArray("users"));
                    setupAdapter();
                }catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error.networkResponse != null) {
                    // A 401 status logs the user out.
                    if (error.networkResponse.statusCode == 401)
                        AppUtils.logout(getActivity());
                }
                // The error layout replaces the list only when nothing has been shown yet, meaning
                // there is no adapter or just its footer. A missing network response selects the
                // no-internet image; any HTTP error selects the other image.
                if(adapter == null || adapter.getItemCount() == 1)
                    showErrorState(error.networkResponse == null ? true: false);
                error.printStackTrace();
            }
        };
    }

    private Response.Listener<JSONObject> createMoreUsersListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // parseUsers has just cleared users, so only this page is passed on and
                    // appended after the existing rows.
                    parseUsers(response.getJSONArray("users"));
                    adapter.addUsers(users);
                }catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void parseUsers(JSONArray usersJSONArray) throws JSONException {
        // Cleared first so that users holds only this response's users.
        users.clear();
        User user;
        JSONObject userJSON;
        ArrayList<User> fetchedUsers =  new ArrayList<>();
        for (int i = 0; i < usersJSONArray.length(); i++) {
            userJSON = usersJSONArray.getJSONObject(i);
            // A stored user is preferred over the JSON copy; the JSON is parsed only when the id
            // is not in the database.
            user = database.getUserDao().load(userJSON.getLong("id"));
            if(user == null)
                user = UserParser.parseUser(userJSON);
            // Users marked removed in this session are left out, so a deselection survives
            // reloading.
            if(!CreatePostState.removedUserIds.contains(user.getId())) {
                try {
                    try {
                        // A missing status or a null is ignored. Invited and joined ids are each
                        // added only once, and any other value leaves the sets unchanged.
                        switch (userJSON.getString("do_tag_status")) {
                            case "invited":
                                if (!CreatePostState.invitedUserIds.contains(user.getId()))
                                    CreatePostState.invitedUserIds.add(user.getId());
                                break;
                            case "joined":
                                if (!CreatePostState.joinedUserIds.contains(user.getId()))
                                    CreatePostState.joinedUserIds.add(user.getId());
                                break;
                            case "none":
                                break;
                        }
                    }catch (JSONException e) {

                    }
                }catch(NullPointerException e) {

                }
                fetchedUsers.add(user);
            }

        }
        users.addAll(fetchedUsers);
        // All kept users, including ones loaded from the database, are written back in one
        // transaction.
        database.getUserDao().insertOrReplaceInTx(fetchedUsers);
    }


    @OnClick({R.id.retry_action_button, R.id.tag_users_cancel_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry_action_button:
                // Offline taps do nothing; online, the loading state returns and the first page is
                // requested again.
                if(AppUtils.isNetworkAvailable(getContext())) {
                    progressBarLayout.setVisibility(View.VISIBLE);
                    ArrayList<View> views = new ArrayList<>(Arrays.asList(noInternetConnectionLayout, recyclerView, emptyScreenLayout));
                    hideViews(views);

                    loadUsers();
                }
                break;
            case R.id.tag_users_cancel_button:
                // Dismissing also runs onDismiss, so the callback is notified.
                dismiss();
                break;
        }
    }

    @Override
    public void onRetry() {
        // The footer's retry fetches the next page, the same request as endless scrolling.
        onLoadMore();
    }

    @Override
    public void onLoadMore() {
        loadMoreUsers();
    }

    @Override
    public void onListEmpty() {
        // Called by the adapter when its last row is deselected.
        showEmptyState();
    }

    private void showEmptyState() {
        emptyScreenLayout.setVisibility(View.VISIBLE);
        emptyScreenImage.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_user));
        emptyUsersListText.setText("No users selected");
        ArrayList<View> views = new ArrayList<>(Arrays.asList(recyclerView, progressBarLayout, noInternetConnectionLayout));
        hideViews(views);
    }

    private void showErrorState(boolean noInternet) {
        try {
            noInternetConnectionLayout.setVisibility(View.VISIBLE);
            // noInternet picks between the no-internet image and the error image.
            noInternetImageView.setImageDrawable(noInternet ? AppUtils.getDrawable(getContext(), R.drawable.no_internet) : AppUtils.getDrawable(getContext(), R.drawable.error_occured));
            ArrayList<View> views = new ArrayList<>(Arrays.asList(progressBarLayout, recyclerView, emptyScreenLayout));
            hideViews(views);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as the adapter's helper: null entries are skipped, and visibility changes only
     * when a view is not already GONE.
     */
    private void hideViews(ArrayList<View> views) {
        for (View view : views) {
            if (view != null) {
                if (view.getVisibility() != View.GONE)
                    view.setVisibility(View.GONE);
            }
        }
    }
}
