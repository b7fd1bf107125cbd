/*
 * Shows a searchable, pageable list of users from the server and lets the user tick participants
 * into the shared AppConstants.selectedUserIds. On Next it either creates a group chat or adds
 * members to the group given by setGroupId. Typing schedules a delayed search; its response fills
 * users through saveUsers, and showUsersList rebuilds the adapter, while scrolling fetches further
 * pages through onLoadMore. When a new group has a pending picture, Next uploads it first and
 * onStateChanged submits once the upload completes. saveChat stores the server's chat reply
 * locally, then closes this dialog and, for a new group, the dialogs opened before it.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.createPost.dialogFragments.SelectedUsersDialog;
import com.velberia.dogether.customLibraries.imageUpload.ImageUploader;
import com.velberia.dogether.customLibraries.loading.LoadingDialog;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.CreateGroupChatAdapter;
import com.velberia.dogether.dogetherHome.constants.AppConstants;
import com.velberia.dogether.dogetherHome.interfaces.GroupChatListener;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.listeners.SelectionChangeListener2;
import com.velberia.dogether.dogetherHome.interfaces.SelectionChangeListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.Chat;
import com.velberia.dogether.hive.ChatDao;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;
import com.velberia.dogether.utils.RippleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick participants for a new group chat, or add members to an existing group once
 * setGroupId has been called. The selection lives in the static AppConstants.selectedUserIds, which
 * this dialog clears when it is dismissed.
 */
