/*
 * Runs a full-screen dialog for starting a chat: it loads a first page of users, filters them from
 * a search field, pages in more users on scroll, and opens a message dialog when a user is picked.
 * Text changes feed a delayed Timer that calls loadUsers. Its response either rebuilds the adapter
 * and scroll listener through setupContactList or switches to an empty or error layout. The users
 * list is shared state that parseUsers refills from each response and the adapter is built from or
 * fed with. Dismissing the dialog broadcasts an inbox refresh.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.CreateChatAdapter;
import com.velberia.dogether.dogetherHome.interfaces.ChatSelectListener;
import com.velberia.dogether.dogetherHome.listeners.ChatSentListener;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateChatDialog extends DialogFragment implements RetryListener, EndlessScrollListener
        .ScrollCallback
    {

    @BindView (R.id.new_chat_contacts_recycler_view)RecyclerView recyclerView;
    @BindView (R.id.new_chat_contacts_search_button)TextView searchContact;
    @BindView(R.id.create_chat_dialog_empty_list_layout)RelativeLayout emptyListLayout;
    @BindView(R.id.empty_users_list_image)ImageView emptyScreenImage;
    @BindView(R.id.empty_users_list_text)TextView emptyUsersListText;
    @BindView(R.id.create_chat_dialog_no_internet_connection_layout)RelativeLayout
        noInternetLayout;
    @BindView(R.id.no_internet_image)ImageView noInternetImage;
    @BindView(R.id.create_chat_dialog_progress_bar)LinearLayout progressBar;

    /**
     * Injected in onViewCreated; parseUsers uses it to tell known users from new ones, so
     * injection must happen before any response arrives.
     */
    @Inject DaoSession userDatabase;

    Unbinder unbinder;
    private CreateChatAdapter adapter;
    /**
     * Holds only the most recently parsed page, because parseUsers clears it first; the adapter is
     * constructed with it and later receives it through addUsers.
     */
    private ArrayList<User> users;
    /**
     * Recreated on every qualifying keystroke and cancelled on the next change and in
     * onDestroyView, so at most one pending search stays scheduled.
     */
    private Timer searchTimer;
    private String searchQuery;
    private MessageDialogFragment chatNameDialog;
    /**
     * Created only in setupContactList, so the first loadUsers call passes a null listener to the
     * request.
     */
    private EndlessScrollListener paginationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because DialogFragment reads the style when it creates the dialog, before
        // onCreateView.
        setStyle(STYLE_NO_FRAME, R.style.Dogether_Create_Group_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle
            savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.activity_create_new_chat, parent, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(1024);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        users = new ArrayList<>();

        unbinder = ButterKnife.bind(this, view);
        setupSearchField();
        // The layout is shared with the group's member picker, which keeps this entry hidden.
        View newGroupButton = view.findViewById(R.id.new_chat_new_group_button);
        newGroupButton.setVisibility(View.VISIBLE);
        newGroupButton.setOnClickListener(v -> new NewGroupDialog().show(getActivity().getSupportFragmentManager(), DialogTags.NEW_GROUP_DIALOG));

        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);

        // An empty query asks for the initial list; an empty result for it shows the not-following
        // message because no adapter exists yet.
        loadUsers("");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            // getContext() returns null once the fragment is detached; the catch turns that case
            // into a printed stack trace.
            getContext().sendBroadcast(new Intent("refresh_inbox_chats"));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Cancelling stops a search scheduled by the last keystroke from running after the views
        // are unbound.
        if(searchTimer != null) {
            searchTimer.cancel();
        }
    }

    private void setupSearchField() {
        // The progress bar stays visible, with list, error and empty layouts hidden, until the
        // first response or error replaces it.
        progressBar.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(recyclerView, noInternetLayout,
                emptyListLayout)));

        searchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit clears the empty message and cancels the search queued by the previous
                // keystroke, so rapid typing produces one request.
                emptyListLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                if(searchTimer != null) {
                    searchTimer.cancel();
                }

                if(adapter != null) {
                    adapter.resetSearch();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches start at two characters and run 500 ms after the last change; typing
                // 'a' then 'b' quickly schedules only a search for 'ab', while shortening the text
                // to one character schedules nothing.
                if(s.length() > 1) {
                    searchQuery = s.toString();

                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // searchQuery is read when the task fires, on the Timer's own thread,
                            // and trimmed there, so ' ab ' becomes 'ab'.
                            loadUsers(searchQuery.trim());
                        } }, 500);
                }
            }
        });
    }

    private void setupContactList() {
        recyclerView.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(progressBar, noInternetLayout,
                emptyListLayout)));

        // Each non-empty first-page response builds a new layout manager and adapter, discarding
        // the previous ones.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new CreateChatAdapter(users, getActivity(), this);

        // The old scroll listener is removed first so only one listener triggers onLoadMore.
        if(paginationListener != null) {
            recyclerView.removeOnScrollListener(paginationListener);
        }
        paginationListener = new EndlessScrollListener(getContext(), linearLayoutManager, adapter, this, DialogTags.CREATE_CHAT);
        recyclerView.addOnScrollListener(paginationListener);

        recyclerView.setAdapter(adapter);

        adapter.setListener(new ChatSelectListener() {
            @Override
            public void onChatSelected(long userId, String profilePicUrl, String userName) {
                openChatNameDialog(userId, profilePicUrl, userName);
            }
        });

        adapter.notifyDataSetChanged();
    }

    private void loadUsers(String query) {
        ApiClient.getInstance().setContext(getContext()).getUserService().searchUsers(query, true, usersResponseListener(query), 
        usersErrorListener()).setPaginationListener(paginationListener);
    }

    private void loadMoreUsers(String query) {
        ApiClient.getInstance().setContext(getContext()).getUserService().fetchNextUsers(query, true, moreUsersResponseListener()).setPaginationListener
                (paginationListener);
    }

    /**
     * The query is captured per request so that an empty result is handled by what was asked. An
     * empty query refills the adapter when one exists; otherwise the not-following message is shown.
     */
    private Response.Listener<JSONObject> usersResponseListener(final String query) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.getJSONArray("users").length() != 0) {
                        parseUsers(response.getJSONArray("users"));
                        setupContactList();
                    } else {
                        // parseUsers is not called on this path, so users still holds the last
                        // page parsed and is what gets re-added after resetSearch.
                        if((query == null || query.equals("")) && adapter != null) {
                            adapter.resetSearch();
                            adapter.addUsers(users);
                        } else {
                            showNotFollowingMessage();
                        }
                    }
                } catch (JSONException | NullPointerException e) {
                    // Malformed JSON, a missing users array or views already unbound leave the
                    // current screen as it is.
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener usersErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 401 status logs the user out; the error screen logic below still runs.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppUtils.logout(getContext());
                }

                // The error layout replaces the list only when no adapter exists or it reports
                // exactly one item; with no network response the no-internet image is chosen,
                // otherwise the generic error image, so a 500 status shows the error image.
                if(adapter == null || adapter.getItemCount() == 1) {
                    showErrorState((error.networkResponse != null) ? false : true);
                }
            }
        };
    }

    private Response.Listener<JSONObject> moreUsersResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getJSONArray("users").length() != 0) {
                        parseUsers(response.getJSONArray("users"));
                        // parseUsers has just replaced users with this page alone, so only the new
                        // users go to the adapter; if no adapter exists yet the resulting
                        // NullPointerException is caught below.
                        adapter.addUsers(users);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void parseUsers(JSONArray array) throws JSONException {
        users.clear();

        ArrayList<User> newUsers = new ArrayList<>();

        for(int i = 0 ; i < array.length() ; i++) {
            JSONObject object = array.getJSONObject(i);

            // Users already stored locally keep their response order at the front and unknown
            // users follow; for ids 5, 7, 9 with only 7 stored, users becomes 7, 5, 9.
            User user = userDatabase.getUserDao().load(object.getLong("id"));
            User recievedUser = UserParser.parseUser(object);

            if(user != null) {
                users.add(recievedUser);
            } else {
                newUsers.add(recievedUser);
            }
        }

        users.addAll(newUsers);
        // Only the new users are written, in a single transaction; users already in the local
        // store are not written back here.
        userDatabase.getUserDao().insertOrReplaceInTx(newUsers);
    }

    private void openChatNameDialog(long profileId, String profilePicUrl, String userName) {
        chatNameDialog = new MessageDialogFragment();
        chatNameDialog.setChatDetails(0, profileId, profilePicUrl, userName);
        chatNameDialog.setChatSentListener(new ChatSentListener() {
            @Override
            public void onChatSent() {
                // Clearing the field cancels any pending search through the text watcher without
                // scheduling a new one, and the reload with an empty query restores the initial
                // list.
                searchContact.setText("");
                loadUsers((""));
            }
        });
        chatNameDialog.show(getActivity().getSupportFragmentManager(), DialogTags.MESSAGE_DIALOG);
    }

    @OnClick(R.id.new_chat_back_button)
    public void onClick() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, AppUtils.CLICK_DELAY);
    }

    @Override
    public void onLoadMore() {
        // Without a network no request is made, so reaching the end of the list does nothing; the
        // query is the current field text, trimmed.
        if(AppUtils.isNetworkAvailable(getContext())) {
            loadMoreUsers(searchContact.getText().toString().trim());
        }
    }

    @Override
    public void onRetry() {
        onLoadMore();
    }

    private void showNotFollowingMessage() {
        try {
            // The catch covers views already unbound or a missing context when a late response
            // arrives.
            emptyListLayout.setVisibility(View.VISIBLE);
            emptyScreenImage.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_user));
            emptyUsersListText.setText("You are not following anyone.\nPlease search users to message");

            hideViews(new ArrayList<View>(Arrays.asList(progressBar, noInternetLayout, recyclerView)));
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void showErrorState(boolean isNoInternet) {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            // isNoInternet picks the no-internet image over the generic error image.
            noInternetImage.setImageDrawable(AppUtils.getDrawable(getContext(),
                    (isNoInternet) ? R.drawable.no_internet : R.drawable.error_occured));

            hideViews(new ArrayList<View>(Arrays.asList(progressBar, recyclerView, emptyListLayout)));
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void hideViews(ArrayList<View> views) {
        for(View view : views){
            if(view != null && view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
