/*
 * Shows the user's chat inbox, which is kept in the local database and refreshed from the server.
 * On view creation it either syncs from the server or builds the list straight from the stored
 * chats. A sync deletes the stored chats, parses the reply in ChatSyncTask on a background thread,
 * and then queues two async inserts, one for users and one for chats; when both finish, the list
 * is rebuilt from the database. Paging adds further pages the same way without deleting, and
 * pull-to-refresh and a broadcast reload the list. Along the way the views switch among progress,
 * list, empty and error states.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.adapters.InboxAdapter;
import com.velberia.dogether.dogetherHome.helpers.ChatColors;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.Chat;
import com.velberia.dogether.hive.ChatDao;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.inject.Inject;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EndlessScrollListener.ScrollCallback {

    Unbinder unbinder;

    @BindView(R.id.inbox_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.inbox_fragment_progress_bar)
    LinearLayout progressBar;
    @BindView(R.id.inbox_fragment_swipe_refresh)
    public SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.inbox_fragment_new_message_layout)
    LinearLayout newMessageLayout;
    @BindView(R.id.inbox_fragment_no_internet_connection_layout)
    LinearLayout noInternetConnectionLayout;
    @BindView(R.id.no_internet_image)
    ImageView noInternetImageView;
    @BindView(R.id.empty_screen_image_view)
    ImageView emptyScreenImage;

    @Inject
    DaoSession daoSession;
    @Inject
    AsyncSession asyncSession;
    // Number of finished async inserts (users and chats) of the current sync
    private int loadCount = 0;
    // True from a chats reply's delete until its list is built; no other load starts meanwhile
    private boolean syncing;

    private InboxAdapter inboxAdapter;
    /**
     * Replaced on each list setup and handed to every chats request; it is null during the first
     * sync, before any list exists.
     */
    private EndlessScrollListener scrollListener;
    /**
     * Created when the fragment is constructed, so the same receiver is registered in onStart and
     * unregistered in onStop.
     */
    private BroadcastReceiver refreshReceiver = createRefreshReceiver();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        initViews();
    }

    @Override
    public void onStart() {
        // Registration here pairs with onStop; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getContext().registerReceiver(refreshReceiver, new IntentFilter("refresh_inbox_chats"));
        super.onStart();
    }

    @Override
    public void onStop() {
        getContext().unregisterReceiver(refreshReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void initViews() {
        // The progress bar stays until the list, the empty state or the error state replaces it.
        progressBar.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<>(Arrays.asList(recyclerView, newMessageLayout, noInternetConnectionLayout)));
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setProgressViewOffset(false, AppUtils.dpToPx(getActivity(), 0.0F),
                AppUtils.dpToPx(getActivity(), 56.0F));
        // SessionManager decides whether to fetch from the server first or show only the stored
        // chats.
        if (SessionManager.getInstance(getActivity()).shouldSyncInbox()) {
            loadChats();
        } else {
            setUpInboxList();
        }
    }

    private void setUpInboxList() {
        // Clearing the flag here ends a sync, letting loadChats start requests again.
        syncing = false;
        recyclerView.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<>(Arrays.asList(progressBar, newMessageLayout, noInternetConnectionLayout)));
        inboxAdapter = new InboxAdapter(getContext());
        // The adapter reads stored chats asynchronously; the list is only wired up once that read
        // completes.
        inboxAdapter.loadChats(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                // The read can finish after the fragment has left its activity; the callback then
                // does nothing.
                if (getActivity() == null) return;
                updateEmptyState();
                swipeRefreshLayout.setEnabled(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(inboxAdapter);
                // Removing the old scroll listener keeps repeated setups from stacking paging
                // listeners on the same list.
                if (scrollListener != null) {
                    recyclerView.removeOnScrollListener(scrollListener);
                }
                scrollListener = new EndlessScrollListener(getContext(), layoutManager, inboxAdapter,
                        InboxFragment.this, DialogTags.INBOX);
                recyclerView.addOnScrollListener(scrollListener);
                inboxAdapter.notifyDataSetChanged();
                // Later changes inside the adapter re-check whether the empty state should show.
                inboxAdapter.setListener(new InboxAdapter.ChatsChangedListener() {
                    @Override
                    public void onChanged() {
                        updateEmptyState();
                    }
                });
                ((MainActivity) getActivity()).updateChatNotification();
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void loadChats() {
        // While a sync is in progress, further refreshes do nothing until setUpInboxList clears
        // the flag.
        if (syncing) return;
        if (getContext() != null) {
            ApiClient.getInstance().with(getContext()).getApi().getChats(initialChatsListener(), chatsErrorListener())
                    .setScrollListener(scrollListener);
        } else {
            // Without a context, the error image is shown rather than the no-internet one.
            showNoInternet(false);
        }
    }

    private void loadMoreChats() {
        if (getContext() != null) {
            ApiClient.getInstance().with(getContext()).getApi().getMoreChats(moreChatsListener())
                    .setScrollListener(scrollListener);
        }
    }

    private Response.Listener<JSONObject> initialChatsListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // An empty chats array leaves the stored chats untouched and only refreshes
                    // the empty state, which also hides the progress bar.
                    if (response.getJSONArray("chats").length() != 0) {
                        syncing = true;
                        // The delete runs synchronously on this thread before parsing starts, so
                        // the lookups in ChatSyncTask find no stored chats.
                        daoSession.getChatDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
                        saveChats(response.getJSONArray("chats"), new AsyncOperationListener() {
                            @Override
                            public void onAsyncOperationCompleted(AsyncOperation asyncOperation) {
                                loadCount++;
                                // Each of the two inserts queued by finishSync increments the
                                // count; the second completion rebuilds the list from the
                                // database.
                                if (loadCount == 2) {
                                    setUpInboxList();
                                }
                            }
                        });
                    } else {
                        updateEmptyState();
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.Listener<JSONObject> moreChatsListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Further pages are saved without a delete, so they are merged into the stored
                    // chats.
                    saveChats(response.getJSONArray("chats"), new AsyncOperationListener() {
                        @Override
                        public void onAsyncOperationCompleted(AsyncOperation asyncOperation) {
                            loadCount++;
                            if (loadCount == 2) {
                                // After both inserts of a page finish, only the new rows are
                                // announced to the list.
                                notifyNewItems();
                            }
                        }
                    });
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener chatsErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error state only replaces a list that shows no chats; a list with chats
                // stays as it is. A null networkResponse means no server reply arrived, which
                // picks the no-internet image over the generic error image.
                if (inboxAdapter == null || inboxAdapter.getItemCount() <= 1) {
                    showNoInternet(error.networkResponse == null);
                }
            }
        };
    }

    private void saveChats(JSONArray chats, AsyncOperationListener listener) {
        // The async session keeps one listener, so this replaces any earlier one; it runs on the
        // main thread for each completed operation.
        asyncSession.setListenerMainThread(listener);
        // Parsing runs on the executor from AppUtils rather than the default AsyncTask executor.
        new ChatSyncTask().executeOnExecutor(AppUtils.getExecutor(), chats);
    }

    @OnClick(R.id.retry_action_button)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry_action_button:
                // Without a network, tapping retry does nothing.
                if (AppUtils.isNetworkAvailable(getContext())) {
                    progressBar.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<>(Arrays.asList(noInternetConnectionLayout, recyclerView)));
                    loadChats();
                }
                break;
        }
    }

    /**
     * Any request that MainActivity has pending is cancelled before a fresh sync starts.
     */
    @Override
    public void onRefresh() {
        ((MainActivity) getActivity()).pendingRequest.cancel();
        loadChats();
    }

    @Override
    public void onLoadMore() {
        loadMoreChats();
    }

    /**
     * Rebuilds the list from stored chats without contacting the server, and is called by the
     * refresh broadcast. Swipe refresh is disabled on the UI thread until the reload completes.
     */
    public void reloadChats() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setEnabled(false);
            }
        });
        if (inboxAdapter != null) {
            inboxAdapter.loadChats(new AsyncOperationListener() {
                @Override
                public void onAsyncOperationCompleted(AsyncOperation operation) {
                    inboxAdapter.notifyDataSetChanged();
                    updateEmptyState();
                    swipeRefreshLayout.setEnabled(true);
                }
            });
        } else {
            // With no adapter yet, the full initial path runs, which may sync from the server.
            initViews();
        }
    }

    private void notifyNewItems() {
        // The old count is read before reloading so the inserted range can be computed; with 11
        // items before and 21 after, 10 items are reported starting at position 10.
        final int oldCount = inboxAdapter.getItemCount();
        inboxAdapter.loadChats(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                inboxAdapter.notifyItemRangeInserted(oldCount - 1, inboxAdapter.getItemCount() - oldCount);
            }
        });
    }

    public void updateEmptyState() {
        try {
            // A null adapter or an item count of exactly 1 counts as empty and shows the
            // new-message layout; any other count shows the list.
            newMessageLayout.setVisibility(inboxAdapter != null && inboxAdapter.getItemCount() != 1 ? View.GONE : View.VISIBLE);
            if (newMessageLayout != null && newMessageLayout.getVisibility() == View.VISIBLE) {
                emptyScreenImage.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_messages));
                hideViews(new ArrayList<>(Arrays.asList(recyclerView, progressBar, noInternetConnectionLayout)));
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                hideViews(new ArrayList<>(Arrays.asList(progressBar, newMessageLayout, noInternetConnectionLayout)));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void showNoInternet(boolean noInternet) {
        try {
            noInternetImageView.setImageDrawable(AppUtils.getDrawable(getContext(), noInternet ?
                    R.drawable.no_internet : R.drawable.error_occured));
            noInternetConnectionLayout.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<>(Arrays.asList(progressBar, newMessageLayout, recyclerView)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void hideViews(ArrayList<View> views) {
        for (View v : views) {
            // Null views are skipped, and views that are already gone are left alone.
            if (v != null && v.getVisibility() != View.GONE) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * doInBackground fills the two lists off the main thread, and onPostExecute then queues their
     * inserts on the main thread.
     */
    private class ChatSyncTask extends AsyncTask<JSONArray, Void, Void> {
        ArrayList<Chat> chats = new ArrayList<>();
        ArrayList<User> users = new ArrayList<>();

        @Override
        protected Void doInBackground(JSONArray... params) {
            return parseChats(params);
        }

        protected Void parseChats(JSONArray... params) {
            try {
                // Only the first array passed to execute is read.
                for (int i = 0; i < params[0].length(); i++) {
                    JSONObject jsonObject = params[0].getJSONObject(i);
                    if (jsonObject.has("user")) {
                        // A stored user is reused, and only a missing one is parsed from the
                        // reply, so stored users are not refreshed by it.
                        User user = daoSession.getUserDao().load(jsonObject.getJSONObject("user").getLong("id"));
                        if (user == null) {
                            user = UserParser.parseUser(jsonObject.getJSONObject("user"));
                        }
                        users.add(user);
                    }
                    // Chats are matched on the server id; a stored chat keeps its color id while
                    // its other fields are overwritten.
                    Chat chat = daoSession.getChatDao().queryBuilder()
                            .where(ChatDao.Properties.chatId.eq(jsonObject.getLong("id"))).unique();
                    if (chat == null) {
                        chat = new Chat();
                        chat.setChatId(jsonObject.getLong("id"));
                        // Only new chats get a color id from ChatColors.
                        chat.setColorId(ChatColors.nextColorId());
                        ChatColors.lastColorId = -1;
                    }
                    chat.setLastMessage(jsonObject.getString("subtitle"));
                    chat.setType(jsonObject.getString("type"));
                    chat.setTitle(jsonObject.getString("title"));
                    // The image may be an object with a url or a plain string. Reading a string as
                    // an object throws, and the catch then reads it as a string; a null image
                    // stores a null picture.
                    try {
                        chat.setPicture(jsonObject.isNull("image")? null : jsonObject.getJSONObject("image").getString("url"));
                    } catch (JSONException e) {
                        chat.setPicture(jsonObject.isNull("image")? null : jsonObject.getString("image"));
                    }
                    // Both seen and read come from the same read flag.
                    chat.setSeen(jsonObject.getBoolean("read"));
                    chat.setRead(jsonObject.getBoolean("read"));
                    // -1 marks a chat without a user.
                    chat.setUserId(jsonObject.has("user") ? jsonObject.getJSONObject("user").getLong("id") : -1L);
                    // updated_at is read as milliseconds since the epoch, the unit Date expects.
                    chat.setUpdatedAt(new Date(jsonObject.getLong("updated_at")));
                    chat.setStatus(jsonObject.getString("status"));
                    chats.add(chat);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishSync(aVoid);
        }

        protected void finishSync(Void aVoid) {
            // The counter is reset before the two inserts are queued, so their completions count
            // from zero and the second one reaches 2.
            loadCount = 0;
            // insertOrReplaceInTx overwrites rows with the same key, so re-synced users and chats
            // replace the stored ones.
            asyncSession.insertOrReplaceInTx(User.class, users);
            asyncSession.insertOrReplaceInTx(Chat.class, chats);
            ((MainActivity) getActivity()).updateChatNotification();
        }
    }

    private BroadcastReceiver createRefreshReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action check ignores any other intent that reaches this receiver.
                if (intent.getAction() != null && intent.getAction().equals("refresh_inbox_chats")) {
                    reloadChats();
                }
            }
        };
    }
}