public class CreateGroupChatDialog extends DialogFragment implements View.OnClickListener,
        TransferListener,RetryListener, SelectionChangeListener, SelectionChangeListener2, EndlessScrollListener.ScrollCallback {

    /**
     * Server id of the group being edited; stays -1 unless setGroupId was called, and is sent to
     * addGroupMembers only when isEditingGroup is true.
     */
    private long groupId = -1;
    /**
     * Chooses between createGroupChat and addGroupMembers on submit, makes saveUsers drop existing
     * participants, and decides how saveChat closes the dialogs.
     */
    private boolean isEditingGroup = false;
    /**
     * Called only in saveChat when editing, so it must be set before an edit is submitted.
     */
    private GroupChatListener listener;

    @BindView(R.id.new_chat_contacts_recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.new_chat_contacts_search_button)
    TextView searchContact;

    @BindView(R.id.new_chat_title)
    TextView title;

    @BindView(R.id.new_chat_contacts_selected_count_text)
    TextView selectedUsersText;

    @BindView(R.id.new_chat_next_button)
    RippleView nextButton;

    @BindView(R.id.new_chat_back_button)
    ImageView backButton;

    @BindView(R.id.create_chat_dialog_empty_list_layout)
    RelativeLayout emptyListLayout;

    @BindView(R.id.empty_users_list_image)
    ImageView emptyScreenImage;

    @BindView(R.id.empty_users_list_text)
    TextView emptyUsersListText;

    @BindView(R.id.create_chat_dialog_no_internet_connection_layout)
    RelativeLayout noInternetLayout;

    @BindView(R.id.no_internet_image)
    ImageView noInternetImage;

    @BindView(R.id.create_chat_dialog_progress_bar)
    LinearLayout progressbarLayout;

    @BindView(R.id.new_chat_contacts_selected_count_layout)
    LinearLayout selectedUsersLayout;

    @Inject
    DaoSession daoSession;

    Unbinder unbinder;

    private LoadingDialog loadingDialog;
    private CreateGroupChatAdapter adapter;
    /**
     * Backing list handed to each new adapter; saveUsers clears and refills it, so it holds only
     * the most recent page of results.
     */
    private ArrayList<User> users;
    /**
     * Latest search text of two or more characters; the timer task and onLoadMore read this field
     * rather than a captured copy.
     */
    private String searchQuery;
    /**
     * Pending delayed search; it is cancelled on every keystroke and on dismiss.
     */
    private Timer searchTimer;
    /**
     * Picture path from before the upload, kept so onError can restore
     * AppConstants.groupPicturePath and retry the upload with it.
     */
    private String localPicturePath;
    /**
     * Replaced in showUsersList together with each new adapter and passed to every paged request.
     */
    private EndlessScrollListener scrollListener;

    // Switches the dialog to adding participants to an existing group
    public void setGroupId(long groupId) {
        // Call before the dialog is shown, because saveUsers reads isEditingGroup while filtering
        // the first result.
        isEditingGroup = true;
        this.groupId = groupId;
    }

    public void setListener(GroupChatListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dogether_SignIn_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_create_new_chat, container, false);
        // Window changes go through getDialog() here, before the content is attached;
        // requestFeature has to come before the content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(1024);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first because setupViews and every response handler touch the bound views.
        unbinder = ButterKnife.bind(this, view);
        users = new ArrayList<>();
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        loadingDialog = new LoadingDialog(getActivity());
        setupViews();
        // The empty query loads the initial list; an empty reply to it leads to showEmptyState
        // rather than a blank list.
        loadUsers("");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The selection is static, so clearing it keeps the next dialog from starting with these
        // picks; cancelling the timer stops a queued search from firing after dismissal.
        AppConstants.selectedUserIds.clear();
        if (searchTimer != null) searchTimer.cancel();
        super.onDismiss(dialog);
    }

    private void setupViews() {
        // Starts in the loading state until the first response chooses the list, empty view or
        // error view.
        progressbarLayout.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<>(Arrays.asList(recyclerView, noInternetLayout, emptyListLayout)));
        nextButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        title.setText("Add participants");
        searchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke drops the current adapter and any queued search and returns to
                // the loading state, so older results are not shown while typing.
                progressbarLayout.setVisibility(View.VISIBLE);
                hideViews(new ArrayList<>(Arrays.asList(recyclerView, noInternetLayout, emptyListLayout)));
                adapter = null;
                if (searchTimer != null) searchTimer.cancel();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Queries shorter than two characters start no search. Example: typing a, an, ann
                // quickly schedules nothing for a, schedules for an, then cancels and reschedules
                // for ann, so only ann is requested, 500 ms after the last key.
                if (s.length() > 1) {
                    searchQuery = s.toString();
                    // Wait for typing to pause before searching
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Reads the field when the task runs, so it sees the newest text.
                            loadUsers(searchQuery);
                        }
                    }, 500);

                }
            }
        });
    }

    /**
     * Builds a fresh layout manager, adapter and scroll listener on each call, so paging state
     * starts over with each new result set.
     */
    private void showUsersList() {
        recyclerView.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<>(Arrays.asList(progressbarLayout, noInternetLayout, emptyListLayout)));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CreateGroupChatAdapter(users, getActivity());
        adapter.setListener(this);
        scrollListener = new EndlessScrollListener(getContext(), linearLayoutManager, adapter, this, DialogTags.CREATE_GROUP_CHAT_DIALOG);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void updateSelectedCount() {
        // Example: three selected ids give Selected (3) and show the bar; zero hides it.
        int selectedCount = AppConstants.selectedUserIds.size();
        selectedUsersText.setText("Selected ("+selectedCount+")");
        if (selectedCount > 0) selectedUsersLayout.setVisibility(View.VISIBLE);
        else selectedUsersLayout.setVisibility(View.GONE);
        // Tapping the bar opens SelectedUsersDialog through onClick.
        selectedUsersLayout.setOnClickListener(this);
    }

    private void loadUsers(String searchQuery) {
        // The query is also handed to the response listener, where it decides between the empty
        // screen and a blank list.
        ApiClient.getInstance().with(getContext()).getService().getUsers(searchQuery, true, usersResponseListener(searchQuery), usersErrorListener()).sendWithPaging(scrollListener);
    }

    private void loadSearchPage(String searchQuery) {
        // Fetches the next page for the same query; the reply is appended through
        // moreUsersResponseListener instead of rebuilding the list.
        ApiClient.getInstance().with(getContext()).getService().getMoreUsers(searchQuery, true, moreUsersResponseListener()).sendWithPaging(scrollListener);
    }

    private Response.Listener<JSONObject> usersResponseListener(final String searchQuery) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A non-empty page replaces users and rebuilds the adapter.
                    if (response.getJSONArray("users").length() != 0) {
                        saveUsers(response.getJSONArray("users"));
                        showUsersList();
                    } else {
                        // No users for the initial empty query shows the not-following screen; no
                        // results for a typed query show a blank list instead.
                        if (searchQuery != null && searchQuery.equals("")) {
                            showEmptyState();
                        } else {
                            users.clear();
                            showUsersList();
                            adapter.addUsers(users);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Runs for all three outcomes, so the selected bar matches the shared
                    // selection after every reload.
                    updateSelectedCount();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener usersErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 401 logs the user out; the error screen is still chosen below.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                    AppUtils.logout(getContext());
                // The error screen replaces the list only when there is no adapter or its item
                // count is exactly one; otherwise a failed page leaves the list in place. A null
                // networkResponse selects the no-internet image, and any HTTP error selects the
                // generic one.
                if (adapter == null || adapter.getItemCount() == 1)
                    showErrorState(error.networkResponse == null);
            }
        };
    }

    private Response.Listener<JSONObject> moreUsersResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Empty pages are ignored; otherwise saveUsers resets users to this page,
                    // which is then passed to addUsers.
                    if (response.getJSONArray("users").length() != 0) {
                        saveUsers(response.getJSONArray("users"));
                        adapter.addUsers(users);
                    }
                    updateSelectedCount();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void submitGroupChat() throws JSONException {
        // isEditingGroup decides which request is sent; both share the same reply and error
        // handlers.
        if (!isEditingGroup) ApiClient.getInstance().with(getContext()).getService().createGroupChat(chatResponseListener(), chatErrorListener()).send();
        else ApiClient.getInstance().with(getContext()).getService().addGroupMembers(groupId, chatResponseListener(), chatErrorListener()).send();
    }

    private Response.Listener<JSONObject> chatResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The spinner opened in onClick closes before the reply is parsed, so a parse
                // failure still leaves the dialog usable.
                loadingDialog.dismiss();
                // Runs before saveChat, so the getChatPosition value read there comes after this
                // reset.
                AppConstants.reset();
                try {
                    saveChat(response);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener chatErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only hides the spinner; the selection is kept, so Next can be tapped again.
                loadingDialog.dismiss();
            }
        };
    }

    private void saveChat(JSONObject chatResponse) throws JSONException {
        // Upsert keyed on the server id: an existing local chat is updated in place, otherwise a
        // new one is created with that id.
        Chat chat = daoSession.getChatDao().queryBuilder().where(ChatDao.Properties.chatId.eq(chatResponse.getLong("id")))
                .unique();
        if (chat == null) {
            chat = new Chat();
            chat.setChatId(chatResponse.getLong("id"));
        }
        chat.setLastMessage(chatResponse.getString("subtitle"));
        chat.setStatus("active");
        chat.setType("group");
        // A null image field stores no URL; otherwise the nested url string is used.
        chat.setImageUrl((chatResponse.isNull("image"))?null:chatResponse.getJSONObject("image").getString("url"));
        chat.setMuted(false);
        // updated_at is passed to Date as a long, which Date reads as milliseconds since the
        // epoch.
        chat.setUpdatedAt(new Date(chatResponse.getLong("updated_at")));
        // A chat just created or changed here is stored unmuted and with nothing unread.
        chat.setUnreadCount((long)0);
        chat.setTitle(chatResponse.getString("title"));
        chat.setPosition(AppConstants.getChatPosition());
        daoSession.getChatDao().insertOrReplace(chat);
        // Clears the session's cached entities after the write.
        daoSession.clear();

        // Editing returns to the caller through the listener; a new group closes the whole
        // creation flow.
        if (isEditingGroup) {
            listener.onGroupUpdated();
            dismiss();
        } else {
            closeParentDialogs();
        }
    }

    private void saveUsers(JSONArray usersArray) throws JSONException {
        // Clears first, so after any page users holds only that page.
        users.clear();
        ArrayList<User> userList = new ArrayList<>();
        for (int i=0; i<usersArray.length(); i++) {
            JSONObject userJson = usersArray.getJSONObject(i);
            // A user already stored locally is reused; only unknown ids are parsed from JSON.
            User user = daoSession.getUserDao().load(userJson.getLong("id"));
            if (user == null) user = UserParser.fromJson(userJson);
            // Members already in the group are not offered again
            if (!isEditingGroup || !AppConstants.participantIds.contains(user.getId())) userList.add(user);
        }
        users.addAll(userList);
        // All kept users are saved in one transaction; those loaded from the database are written
        // back unchanged.
        daoSession.getUserDao().insertOrReplaceInTx(userList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_chat_back_button:
                // Dismissal runs AppUtils.CLICK_DELAY after the tap.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CreateGroupChatDialog.this.dismiss();
                    }
                }, AppUtils.CLICK_DELAY);
                break;
            case R.id.new_chat_contacts_selected_count_layout:
            // The count text and the bar both open the selected-users list, with this dialog as
            // its SelectionChangeListener2 callback.
            case R.id.new_chat_contacts_selected_count_text:
                SelectedUsersDialog selectedUsersDialog = new SelectedUsersDialog();
                selectedUsersDialog.setGroupId(-1);
                selectedUsersDialog.setCallback((SelectionChangeListener2) this);
                selectedUsersDialog.show(getActivity().getSupportFragmentManager(), DialogTags.SELECTED_USERS_DIALOG);
                break;
            case R.id.new_chat_next_button:
                // Shown here and dismissed later by chatResponseListener, chatErrorListener or
                // onError.
                loadingDialog.show();
                // Edits, and new groups without a picture, submit at once.
                if (isEditingGroup || AppConstants.groupPicturePath == null) {
                    try {
                        submitGroupChat();
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The chat is submitted once the image upload completes
                    localPicturePath = AppConstants.groupPicturePath;
                    // The shared path is replaced by the upload result as a string, while
                    // localPicturePath keeps the original file path for a retry.
                    AppConstants.groupPicturePath = ImageUploader.upload(getActivity(), AppConstants.groupPicturePath, this).toString();
                }
        }
    }

    @OnClick(R.id.retry_action_button)
    public void retryButtonClick() {
        // Reloads the first page with an empty query, not the current search, and only when a
        // network is present.
        if (AppUtils.isNetworkAvailable(getContext()))
            loadUsers("");
    }

    @Override
    public void onRetry() {
        // A retry from the list repeats the page load.
        onLoadMore();
    }

    @Override
    public void onLoadMore() {
        // Without a network the page request is skipped without notice.
        if (AppUtils.isNetworkAvailable(getContext()))
            loadSearchPage(searchQuery);
    }

    @Override
    public void onSelectionChanged() {
        // Next is active only while at least one user is selected, and removing its listener makes
        // taps do nothing. Only this method sets that listener, so Next stays inert until the
        // first selection.
        if (AppConstants.selectedUserIds.size() >= 1) {
            nextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            nextButton.setOnClickListener(this);
        } else {
            nextButton.setBackgroundColor(getResources().getColor(R.color.grayDark));
            nextButton.setOnClickListener(null);
        }
        updateSelectedCount();
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        // Every other state is ignored; only completion triggers the submit.
        if (state == TransferState.COMPLETED) {
            try {
                submitGroupChat();
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

    }

    @Override
    public void onError(int id, Exception ex) {
        loadingDialog.dismiss();
        // Restores the local path so a later Next uploads the file again.
        AppConstants.groupPicturePath = localPicturePath;
        Snackbar.make(getView(), "Something went wrong", Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry uploads the local file again with this dialog as listener, so
                        // completion once more reaches onStateChanged.
                        AppConstants.groupPicturePath = ImageUploader.upload(getActivity(), localPicturePath, CreateGroupChatDialog.this).toString();
                    }
                }).show();
    }

    @Override
    public void onSelectionRefreshed() {
        // Skipped while a search has dropped the adapter; the next showUsersList picks up the
        // selection.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateSelectedCount();
        }
    }

    private void showEmptyState() {
        try {
            emptyListLayout.setVisibility(View.VISIBLE);
            emptyScreenImage.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_user));
            emptyUsersListText.setText("You are not following anyone.\nPlease search users to message");
            hideViews(new ArrayList<>(Arrays.asList(noInternetLayout, recyclerView)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void showErrorState(boolean noInternet) {
        try {
            // true shows the no-internet image, false the generic error image.
            noInternetImage.setImageDrawable(AppUtils.getDrawable(getContext(), (noInternet)?R.drawable.no_internet:R.drawable.error_occured));
            noInternetLayout.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<>(Arrays.asList(progressbarLayout, recyclerView)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the create-chat and new-group dialogs by tag and dismisses them before this one,
     * ending the creation flow.
     */
    private void closeParentDialogs() {
        ((CreateChatDialog) getFragmentManager().findFragmentByTag(DialogTags.CREATE_CHAT_DIALOG)).dismiss();
        ((NewGroupDialog) getFragmentManager().findFragmentByTag(DialogTags.NEW_GROUP_DIALOG)).dismiss();
        dismiss();
    }

    private void hideViews(ArrayList<View> views) {
        for (View view: views) {
            // Null views are skipped, and views that are already gone are left alone.
            if (view != null && view.getVisibility() != View.GONE)
                view.setVisibility(View.GONE);
        }
    }
}
