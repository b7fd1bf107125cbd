/*
 * Feeds a RecyclerView with the messages of one chat, read from the local database oldest first,
 * plus a footer row at position 0 that shifts every message to its list index plus one.
 * getItemViewType sorts rows into current-user, other-user, system and footer types. bindItem
 * works out whether a row starts a run by one sender and whether it opens a new day, stores that
 * in shared fields and hands off to the matching bind method. Holders also send messages that are
 * not yet sent through group or direct endpoints, and their response listeners write the outcome
 * back to the database and to messages before refreshing rows.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.flyco.roundview.RoundTextView;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.dialogFragments.ImageViewerDialog;
import com.velberia.dogether.hive.Chat;
import com.velberia.dogether.hive.ChatDao;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.Message;
import com.velberia.dogether.hive.MessageDao;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Local primary key used by loadMessages; a value of 0 makes the constructor look the chat up
     * by chatKey instead.
     */
    public long chatId;
    public long userId;
    /**
     * showDate and dateText are written by bindItem for the row being bound and read right after
     * by the sender-specific bind method, so they only hold meaning during one bindItem call.
     */
    private boolean showDate;
    private String dateText;
    private Chat chat;
    private RetryListener listener;
    /**
     * Ordered by creation time, oldest first; the message at index i is shown at adapter position
     * i + 1.
     */
    private List<Message> messages;
    private org.joda.time.format.DateTimeFormatter dateFormatter;
    /**
     * Compared with each message's user id to pick the current-user layout or the other-user
     * layout.
     */
    private long currentUserId;
    /**
     * Matched against the chat table's chatId column when chatId is 0.
     */
    private long chatKey;
    private Context context;
    @Inject
    DaoSession daoSession;
    @Inject
    com.android.volley.RequestQueue requestQueue;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    /**
     * context must be an AppCompatActivity, because it is cast to reach the application's injector
     * here and later to show the image viewer dialog. Injection comes before loading because both
     * load paths read daoSession.
     */
    public ChatAdapter(Context context, long chatId, long userId, long chatKey) {
        showDate = false;
        dateText = "";
        dateFormatter = org.joda.time.format.DateTimeFormat.forPattern("EEE, d MMM YYYY");
        this.context = context;
        this.chatId = chatId;
        this.chatKey = chatKey;
        this.userId = userId;
        ((DogetherApplication) ((android.support.v7.app.AppCompatActivity) context).getApplication())
                .getAppComponent().inject(this);
        if (chatId != 0) {
            loadMessages();
        } else {
            // If no chat row matches chatKey, get(0) on the empty result throws, and the adapter
            // starts with no messages and a null chat; getSenderName then returns null and the
            // footer hides its loading views.
            try {
                loadChatByKey();
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                messages = new ArrayList<>();
            }
        }
        currentUserId = AppUtils.getUserId(context);
    }

    public void setListener(RetryListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra row at position 0 for the loading footer
        return messages.size() + 1;
    }

    /**
     * A message is a system row only when its text is longer than ten characters and its first ten
     * are exactly "::system::"; e.g. "::system::left the chat" gives 99, while "::system::" alone,
     * at ten characters, falls through to the sender check. Other rows give 0 for the current user
     * and 1 for anyone else, and position 0 gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = (position == 0) ? null : messages.get(position - 1);
        return (position == 0) ? 2 : (message.getText().length() > 10) ? (message.getText().substring(0, 10).equals("::system::")) ? 99 : (message.getUserId() == currentUserId) ? 0 : 1 : (message.getUserId() == currentUserId) ? 0 : 1;
    }

    /**
     * Each view type that getItemViewType returns has its own layout, and all four are wrapped by
     * the same ViewHolder class, whose binding accepts missing ids.
     */
    public ViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        int viewLayoutId = 0;
        switch (viewType) {
            case 0: {
                viewLayoutId = R.layout.recycler_item_message_right;
                break;
            }
            case 1: {
                viewLayoutId = R.layout.recycler_item_message_left;
                break;
            }
            case 99: {
                viewLayoutId = R.layout.layout_system_message;
                break;
            }
            case 2: {
                viewLayoutId = R.layout.progress_bar_layout;
                break;
            }
        }
        final View view = LayoutInflater.from(context).inflate(viewLayoutId, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A row starts a run when the message before it has a different or missing sender, or when
     * there is none. For senders A, A, B at positions 1, 2 and 3, rows 1 and 3 start a run and row
     * 2 does not; row 1 gets true through the catch, because index -1 throws.
     */
    public void bindItem(ViewHolder holder, int position) {
        Message message = (position == 0) ? null : messages.get(holder.getAdapterPosition() - 1);
        boolean shouldMakeFirst;
        if (position != 0) {
            try {
                final long lastMessageUserId = messages.get(holder.getAdapterPosition() - 2).getUserId();
                final long currentMessageUserId = message.getUserId();
                if (messages.get(holder.getAdapterPosition() - 2).getUserId() == null) {
                    shouldMakeFirst = true;
                } else {
                    shouldMakeFirst = lastMessageUserId != currentMessageUserId;
                }
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                shouldMakeFirst = true;
            }
        } else {
            shouldMakeFirst = true;
        }
        // A date header shows when the calendar day changes between the previous message and this
        // one, compared as local dates: 23:50 followed by 00:10 the next day gives a span of 1.
        // Row 1 has no previous message, so the lookup throws and the catch still shows its date;
        // the footer row also lands in the catch and shows none.
        try {
            final DateTime previousDateTime = new DateTime(messages.get(holder.getAdapterPosition() - 2)
                    .getCreatedAt());
            final DateTime nextDateTime = new DateTime(message.getCreatedAt());
            final long daysSpan = org.joda.time.Days.daysBetween(previousDateTime.toLocalDate(), nextDateTime.toLocalDate()).getDays();
            if (daysSpan > 0 || holder.getAdapterPosition() == 1) {
                dateText = nextDateTime.toString(dateFormatter);
                showDate = true;
            } else {
                showDate = false;
            }
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            if (holder.getAdapterPosition() == 1) {
                dateText = new DateTime(message.getCreatedAt()).toString(dateFormatter);
                showDate = true;
            } else {
                showDate = false;
            }
        }
        // The branches above must run before this dispatch, since the bind methods read showDate
        // and dateText.
        switch (getItemViewType(position)) {
            case 0: {
                bindCurrentUserMessage(holder, message, shouldMakeFirst);
                break;
            }
            case 1: {
                bindOtherUserMessage(holder, message, shouldMakeFirst);
                break;
            }
            case 2: {
                showFooter(holder);
                break;
            }
            case 99: {
                showSystemMessage(holder, message);
                break;
            }
        }
    }

    /**
     * With no chat or no server chat id, both the spinner and the no-more text are hidden.
     * Otherwise the spinner shows while the network is up, and the tap-to-retry layout shows when
     * it is down.
     */
    private void showFooter(final ViewHolder holder) {
        if (this.getSenderName() == null) {
            holder.noMorePostsText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
        else if (AppUtils.isNetworkAvailable(context)) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.noMorePostsText.setVisibility(View.GONE);
            holder.tapToRetryLayout.setVisibility(View.GONE);
        } else {
            holder.tapToRetryLayout.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.noMorePostsText.setVisibility(View.GONE);
        }
    }

    /**
     * Splitting on the marker leaves an empty first part and the shown text second, e.g.
     * "::system::left the chat" gives "left the chat"; only texts longer than the marker are
     * routed here.
     */
    private void showSystemMessage(final ViewHolder holder, final Message message) {
        holder.systemMessageText.setText(message.getText().split("::system::")[1]);
    }

    /**
     * Every view is hidden first because holders are recycled, and a view made visible for an
     * earlier message would otherwise remain. Content then goes into the run-start views or the
     * follow-on views, chosen by shouldMakeFirst.
     */
    private void bindCurrentUserMessage(final ViewHolder holder, final Message message, final boolean shouldMakeFirst) {
        holder.resendButton.setVisibility(View.GONE);
        holder.CurrentUserDateLayout.setVisibility(View.GONE);
        holder.CurrentUserFirstMessageLayout.setVisibility(View.GONE);
        holder.CurrentUserFirstImageMessage.setVisibility(View.GONE);
        holder.CurrentUserFirstThumbsUpMessage.setVisibility(View.GONE);
        holder.CurrentUserFirstTextMessage.setVisibility(View.GONE);
        holder.CurrentUserImageMessage.setVisibility(View.GONE);
        holder.CurrentUserThumbsUpMessage.setVisibility(View.GONE);
        holder.CurrentUserTextMessage.setVisibility(View.GONE);
        // A message with no sent state yet is sent right away
        if (message.getSent() == null) {
            // The chat type picks the endpoint: "group" uses the group send, anything else the
            // direct send. A null chat or type is caught and logged before any state changes, so
            // sent stays null and the attempt repeats on the row's next bind.
            try {
                if (chat.getType().equals("group")) {
                    holder.resendGroupMessage();
                } else {
                    holder.resendDirectMessage();
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        } else if (!message.getSent()) {
            holder.resendButton.setVisibility(View.VISIBLE);
        }
        if (showDate) {
            holder.CurrentUserDateLayout.setVisibility(View.VISIBLE);
            holder.CurrentUserDateLayout.setText(dateText);
        }
        if (shouldMakeFirst) {
            holder.CurrentUserFirstMessageLayout.setVisibility(View.VISIBLE);
            // The text also encodes the content type: exactly "::like" shows a thumbs-up, any text
            // containing "::image::" shows an image loaded from the text with the marker removed,
            // and anything else shows as plain text.
            if (message.getText().equals("::like") || message.getText().contains("::image::")) {
                if (message.getText().contains("::image::")) {
                    holder.CurrentUserFirstImageMessage.setVisibility(View.VISIBLE);
                    Glide.with(context).load(stripImageTag(message.getText())).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).priority(Priority.HIGH).into(holder.CurrentUserFirstImageMessage);
                } else {
                    holder.CurrentUserFirstThumbsUpMessage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.CurrentUserFirstTextMessage.setVisibility(View.VISIBLE);
                holder.CurrentUserFirstTextMessage.setText(message.getText());
            }
        } else {
            if (message.getText().equals("::like") || message.getText().contains("::image::")) {
                if (message.getText().contains("::image::")) {
                    holder.CurrentUserImageMessage.setVisibility(View.VISIBLE);
                    Glide.with(context).load(stripImageTag(message.getText())).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).priority(Priority.HIGH).into(holder.CurrentUserImageMessage);
                } else {
                    holder.CurrentUserThumbsUpMessage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.CurrentUserTextMessage.setVisibility(View.VISIBLE);
                holder.CurrentUserTextMessage.setText(message.getText());
            }
        }
    }

    /**
     * Follows bindCurrentUserMessage without the send handling; the run-start row also shows the
     * sender's username and profile image.
     */
    private void bindOtherUserMessage(final ViewHolder holder, final Message message, final boolean shouldMakeFirst) {
        holder.OtherUserDateLayout.setVisibility(View.GONE);
        holder.OtherUserFirstMessageLayout.setVisibility(View.GONE);
        holder.OtherUserFirstImageMessage.setVisibility(View.GONE);
        holder.OtherUserFirstThumbsUpMessage.setVisibility(View.GONE);
        holder.OtherUserFirstTextMessage.setVisibility(View.GONE);
        holder.OtherUserImageMessage.setVisibility(View.GONE);
        holder.OtherUserThumbsUpMessage.setVisibility(View.GONE);
        holder.OtherUserTextMessage.setVisibility(View.GONE);
        if (showDate) {
            holder.OtherUserDateLayout.setVisibility(View.VISIBLE);
            holder.OtherUserDateLayout.setText(dateText);
        }
        if (shouldMakeFirst) {
            holder.OtherUserFirstMessageLayout.setVisibility(View.VISIBLE);
            holder.OtherUserFirstMessageUsername.setText(message.getUsername());
            // The profile image comes from the local user table by the message's user id, so that
            // user must already be stored.
            final User user = daoSession.getUserDao().load(message.getUserId());
            Glide.with(context).load(user.getProfileImage()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).priority(Priority.HIGH).into(holder.OtherUserFirstMessageProfileImage);
            if (message.getText().equals("::like") || message.getText().contains("::image::")) {
                if (message.getText().contains("::image::")) {
                    holder.OtherUserFirstImageMessage.setVisibility(View.VISIBLE);
                    Glide.with(context).load(stripImageTag(message.getText())).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).priority(Priority.HIGH).into(holder.OtherUserFirstImageMessage);
                } else {
                    holder.OtherUserFirstThumbsUpMessage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.OtherUserFirstTextMessage.setVisibility(View.VISIBLE);
                holder.OtherUserFirstTextMessage.setText(message.getText());
            }
        } else {
            if (message.getText().equals("::like") || message.getText().contains("::image::")) {
                if (message.getText().contains("::image::")) {
                    holder.OtherUserImageMessage.setVisibility(View.VISIBLE);
                    Glide.with(context).load(stripImageTag(message.getText())).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).priority(Priority.HIGH).into(holder.OtherUserImageMessage);
                } else {
                    holder.OtherUserThumbsUpMessage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.OtherUserTextMessage.setVisibility(View.VISIBLE);
                holder.OtherUserTextMessage.setText(message.getText());
            }
        }
    }

    /**
     * Takes the first chat whose server chatId equals chatKey, then loads messages by that chat's
     * local id, oldest first.
     */
    public void loadChatByKey() {
        chat = daoSession.getChatDao().queryBuilder().where(ChatDao.Properties.chatId.eq(chatKey), new org.greenrobot.greendao.query.WhereCondition[0]).limit(1).list().get(0);
        messages = daoSession.getMessageDao().queryBuilder().where(MessageDao.Properties.ChatId.eq(chat.getId()), new org.greenrobot.greendao.query.WhereCondition[0]).orderAsc(MessageDao.Properties.CreatedAt).list();
    }

    /**
     * Both the chat and its messages are keyed by the local chatId here.
     */
    public void loadMessages() {
        chat = daoSession.getChatDao().load(chatId);
        messages = daoSession.getMessageDao().queryBuilder().where(MessageDao.Properties.ChatId.eq(chatId), new org.greenrobot.greendao.query.WhereCondition[0]).orderAsc(MessageDao.Properties.CreatedAt).list();
    }
    /**
     * Returns null when the chat or its server chat id is absent; showFooter treats that null as
     * nothing left to load.
     */
    private String getSenderName() {
        return (chat == null || chat.getChatId() == null) ? null : SessionManager.getInstance(context).getUsername(chat.getChatId());
    }

    /**
     * The list is reloaded from the database, so the message must already be stored there. The new
     * row is announced at messages.size(): with 5 messages after the reload, the newest sits at
     * index 4, which is adapter position 5.
     */
    public void onMessageInserted(Message message) {
        loadMessages();
        notifyItemInserted(messages.size());
    }

    /**
     * Removes every occurrence of the marker, leaving the image address that Glide and the image
     * viewer load.
     */
    private String stripImageTag(final String imageUrl) {
        return imageUrl.replace("::image::", "");
    }

    /**
     * One holder class serves all four layouts. message holds the message of the latest send from
     * this holder. Each response listener keeps the message that was current when it was made,
     * and messageIndex says where in messages to write it back.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.other_user_first_message_layout)
        LinearLayout OtherUserFirstMessageLayout;
        @BindView(R.id.other_user_first_message_username)
        TextView OtherUserFirstMessageUsername;
        @BindView(R.id.other_user_profile_image)
        SelectableRoundedImageView OtherUserFirstMessageProfileImage;
        @BindView(R.id.other_user_first_image_message)
        SelectableRoundedImageView OtherUserFirstImageMessage;
        @BindView(R.id.other_user_image_message)
        SelectableRoundedImageView OtherUserImageMessage;
        @BindView(R.id.other_user_first_message_thumbsup)
        ImageView OtherUserFirstThumbsUpMessage;
        @BindView(R.id.other_user_thumbs_up_message)
        ImageView OtherUserThumbsUpMessage;
        @BindView(R.id.other_user_first_text_message)
        TextView OtherUserFirstTextMessage;
        @BindView(R.id.other_user_text_message)
        TextView OtherUserTextMessage;
        @BindView(R.id.other_user_date_textview)
        TextView OtherUserDateLayout;
        @BindView(R.id.current_user_first_message_layout)
        FrameLayout CurrentUserFirstMessageLayout;
        @BindView(R.id.current_user_first_image_message)
        SelectableRoundedImageView CurrentUserFirstImageMessage;
        @BindView(R.id.current_user_image_message)
        SelectableRoundedImageView CurrentUserImageMessage;
        @BindView(R.id.current_user_first_thumbs_up_message)
        ImageView CurrentUserFirstThumbsUpMessage;
        @BindView(R.id.current_user_thumbs_up_message)
        ImageView CurrentUserThumbsUpMessage;
        @BindView(R.id.current_user_resend_button)
        ImageView resendButton;
        @BindView(R.id.current_user_first_text_message)
        TextView CurrentUserFirstTextMessage;
        @BindView(R.id.current_user_text_message)
        TextView CurrentUserTextMessage;
        @BindView(R.id.current_user_date_textview)
        TextView CurrentUserDateLayout;
        @BindView(R.id.system_message)
        RoundTextView systemMessageText;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.no_more_posts_text)
        TextView noMorePostsText;
        @BindView(R.id.tap_to_retry_layout)
        LinearLayout tapToRetryLayout;
        private Message message;

        /**
         * Binding fills the view fields and attaches the click listeners; ids missing from the
         * inflated layout leave their fields null, which is why each bind method touches only its
         * own row type's views.
         */
        public ViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick({
                R.id.current_user_resend_button, R.id.current_user_first_image_message,
                R.id.current_user_image_message, R.id.other_user_first_image_message,
                R.id.other_user_image_message, R.id.tap_to_retry_layout
        })
        @Optional
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.tap_to_retry_layout: {
                    listener.onRetry();
                    break;
                }
                case R.id.other_user_first_image_message:
                case R.id.other_user_image_message:
                case R.id.current_user_first_image_message:
                case R.id.current_user_image_message: {
                    openImageViewer();
                    break;
                }
                // The button is hidden before sending so it cannot start a second send; a failed
                // send shows it again through the error listeners.
                case R.id.current_user_resend_button: {
                    resendButton.setVisibility(View.GONE);
                    try {
                        if (chat.getType().equals("group")) {
                            resendGroupMessage();
                        } else {
                            resendDirectMessage();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        /**
         * The message is looked up by the holder's current adapter position, so the viewer opens
         * whatever message this row shows when tapped; it receives a one-item list holding the
         * stripped image address.
         */
        private void openImageViewer() {
            final Message message = messages.get(getAdapterPosition() - 1);
            final ArrayList<String> images = new ArrayList<>();
            images.add(stripImageTag(message.getText()));
            final ImageViewerDialog imageViewerDialog = new ImageViewerDialog();
            imageViewerDialog.addImages(images, false);
            imageViewerDialog.show(((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager(), "image_viewer_dialog");
        }

        /**
         * The body carries the text as "text". sent is set true before the request, so a rebind
         * won't send it again, and the response sets it true or false.
         */
        private void resendGroupMessage() throws JSONException {
            // The footer row puts adapter positions one ahead of list indexes. The message field
            // must be assigned before the listener factories run, since each copies the field when
            // it is created.
            final int messageIndex = getAdapterPosition() - 1;
            message = messages.get(messageIndex);
            message.setSent(true);
            message.update();
            messages.set(messageIndex, message);
            final JSONObject requestJson = new JSONObject();
            requestJson.put("text", message.getText());
            // The request is addressed by the chat's server id; its listeners receive messageIndex
            // so they can write the result back to the same list slot.
            ApiClient.getInstance().withContext(context).getService().sendGroupMessage(chat.getChatId(), requestJson, sendSuccessListener(messageIndex), sendErrorListener(messageIndex)).enqueue();
        }

        /**
         * Same steps as resendGroupMessage, but the body carries "message" and "receiver_id" taken
         * from chat.getUserId(), and the outcome goes to the resend listeners.
         */
        private void resendDirectMessage() throws JSONException {
            final int messageIndex = getAdapterPosition() - 1;
            message = messages.get(messageIndex);
            message.setSent(true);
            message.update();
            messages.set(messageIndex, message);
            final JSONObject requestJson = new JSONObject();
            requestJson.put("message", message.getText());
            requestJson.put("receiver_id", chat.getUserId());
            ApiClient.getInstance().withContext(context).getService().sendDirectMessage(requestJson, resendSuccessListener(messageIndex), resendErrorListener(messageIndex)).enqueue();
        }

        /**
         * Captures the message when created, so a later send from the same holder cannot redirect
         * this response. On success the server's "id" becomes the messageId and is stored, then
         * every row is refreshed. A response without "id" is logged, and the message keeps the
         * sent flag set before the request.
         */
        private Response.Listener<JSONObject> sendSuccessListener(final int messageIndex) {
            final Message message = ViewHolder.this.message;
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        message.setSent(true);
                        message.setMessageId(response.getLong("id"));
                        message.update();
                        messages.set(messageIndex, message);
                        ChatAdapter.this.notifyDataSetChanged();
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        /**
         * A 401 or 403 logs the user out and leaves the message flagged as sent. Any other
         * failure, including one with no network response, marks the message unsent, shows this
         * holder's resend button and rebinds adapter position messageIndex + 1.
         */
        private Response.ErrorListener sendErrorListener(final int messageIndex) {
            final Message message = ViewHolder.this.message;
            return new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        AppUtils.logout(context);
                    } else if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                        AppUtils.logout(context);
                    } else {
                        resendButton.setVisibility(View.VISIBLE);
                        message.setSent(false);
                        message.update();
                        messages.set(messageIndex, message);
                        ChatAdapter.this.notifyItemChanged(messageIndex + 1);
                    }
                }
            };
        }

        /**
         * Reads the nested "message" object. The chat takes its "chat_id" (0 when absent, as
         * optLong defaults) and takes "created_at" as its update time in epoch milliseconds, and
         * is marked seen. The message is marked seen, gets its text as transferId and its server
         * id, and is stored before row messageIndex + 1 is rebound. A missing "message", "id" or
         * "created_at" throws JSONException, which is logged and skips the remaining steps.
         */
        private Response.Listener<JSONObject> resendSuccessListener(final int messageIndex) {
            final Message message = ViewHolder.this.message;
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        final JSONObject messageResponse = response.getJSONObject("message");
                        chat.setChatId(messageResponse.optLong("chat_id"));
                        chat.setSeen(true);
                        chat.setUpdatedAt(new Date(messageResponse.getLong("created_at")));
                        chat.update();
                        message.setSeen(true);
                        message.setTransferId(message.getText());
                        message.setMessageId(messageResponse.getLong("id"));
                        message.update();
                        messages.set(messageIndex, message);
                        ChatAdapter.this.notifyItemChanged(messageIndex + 1);
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        /**
         * A 401 only logs out. A 403 logs out and also marks the message unsent and shows the
         * resend button, as every other failure does, and each of those cases rebinds adapter
         * position messageIndex + 1.
         */
        private Response.ErrorListener resendErrorListener(final int messageIndex) {
            final Message message = ViewHolder.this.message;
            return new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        AppUtils.logout(context);
                        return;
                    }
                    if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                        AppUtils.logout(context);
                        resendButton.setVisibility(View.VISIBLE);
                        message.setSent(false);
                        message.update();
                        messages.set(messageIndex, message);
                        ChatAdapter.this.notifyItemChanged(messageIndex + 1);
                    } else {
                        resendButton.setVisibility(View.VISIBLE);
                        message.setSent(false);
                        message.update();
                        messages.set(messageIndex, message);
                        ChatAdapter.this.notifyItemChanged(messageIndex + 1);
                    }
                }
            };
        }
    }
}
