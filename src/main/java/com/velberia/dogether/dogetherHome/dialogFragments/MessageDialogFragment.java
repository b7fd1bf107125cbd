/*
 * Fills the chat screen from the fields set through ChatDialog's setChatInfo, wires its buttons,
 * then asks the server for messages. Each response is merged into the local database, skipping
 * message ids already stored, and the chat adapter then reloads from the database. The first
 * request has an error handler that logs out on 401. Retry and load-more ask for the next page
 * instead. setupOptionsButton is the hook a subclass overrides, as the group chat does, to show
 * settings.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.abstractClasses.ChatDialog;
import com.velberia.dogether.dogetherHome.listeners.ChatSentListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.Message;
import com.velberia.dogether.hive.MessageDao;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.utils.AppUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one-to-one chat. Each set-up method takes (chatId, peerId, name, picture or colour) and must
 * run before the dialog is shown. The messages stored on the server are fetched into the local
 * database when the chat opens; scrolling and the retry footer fetch the older pages.
 */
public class MessageDialogFragment extends ChatDialog {

    /**
     * These setters all forward to setChatInfo. They differ only in name and in whether the peer
     * id is a long or an int.
     */
    public void setRecipient(long chatId, long userId, String name, String imageUrl) {
        setChatInfo(chatId, userId, name, imageUrl);
    }

    public void setChatData(long chatId, long userId, String name, String imageUrl) {
        setChatInfo(chatId, userId, name, imageUrl);
    }

    public void setChatDetails(long chatId, long userId, String name, String imageUrl) {
        setChatInfo(chatId, userId, name, imageUrl);
    }

    public void setChatWithImage(long chatId, int peerId, String name, String imageUrl) {
        setChatInfo(chatId, peerId, name, imageUrl);
    }

    /**
     * Passes a colour index in place of a picture URL. onViewCreated uses it when photoUrl is
     * null.
     */
    public void setChatWithColor(long chatId, int peerId, String name, int colorIndex) {
        setChatInfo(chatId, peerId, name, colorIndex);
    }

    public void setChatSentListener(ChatSentListener listener) {
        setSendListener(listener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userName.setText(chatName);
        if (photoUrl != null) {
            Glide.with(this).load(photoUrl).into(chatImage);
        } else {
            // Without a picture URL, the avatar background comes from the colour index. A negative
            // index is raised to 0, so -1 uses background 0.
            chatImage.setImageDrawable(getResources().getDrawable(UserParser.getAvatarBackground(Math.max(chatIndex, 0))));
        }

        // onClick reads the tag to tell the thumbs-up icon from the send icon.
        thumbsUpButton.setTag(R.drawable.btn_thumbs_up);
        // The fetch runs last, after the list is set up. A response that finds no chatAdapter is
        // dropped.
        bindClickListeners();
        setupOptionsButton();
        setupRecyclerView();
        fetchMessages(true);
    }

    /**
     * A one-to-one chat has no settings.
     */
    public void setupOptionsButton() {
        optionsButton.setVisibility(View.GONE);
    }

    @Override
    public void onRetry() {
        fetchMessages(false);
    }

    @Override
    public void onLoadMore() {
        fetchMessages(false);
    }

    /**
     * Asks the server for the first page (or the next one) of the chat's messages. A chat that is
     * not on the server yet has none.
     */
    private void fetchMessages(boolean firstPage) {
        // Sends nothing for a chat without a server chat id, or when the fragment has no context.
        if (chat == null || chat.getChatId() == null || getContext() == null) {
            return;
        }
        ApiClient client = ApiClient.getInstance().with(getContext());
        if (firstPage) {
            client.getChatMessages(chat.getChatId(), messagesListener(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only a 401 is acted on, by logging the user out. Other errors are ignored.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        AppUtils.logout(getContext());
                    }
                }
            }).send(scrollListener);
        } else {
            // Later pages come from getMoreChatMessages, which is not given the chat id here. It
            // has no error listener.
            client.getMoreChatMessages(messagesListener()).send(scrollListener);
        }
    }

    /**
     * Stores the messages not stored yet (and their senders) and shows the chat again.
     */
    private Response.Listener<JSONObject> messagesListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The view may be gone by the time the response arrives.
                if (chatAdapter == null) {
                    return;
                }
                try {
                    JSONArray messages = response.getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject json = messages.getJSONObject(i);
                        long messageId = json.getLong("id");
                        // Skips ids already stored, so a page fetched twice adds no duplicates.
                        if (daoSession.getMessageDao().queryBuilder().where(MessageDao.Properties.MessageId.eq(messageId)).count() > 0) {
                            continue;
                        }
                        // The sender is looked up locally first. It is stored from the embedded
                        // user object only when missing there. If neither has it, the message is
                        // kept without a sender name.
                        User sender = daoSession.getUserDao().load(json.getLong("sender_id"));
                        if (sender == null && json.has("user")) {
                            sender = UserParser.parseUser(json.getJSONObject("user"));
                            daoSession.getUserDao().insertOrReplace(sender);
                        }
                        Message m = new Message();
                        m.setMessageId(messageId);
                        m.setChatId(chat.getId());
                        m.setSenderId(json.getLong("sender_id"));
                        m.setSenderName(sender == null ? null : sender.getName());
                        m.setText(json.getString("text"));
                        // created_at is passed to Date as a count of milliseconds.
                        m.setCreatedAt(new Date(json.getLong("created_at")));
                        // Messages from the server are stored as sent and seen.
                        m.setSent(true);
                        m.setSeen(true);
                        daoSession.getMessageDao().insert(m);
                    }
                    // Checked before the reload. If the list could not scroll further down, it was
                    // at the newest message, so after the reload it scrolls to the new last item.
                    // A list scrolled up keeps its place.
                    boolean atNewest = !chatRecyclerView.canScrollVertically(1);
                    chatAdapter.loadMessages();
                    chatAdapter.notifyDataSetChanged();
                    if (atNewest) {
                        chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                    }
                } catch (JSONException | NullPointerException e) {
                    // A malformed response or a missing view is logged, and the rest of the page
                    // is dropped. Messages inserted before the error stay stored.
                    e.printStackTrace();
                }
            }
        };
    }
}
