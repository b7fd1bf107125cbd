package com.velberia.dogether.createPost.dialogFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.velberia.dogether.R;
import com.velberia.dogether.createPost.adapter.AllUsersSearchAdapter;
import com.velberia.dogether.createPost.listeners.CreatePostListener;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.listeners.SelectionChangeListener2;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;
import com.velberia.dogether.utils.RippleView;

import java.util.ArrayList;
import javax.inject.Inject;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagUsersDialog extends DialogFragment implements View.OnClickListener, AllUsersSearchAdapter.OnSelectionChangedListener, RetryListener, SelectionChangeListener2, EndlessScrollListener.ScrollCallback {
    @BindView(R.id.tag_users_cancel_button)
    ImageView cancelButton;
    @BindView(R.id.tag_users_save_button)
    RippleView saveButton;
    @BindView(R.id.tag_users_search_button)
    TextView searchUser;
    @BindView(R.id.tag_users_title_text)
    TextView dialogTitle;
    /**
     * Shows "Selected (n)" from updateSelectedCount; tapping it or nakliSnackBar opens
     * SelectedUsersDialog.
     */
    @BindView(R.id.tag_users_selected_count_textview)
    TextView nakliSnackBarKaText;
    @BindView(R.id.tag_users_list_recyclerview)
    RecyclerView recyclerView;
    /**
     * Sits in the error layout; setupSearch routes its clicks to onClick, which repeats the last
     * search.
     */
    @BindView(R.id.retry_action_button)
    Button tapToRetryLayout;
    @BindView(R.id.tag_users_progress_bar)
    LinearLayout progressBarLayout;
    @BindView(R.id.tag_users_no_internet_connection_layout)
    RelativeLayout noInternetConnectionLayout;
    @BindView(R.id.no_internet_image)
    ImageView noInternetImageView;
    @BindView(R.id.tag_users_empty_list_layout)
    RelativeLayout emptyListLayout;
    @BindView(R.id.empty_users_list_image)
    ImageView emptyScreenImage;
    @BindView(R.id.empty_users_list_text)
    TextView emptyUsersListText;
    @BindView(R.id.tag_users_selected_count_layout)
    LinearLayout nakliSnackBar;
    /**
     * Filled by the injection in onViewCreated; parseUsers reads cached users from it and writes
     * each parsed page back.
     */
    @Inject
    DaoSession daoSession;
    @Inject
    RequestQueue requestQueue;
    Unbinder unbinder;
    /**
     * Holds only the most recent page, because parseUsers clears it before adding.
     */
    public ArrayList<User> users = new ArrayList<>();
    /**
     * Stays -1 until setExperience; it is sent with every search and page request.
     */
    private long experienceId = -1;
    /**
     * Last query handed to searchUsers, reused by the retry button.
     */
    private String searchQuery;
    private CreatePostListener createPostListener;
    private ConfirmDialog confirmDialog;
    /**
     * Set by the first selection change; from then on, cancel asks for confirmation instead of
     * closing.
     */
    private boolean hasSelectionChanged = false;
    /**
     * Debounce timer; onTextChanged cancels it and afterTextChanged replaces it, so at most one
     * delayed search is pending.
     */
    private Timer searchTimer;
    /**
     * Set to null while a new query is pending; the search response listener checks this to choose
     * between the empty state and the list.
     */
    private AllUsersSearchAdapter adapter;
    private Context context;
    /**
     * Rebuilt in showUserList and handed to each request through setScrollListener.
     */
    private EndlessScrollListener scrollListener;
    private LinearLayoutManager layoutManager;
    private boolean inviteMode = false;

    /**
     * Fragments are re-created through a public no-argument constructor, so setup values arrive
     * through setExperience instead.
     */
    public TagUsersDialog() {

    }

    /**
     * Must be called before the view is bound, because every search sends experienceId.
     */
    public void setExperience(long id, boolean inviteMode, Context context) {
        this.experienceId = id;
        this.inviteMode = inviteMode;
        this.context = context;
    }

    public void setCreatePostListener(CreatePostListener createPostListener) {
        this.createPostListener = createPostListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 2 is the no-frame dialog style
        setStyle(2, R.style.Dogether_TagUsers_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tag_users_layout, container, false);
        // Removes the dialog's title bar; the flags below make its window full screen.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(2048);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound and injected fields filled before setupSearch, which touches the views
        // and starts a search whose response needs daoSession.
        unbinder = ButterKnife.bind(this, view);
        if (context == null)
            context = getContext();
        ((DogetherApplication) context.getApplicationContext()).getAppComponent().inject(this);
        setupSearch();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the timer stops a delayed search from firing after the views have been
        // nulled.
        unbinder.unbind();
        if (searchTimer != null)
            searchTimer.cancel();
    }

    private void setupSearch() {
        // Starting state: only the progress bar is visible until the first response arrives.
        progressBarLayout.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<>(Arrays.asList(recyclerView, noInternetConnectionLayout, emptyListLayout)));

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The save button gets no listener here; onSelectionChanged wires it, so save does nothing
        // until a selection changes.
        tapToRetryLayout.setOnClickListener(this);

        confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setTitle(null);
        dialogTitle.setText(inviteMode ? "Invite to todo" : "Tag to experience");
        cancelButton.setOnClickListener(this);

        searchUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit shows progress, drops the adapter and cancels the pending search.
                // Typing "a" then "b" quickly schedules "a", cancels it, then schedules "ab" to
                // run 1000 ms after the last key.
                progressBarLayout.setVisibility(View.VISIBLE);
                hideViews(new ArrayList<>(Arrays.asList(recyclerView, noInternetConnectionLayout, emptyListLayout)));
                adapter = null;
                if (searchTimer != null)
                    searchTimer.cancel();
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String query = s.toString();
                // Search only after the user has stopped typing for a second
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        searchUsers(query);

                    }
                }, 1000);
            }
        });
        // An empty query fills the list before the user types anything.
        searchUsers("");
    }

    /**
     * A fresh adapter is built over users each time, and the old scroll listener is removed first,
     * so only one is ever attached to the RecyclerView.
     */
    private void showUserList() {
        recyclerView.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<>(Arrays.asList(progressBarLayout, noInternetConnectionLayout, emptyListLayout)));
        adapter = new AllUsersSearchAdapter(users, getActivity());
        adapter.setPresenter(this);
        adapter.setSelectionListener(this);
        if (scrollListener != null)
            recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new EndlessScrollListener(getContext(), layoutManager, adapter, this, DialogTags.TAG_USERS);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void updateSelectedCount() {
        // Takes the tagged count, undoes the committed adds and removes, and applies the pending
        // ones. With tagged 5, added 2, pendingAdded 3, removed 1 and pendingRemoved 0, the count
        // is 5 - 2 + 3 + 1 - 0 = 7. A count of 0 or less hides the bar.
        int count = CreatePostState.getTaggedCount() - CreatePostState.addedUsers.size() + CreatePostState.pendingAddedUsers.size() + CreatePostState.removedUsers.size() - CreatePostState.pendingRemovedUsers.size();
        nakliSnackBarKaText.setText("Selected (" + count + ")");
        if (count > 0) {
            nakliSnackBar.setVisibility(View.VISIBLE);
        } else {
            nakliSnackBar.setVisibility(View.GONE);
        }
        nakliSnackBar.setOnClickListener(this);
    }

    private void searchUsers(String query) {
        this.searchQuery = query;
        // The third argument is true only when cameFrom is set and is not "External"; the query is
        // sent untrimmed.
        ApiClient.getInstance().with(context).getUserService()
                .searchTaggableUsers(query, experienceId, CreatePostState.cameFrom != null && !CreatePostState.cameFrom.equals("External"),
                        searchResponseListener(), searchErrorListener())
        .setScrollListener(scrollListener);
    }


    private void loadMoreUsers(String query) {
        // Sends the same flag as searchUsers but passes no error listener, so a failed page shows
        // nothing.
        ApiClient.getInstance().with(getContext()).getUserService()
                .loadMoreTaggableUsers(query, experienceId, CreatePostState.cameFrom != null && !CreatePostState.cameFrom.equals("External"), loadMoreResponseListener())
                .setScrollListener(scrollListener);
    }

    private Response.Listener<JSONObject> searchResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An empty result shows the empty state if there is no adapter, or it has at
                    // most one item, or the search box is empty. A new query always nulls the
                    // adapter, so an empty result for it lands here. An empty result while 5 users
                    // are listed and the box has text instead parses zero users and shows an empty
                    // list.
                    if (response.getJSONArray("users").length() == 0 &&
                            (adapter == null || adapter.getItemCount() <= 1 ||
                                    searchUser.getText().toString().equals(""))
                            )
                        showEmptyState();
                    else {
                        parseUsers(response.getJSONArray("users"));
                        showUserList();
                    }
                    updateSelectedCount();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener searchErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 401 signs the user out; the error layout is then shown only if nothing is
                // listed.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                    AppUtils.logout(getActivity());
                if (adapter == null || adapter.getItemCount() == 0)
                    showNoInternet((error.networkResponse == null));
                error.printStackTrace();
            }
        };
    }

    private Response.Listener<JSONObject> loadMoreResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An empty page is ignored. Otherwise parseUsers replaces users with just this
                    // page, and that page is what addUsers receives.
                    if (response.getJSONArray("users").length() != 0) {
                        parseUsers(response.getJSONArray("users"));
                        adapter.addUsers(users);
                        updateSelectedCount();
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * For each entry, a user already in the local store is preferred over one parsed from the
     * JSON. An "invited" or "joined" status records the id in CreatePostState. A missing status
     * field is swallowed, and "none" or any other value is skipped. A missing "id" throws out of
     * the method after users was already cleared.
     */
    private void parseUsers(JSONArray usersArray) throws JSONException {
        users.clear();
        ArrayList<User> parsedUsers = new ArrayList<>();
        for (int i = 0; i < usersArray.length(); i++) {
            JSONObject userObject = usersArray.getJSONObject(i);
            User user = daoSession.getUserDao().load(userObject.getLong("id"));
            if (user == null)
                user = UserParser.parseUser(userObject);
            try {
                switch (userObject.getString("do_tag_status")) {
                    case "invited":
                        CreatePostState.invitedUserIds.add(user.getId());
                        break;
                    case "none":
                        break;
                    case "joined":
                        CreatePostState.joinedUserIds.add(user.getId());
                        break;
                }
            } catch (JSONException | NullPointerException e) {
            }
            parsedUsers.add(user);
        }

        // Writes the whole page in one transaction, including users that were loaded unchanged
        // from the store.
        daoSession.getUserDao().insertOrReplaceInTx(parsedUsers);
        users.addAll(parsedUsers);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_action_button:
                // With no network, the tap is ignored and the error layout stays.
                if (AppUtils.isNetworkAvailable(getContext())) {
                    progressBarLayout.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<>(Arrays.asList(recyclerView, noInternetConnectionLayout, emptyListLayout)));
                    searchUsers(searchQuery);
                }
                break;
            case R.id.tag_users_selected_count_layout:
            case R.id.tag_users_selected_count_textview:
                // The dialog passes itself as callback, so changes made there come back through
                // onSelectionRefreshed.
                SelectedUsersDialog usersDialog = new SelectedUsersDialog();
                usersDialog.setPostId(experienceId);
                usersDialog.setCallback(this);
                usersDialog.show(getActivity().getSupportFragmentManager(), DialogTags.SELECTED_USERS);
                break;
            case R.id.tag_users_cancel_button:
                if (hasSelectionChanged)
                    confirmDiscard();
                else
                    dismiss();
                break;
            case R.id.tag_users_save_button:
                saveSelection();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The query is trimmed here but not in searchUsers, so a page request can differ from the
        // first search by surrounding spaces.
        loadMoreUsers(searchUser.getText().toString().trim());
    }

    @Override
    public void onRetry() {
        // A retry asked for by the adapter re-requests the next page, not the first search.
        onLoadMore();
    }

    @Override
    public void onSelectionChanged() {
        // The first change turns on the save button by colouring it and wiring its click; later
        // calls repeat this harmlessly and refresh the count.
        hasSelectionChanged = true;
        saveButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        saveButton.setOnClickListener(this);
        updateSelectedCount();
    }

    @Override
    public void onSelectionRefreshed() {
        // Also redraws the list, since these selection changes come from SelectedUsersDialog
        // rather than from the rows.
        onSelectionChanged();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void confirmDiscard() {
        confirmDialog.setMessage("Do you want to discard new selection?");
        confirmDialog.setPositiveText("Discard");
        confirmDialog.setNegativeText("Cancel");
        confirmDialog.setCancelable(false);
        confirmDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onResult(boolean isConfirmed) {
                if (isConfirmed) {
                    CreatePostState.pendingAddedUsers.clear();
                    CreatePostState.pendingRemovedUsers.clear();
                    dismiss();
                }
                // Runs whether or not discard was confirmed. Answering Cancel keeps the dialog
                // open with the pending sets intact.
                createPostListener.onTaggedUsersUpdated();
            }
        });
        confirmDialog.show();
    }

    private void saveSelection() {
        // The committed sets are replaced, not merged, by copies of the pending sets.
        CreatePostState.addedUsers.clear();
        CreatePostState.removedUsers.clear();
        CreatePostState.addedUsers.addAll(CreatePostState.pendingAddedUsers);
        CreatePostState.removedUsers.addAll(CreatePostState.pendingRemovedUsers);
        createPostListener.onTaggedUsersUpdated();
        TagUsersDialog.this.dismiss();
    }

    private void hideViews(ArrayList<View> views) {
        for (View view : views) {
            // Null views are skipped, so this also works after unbind; views already gone are left
            // untouched.
            if (view != null && view.getVisibility() != View.GONE)
                view.setVisibility(View.GONE);
        }
    }

    private void showEmptyState() {
        // The catch covers responses that arrive after the views have been nulled by unbind.
        try {
            emptyListLayout.setVisibility(View.VISIBLE);
            emptyScreenImage.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_user));
            emptyUsersListText.setText("You are not following anyone.\n" +
                    "Please search users to tag");
            hideViews(new ArrayList<>(Arrays.asList(recyclerView, progressBarLayout, noInternetConnectionLayout)));
        } catch (NullPointerException err) {
            err.printStackTrace();
        }
    }

    private void showNoInternet(boolean noInternet) {
        try {
            // true picks the no-internet image and false the generic error image, matching the
            // caller's networkResponse check.
            noInternetImageView.setImageDrawable(AppUtils.getDrawable(getContext(), noInternet ?
                    R.drawable.no_internet : R.drawable.error_occured));
            noInternetConnectionLayout.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<>(Arrays.asList(progressBarLayout, recyclerView, emptyListLayout)));
        } catch (NullPointerException err) {
            err.printStackTrace();
        }

    }
}
