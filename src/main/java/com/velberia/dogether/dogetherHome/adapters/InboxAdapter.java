/*
 * Lists the user's chats, queried newest-first from the local greenDAO database, followed by one
 * footer row. Tapping a chat marks it read, saves it and opens a peer or group chat dialog. A long
 * press offers to leave (active groups) or delete, asks for confirmation, and sends a Volley
 * DELETE request. On success the local rows are updated, chats are reloaded, and only then is the
 * list notified and the loader hidden. The context is cast to AppCompatActivity, BaseActivity and,
 * after a delete, MainActivity, so it must be an activity of those types.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.customLibraries.optionsDialog.OptionsDialog;
import com.velberia.dogether.customLibraries.optionsDialog.OptionsDialogListener;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.BaseActivity;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.dialogFragments.GroupChatDialogFragment;
import com.velberia.dogether.dogetherHome.dialogFragments.MessageDialogFragment;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.hive.Chat;
import com.velberia.dogether.hive.ChatDao;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.MessageDao;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Lists chats and adds one footer row after them. The footer shows a spinner, a tap-to-retry
 * prompt or a text. Until loadChats has loaded the chats, the list is empty.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {

    /**
     * In this class onChanged is called only after a deleted chat has been reloaded, not after
     * leaving a group.
     */
    public interface ChatsChangedListener {
        void onChanged();
    }

    /**
     * Set by the inject call in the constructor. It serves the synchronous writes (marking read,
     * deleting messages) and the DAO that loadChats queries.
     */
    @Inject
    DaoSession daoSession;
    /**
     * One async session is shared by every load, and loadChats installs its own result listener on
     * it each time it runs.
     */
    @Inject
    org.greenrobot.greendao.async.AsyncSession asyncSession;
    private Context context;
    /**
     * Shared by every bind: the regular span styles read chats and the semibold span styles unread
     * ones.
     */
    private CalligraphyTypefaceSpan regularSpan;
    private CalligraphyTypefaceSpan semiboldSpan;
    private RetryListener homeFragment;
    private List<Chat> chats;
    private ChatsChangedListener listener;
    /**
     * A single instance of each dialog is reused for every tap and is reconfigured with the tapped
     * chat before being shown.
     */
    private MessageDialogFragment peerDialog;
    private GroupChatDialogFragment groupDialog;
    @Inject
    com.android.volley.RequestQueue requestQueue;

    /**
     * The context must be an AppCompatActivity whose application is DogetherApplication, or the
     * cast throws. Until loadChats completes, chats is empty and getItemCount returns 1, the
     * footer alone.
     */
    public InboxAdapter(Context context) {
        this.context = context;
        ((DogetherApplication) ((android.support.v7.app.AppCompatActivity) context).getApplication()).getAppComponent().inject(this);
        regularSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), "fonts/openSansRegular.ttf"));
        semiboldSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), "fonts/openSansSemibold.ttf"));
        peerDialog = new MessageDialogFragment();
        groupDialog = new GroupChatDialogFragment();
        chats = new ArrayList<>();
    }

    public void setListener(ChatsChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Example: with 3 chats getItemCount is 4, so positions 0–2 are type 0 and position 3 is type
     * 1. With no chats, position 0 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // the last row is the footer (progress / retry / empty text)
        return (position == getItemCount() - 1) ? 1 : 0;
    }

    /**
     * One holder class serves both layouts. Fields belonging to the other layout stay null, which
     * is why footer code hides views through a null-tolerant helper.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        @BindView(R.id.inbox_profile_image)
        SelectableRoundedImageView circleImageView;

        @BindView(R.id.inbox_user_name)
        TextView userName;

        @BindView(R.id.inbox_message)
        TextView inboxMessage;

        @BindView(R.id.inbox_message_time)
        TextView inboxMessageTime;

        @Nullable
        @BindView(R.id.inbox_adapter_overlay)
        FrameLayout overlay;
        @BindView(R.id.inbox_unread_indicator)
        View unreadView;

        @Nullable
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        @Nullable
        @BindView(R.id.no_more_posts_text)
        TextView noMorePostsText;

        @Nullable
        @BindView(R.id.tap_to_retry_layout)
        LinearLayout tapToRetryLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Called only for chat rows, where the overlay exists, so none of the three views is null
         * here.
         */
        private void enableLongClicks() {
            circleImageView.setOnLongClickListener(this);
            userName.setOnLongClickListener(this);
            overlay.setOnLongClickListener(this);
        }

        /**
         * Dispatches by the clicked view's id. An overlay tap opens the chat, and a retry tap asks
         * for a reload.
         */
        @Optional
        @OnClick({R.id.inbox_adapter_overlay, R.id.tap_to_retry_layout})
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.inbox_adapter_overlay:
                    // The chat is marked read and saved before its dialog opens. The adapter is
                    // not notified here, so the row keeps its unread styling until it is next
                    // bound.
                    Chat chat = chats.get(getLayoutPosition());
                    chat.setRead(true);
                    daoSession.getChatDao().insertOrReplace(chat);
                    chats.set(getLayoutPosition(), chat);
                    // Only the type "peer" opens the message dialog; every other type opens the
                    // group dialog. An image URL, when present, takes precedence over the avatar
                    // color.
                    if(chat.getType().equals("peer")) {
                        if(chat.getImageUrl() != null ) {
                            peerDialog.setChatWithImage(chat.getId(), 0, chat.getName(), chat.getImageUrl());
                        }
                        else {
                            peerDialog.setChatWithColor(chat.getId(), 0, chat.getName(), chat.getAvatarColor());
                        }
                        // The showing check keeps a second tap from showing the same fragment
                        // again while it is visible. An IllegalStateException from show is caught
                        // and only printed, so that tap then has no visible effect.
                        try {
                            if (!isPeerDialogShowing()) {
                                peerDialog.show(((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager(), DialogTags.MESSAGE_DIALOG);
                            }
                        }
                        catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        }
                    }
                    else {
                        if(chat.getImageUrl() != null) {
                            groupDialog.setChatWithImage(chat.getId(), 0, chat.getName(), chat.getImageUrl());
                        }
                        else {
                            groupDialog.setChatWithColor(chat.getId(), 0, chat.getName(), chat.getAvatarColor());
                        }
                        try {
                            if (!isGroupDialogShowing()) {
                                groupDialog.show(((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager(), DialogTags.GROUP_CHAT_DIALOG);
                            }
                        }
                        catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                // After the retry callback, the spinner replaces the retry prompt only if a
                // network is available. Otherwise the prompt stays visible.
                case R.id.tap_to_retry_layout:
                    homeFragment.onRetry();
                    if(AppUtils.isNetworkAvailable(context)) {
                        progressBar.setVisibility(View.VISIBLE);
                        tapToRetryLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            switch(v.getId()) {
                case R.id.inbox_profile_image:
                    break;
                case R.id.inbox_user_name:
                    break;
                case R.id.inbox_adapter_overlay:
                    break;
            }

            // forwards the long click to the row's root view
            ((View) v.getParent().getParent().getParent()).performLongClick();

            // True only for a group whose status is "active". Example: a group with status
            // "opted_out" is offered "Delete" instead of "Leave group".
            final boolean leave = chats.get(getAdapterPosition()).getType().equals("group") && chats.get(getAdapterPosition()).getStatus().equals("active");

            // The dialog has exactly one option, so index 0 is the only one it offers. Any other
            // index just shows a toast with that number.
            final OptionsDialog dialog = OptionsDialog.newInstance(new String[]{leave ? "Leave group" : "Delete"});
            dialog.setListener(new OptionsDialogListener() {
                @Override
                public void onOptionSelected(int option) {
                    switch (option) {
                        case 0:
                            ConfirmDialog confirmDialog = new ConfirmDialog(context);
                            confirmDialog.setTitle((String) null);
                            confirmDialog.setCancelable(true);
                            // With leave true, this reads "Are you sure you want to leave this
                            // chat?" and the positive button says "leave".
                            confirmDialog.setMessage("Are you sure you want to " + (leave ? "leave" : "delete") +
                                    " this chat?");
                            confirmDialog.setPositiveText(leave ? "leave" : "delete");
                            confirmDialog.setNegativeText("cancel");
                            confirmDialog.setListener(new ConfirmDialogListener() {
                                @Override
                                public void onResult(boolean b) {
                                    // The loader is shown before the request, and both the success
                                    // and the error paths of leaveChat and deleteChat hide it
                                    // again.
                                    if (b) {
                                        ((BaseActivity) context).showLoader();
                                        if (leave) {
                                            leaveChat();
                                        }
                                        else {
                                            deleteChat();
                                        }
                                    }
                                }
                            });
                            confirmDialog.show();
                            break;
                        default:
                            Toast.makeText(context, option + "", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
            dialog.show(((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager(), "options_dialog");
            return true;
        }

        /**
         * Sends a DELETE request to leave the chat captured at the current position. On success it
         * marks the chat opted out locally, records "<name> left" as an unread last message,
         * reloads and rebinds. A 401 error logs the user out, and any error hides the loader.
         */
        private void leaveChat() {
            final Chat chat = chats.get(getAdapterPosition());
            com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.DELETE,
                    AppUtils.getLeaveChatUrl(chat.getServerId()), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // refresh reloads the stored row first, so the status and message changes are
                    // applied on top of current database values before update writes them back.
                    chat.refresh();
                    chat.setStatus("opted_out");
                    // The logged-in user's own record supplies the name. Example: "Ana" produces
                    // the last message "Ana left".
                    chat.setLastMessage(daoSession.getUserDao().load(AppUtils.getUserId(context)).getName() + " left");
                    chat.setRead(false);
                    chat.update();
                    loadChats(new AsyncOperationListener() {
                        @Override
                        public void onAsyncOperationCompleted(AsyncOperation operation) {
                            InboxAdapter.this.notifyDataSetChanged();
                            ((BaseActivity) context).hideLoader();
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        AppUtils.logout(context);
                    }
                    ((BaseActivity) context).hideLoader();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppUtils.getHeaders(context);
                }
            };
            request.setRetryPolicy(AppUtils.retryPolicy);
            requestQueue.add(request);
        }

        /**
         * Sends a DELETE request whose URL depends on whether the chat is a group. On success it
         * deletes the chat's messages and the chat itself, reloads, notifies the list and then the
         * listener, hides the loader and refreshes MainActivity's chat notification. The listener
         * must have been set by then.
         */
        private void deleteChat() {
            final Chat chat = chats.get(getAdapterPosition());
            com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.DELETE,
                    AppUtils.getDeleteChatUrl(chat.getServerId(),
                            chat.getType().equals("group")), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Deletes every message row with this chat id directly in the database without
                    // touching message entities already in memory, and does so before the chat row
                    // itself is removed.
                    daoSession.getMessageDao().queryBuilder().where(MessageDao.Properties.ChatId.eq(chat.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
                    chat.delete();
                    loadChats(new AsyncOperationListener() {
                        @Override
                        public void onAsyncOperationCompleted(AsyncOperation operation) {
                            InboxAdapter.this.notifyDataSetChanged();
                            listener.onChanged();
                            ((BaseActivity) context).hideLoader();
                            ((MainActivity) context).updateChatNotification();
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        AppUtils.logout(context);
                    }
                    ((BaseActivity) context).hideLoader();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppUtils.getHeaders(context);
                }
            };
            request.setRetryPolicy(AppUtils.retryPolicy);
            requestQueue.add(request);
        }

        /**
         * Skips null entries, so callers can pass any footer views without checking whether they
         * exist.
         */
        private void hideViews(ArrayList<View> views) {
            for(View view : views) {
                if(view != null && view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates a chat row, and any other type inflates the footer layout.
        View view = LayoutInflater.from(context)
                .inflate(((viewType == 0) ? R.layout.inbox_layout :
                        R.layout.progress_bar_layout), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InboxAdapter.ViewHolder holder, int position) {

        if(getItemViewType(holder.getAdapterPosition()) == 0) {

            // Long-click listeners are set again on every bind. Setting the same listener twice
            // has no added effect.
            holder.enableLongClicks();

            Chat chat = chats.get(holder.getAdapterPosition());
            // Reloads the entity from the database before display, so changes saved elsewhere,
            // such as a new last message, appear on rebind.
            chat.refresh();
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String message;

            // "::like" is checked before "::image::". A like shows a thumb icon with the marker
            // removed, and an image shows an image icon with only the text before the first
            // marker, for example "hi::image::x" becomes "hi". Light icons mark read chats and
            // dark icons mark unread ones.
            if(chat.getLastMessage().contains("::like")) {
                holder.inboxMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(
                        (chat.getRead())? R.drawable.message_thumb_light : R.drawable.message_thumb_dark), null);
                message = chat.getLastMessage().replace("::like", "");
            }
            else if(chat.getLastMessage().contains("::image::")) {
                holder.inboxMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(
                        (chat.getRead())? R.drawable.message_image_light : R.drawable.message_image_dark), null);
                message = chat.getLastMessage().split("::image::")[0];
            }
            else {
                message = chat.getLastMessage();
                holder.inboxMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            holder.userName.setText(chat.getName());

            builder.append(message);
            // The typeface span covers the whole message. If setSpan throws, the message is shown
            // as plain text without the typeface.
            try {
                builder.setSpan(chat.getRead() ? regularSpan : semiboldSpan, 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.inboxMessage.setText(builder);
            } catch (IndexOutOfBoundsException ex) {
                holder.inboxMessage.setText(message);
            }

            holder.inboxMessage.setTextColor(context.getResources().getColor(
                    chat.getRead() ? R.color.grayLighter : R.color.grayDark));
            // The time label comes from updatedAt, which is also the sort key, so the newest row
            // shows the smallest age.
            holder.inboxMessageTime.setText(formatTimeAgo(chat.getUpdatedAt().getTime()));
            holder.inboxMessageTime.setTextColor(context.getResources().getColor(
                    chat.getRead() ? R.color.grayLighter : R.color.grayDark));
            holder.circleImageView.setBackground(context.getResources().getDrawable(UserParser.getAvatarBackground(chat.getAvatarColor())));
            // The dot appears only on unread chats, together with the semibold text and darker
            // colors chosen above.
            holder.unreadView.setVisibility(chat.getRead() ? View.GONE : View.VISIBLE);
            Glide.with(context).load(chat.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .into(holder.circleImageView);
        }
        else {
            // The first matching case wins. No chats shows the no-chats text even when offline,
            // the spinner appears only if chats exist, a user id is set and a network is
            // available, and otherwise the retry prompt shows.
            String userid =  getLoggedInUserId();

            if(chats.size() == 0) {
                holder.noMorePostsText.setText(getNoChatsMessage());
                holder.noMorePostsText.setTextColor(context.getResources().getColor(R.color.grayLighter));
                holder.noMorePostsText.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<>(
                        Arrays.asList(holder.tapToRetryLayout, holder.progressBar)));
            }
            else if(userid == null) {
                holder.noMorePostsText.setText(getEmptyMessage());
                holder.noMorePostsText.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<>(
                        Arrays.asList(holder.tapToRetryLayout, holder.progressBar)));
            }
            else if(AppUtils.isNetworkAvailable(context)) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<>(
                        Arrays.asList(holder.tapToRetryLayout, holder.noMorePostsText)));
            }
            else {
                holder.tapToRetryLayout.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<>(
                        Arrays.asList(holder.noMorePostsText, holder.progressBar)));
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so the count is never below 1.
        return chats.size() + 1;
    }

    /**
     * The lambda replaces chats with the operation's result and only then runs callback. This
     * method does not notify the list, so callers must. chats stays empty until the first load has
     * completed.
     */
    public void loadChats(AsyncOperationListener callback) {
        // Each call replaces the listener on the shared async session before queueing the query.
        // The unchecked cast relies on queryList returning a list of Chat.
        asyncSession.setListenerMainThread((operation) -> {
            chats = (List<Chat>) operation.getResult();
            callback.onAsyncOperationCompleted(operation);
        });
        // Sorting by updatedAt descending puts the most recently updated chat at position 0.
        asyncSession.queryList(daoSession.getChatDao().queryBuilder()
                .orderDesc(ChatDao.Properties.updatedAt).build());
    }

    /**
     * Used when chats exist but no user id is stored, so the footer text is shown but blank.
     */
    private String getEmptyMessage() {
        return "";
    }

    private String getNoChatsMessage() {
        return "You have no chats right now";
    }

    /**
     * Returns true only when a fragment with this tag exists and is visible. One that is added but
     * not visible counts as not showing.
     */
    private boolean isPeerDialogShowing() {
        MessageDialogFragment dialog = ((MessageDialogFragment) ((android.support.v7.app.AppCompatActivity) context)
                .getSupportFragmentManager().findFragmentByTag(DialogTags.MESSAGE_DIALOG));
        if(dialog != null && dialog.isVisible()) {
            return true;
        }
        return false;
    }

    private boolean isGroupDialogShowing() {
        GroupChatDialogFragment dialog = ((GroupChatDialogFragment) ((android.support.v7.app.AppCompatActivity) context)
                .getSupportFragmentManager().findFragmentByTag(DialogTags.GROUP_CHAT_DIALOG));
        if(dialog != null && dialog.isVisible()) {
            return true;
        }
        return false;
    }

    private String getLoggedInUserId() {
        return SessionManager.getInstance(context).getUserId();
    }

    /**
     * Each unit is derived from the previous one by integer division, so values truncate. Example:
     * 90 minutes ago gives 5400 seconds, 90 minutes and 1 hour, so the label is "1h". Ten days
     * gives 1 week, so "1w". A future timestamp gives a negative seconds value, which is below 60,
     * so it shows "Just Now".
     */
    private String formatTimeAgo(long timestamp) {

        long secondsDelta = (System.currentTimeMillis() - timestamp)/1000,
                minutesDelta = (secondsDelta / 60),
                hoursDelta = (minutesDelta / 60),
                daysDelta = (hoursDelta / 24),
                weeksDelta = (daysDelta / 7);

        if(secondsDelta < 60) {
            return "Just Now";
        }
        else if(minutesDelta < 60) {
            return minutesDelta + "m";
        }
        else if(hoursDelta < 24) {
            return hoursDelta + "h";
        }
        else if(daysDelta < 7) {
            return daysDelta + "d";
        }
        else {
            return weeksDelta + "w";
        }
    }
}
