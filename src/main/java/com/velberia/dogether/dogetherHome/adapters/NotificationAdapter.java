/*
 * Feeds a RecyclerView with notifications read asynchronously from the local greenDAO store. Up to
 * two summary bars, for join requests and invitations, can sit at the top; they come from JSON
 * summaries given to the constructor. A footer row is added when the list is long enough. Nothing
 * is shown until loadNotifications completes. getItemCount and getItemViewType lay out positions,
 * bindViewHolder dispatches by type, and notification rows subtract the number of bars before
 * indexing the list. The inner ViewHolder handles taps: it opens profiles or post dialogs, marks
 * notifications read, answers follow requests over Volley, and asks MainActivity's notification
 * fragment to refresh.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.listeners.DismissListener;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.interfaces.OnPostUpdatedListener;
import com.velberia.dogether.dogetherHome.dialogFragments.DedicatedPostDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.InvitedNotificationsDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.RequestedNotificationsDialog;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.Notification2;
import com.velberia.dogether.hive.NotificationDao;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * This is the adapter class for notification recycler view.
 */


public class NotificationAdapter extends RecyclerView.Adapter {

    /**
     * Stays null until loadNotifications completes; getItemCount() returns 0 until then.
     */
    private List<Notification2> notifications;
    /**
     * Loaded once in the constructor from the app's assets and applied by bindNotificationRow to
     * the tagged names inside notification messages.
     */
    private Typeface semiboldTypeface;
    /**
     * A zero count removes that bar entirely: getItemCount leaves no slot for it and
     * getItemViewType never returns its type.
     */
    private int joinRequestCount;
    private int invitationCount;
    /**
     * Receives onRetry when the footer's tap-to-retry layout is clicked.
     */
    private RetryListener feedCallback;
    private String joinRequestImageUrl;
    private String invitationImageUrl;
    /**
     * Replaced with the parent's context each time a holder is built. Click handlers cast it to
     * AppCompatActivity and MainActivity, so it must be that activity.
     */
    private Context context;

    /**
     * These three fields are filled by the inject call in the constructor and are null before it.
     */
    @Inject
    DaoSession daoSession;

    @Inject
    RequestQueue requestQueue;

    @Inject
    AsyncSession asyncSession;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    /**
     * Order matters: the summaries are parsed first, then dependencies are injected, and only
     * afterwards can daoSession be used. ctx must be an AppCompatActivity whose application is
     * DogetherApplication, or the casts throw ClassCastException.
     */
    public NotificationAdapter(Context ctx, JSONObject joinRequestSummary, JSONObject invitationSummary, RetryListener fragment) {
        this.context = ctx;
        this.feedCallback = fragment;
        readJoinRequestSummary(joinRequestSummary);
        readInvitationSummary(invitationSummary);
        ((DogetherApplication) ((AppCompatActivity) ctx).getApplication()).getAppComponent().inject(this);
        semiboldTypeface = TypefaceUtils.load(ctx.getAssets(), "fonts/openSansSemibold.ttf");
        // Clearing the session's identity cache makes later loads read entities fresh from the
        // database instead of returning previously cached objects.
        daoSession.clear();
    }

    /**
     * A null or malformed summary leaves count 0 and no image, so the join-requests row is not
     * counted in getItemCount() and never shown.
     */
    private void readJoinRequestSummary(JSONObject summary) {
        // Count and image are reset together on any failure. For example, {"count":3} with no
        // "image" key gets 3 from getInt, then getString throws, and the catch sets the count back
        // to 0, so the bar is hidden.
        try {
            if (summary == null) {
                joinRequestCount = 0;
                joinRequestImageUrl = null;
            } else {
                joinRequestCount = summary.getInt("count");
                joinRequestImageUrl = summary.getString("image");
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            joinRequestCount = 0;
            joinRequestImageUrl = null;
        }
    }

    /**
     * Follows the same rules as readJoinRequestSummary: a null summary or a missing or invalid
     * field leaves count 0 and image null.
     */
    private void readInvitationSummary(JSONObject summary) {
        try {
            if (summary == null) {
                invitationCount = 0;
                invitationImageUrl = null;
            } else {
                invitationCount = summary.getInt("count");
                invitationImageUrl = summary.getString("image");
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            invitationCount = 0;
            invitationImageUrl = null;
        }
    }

    @Override
    public int getItemCount() {
        // Stays 0 while notifications is null, so the RecyclerView shows nothing before the first
        // load finishes.
        int size = 0;
        if (notifications != null) {
            // A list of 20 or more gets one extra slot for the footer; shorter lists get no
            // footer. Example: 25 notifications and both bars give 26 + 2 = 28 items.
            size = notifications.size() >= 20 ? notifications.size() + 1 : notifications.size();
            // One slot is added per nonzero summary count, matching the offsets that
            // bindNotificationRow subtracts.
            if (joinRequestCount != 0 && invitationCount != 0) {
                size = size + 2;
            } else if (joinRequestCount != 0 || invitationCount != 0) {
                size = size + 1;
            }
        }
        return size;
    }

    // 0: join requests bar, 1: invitations bar, 2: notification row, 3: loading footer
    @Override
    public int getItemViewType(int position) {
        // With both bars present, position 0 is the join-requests bar and position 1 the
        // invitations bar; with only one, that bar takes position 0.
        if (joinRequestCount != 0 && invitationCount != 0 && (position == 0 || position == 1)) return position;
        if (joinRequestCount != 0 && invitationCount == 0 && position == 0) return 0;
        if (invitationCount != 0 && joinRequestCount == 0 && position == 0) return 1;
        // The footer is the last slot only when the footer exists. Example: 25 notifications with
        // two bars give 28 items, so position 27 is type 3. With under 20 notifications, the
        // comparison is against getItemCount() itself, which no valid position reaches.
        // notifications must already be loaded here, which holds whenever the count is nonzero.
        if (position == (notifications.size() >= 20 ? getItemCount() - 1 : getItemCount())) return 3;
        return 2;
    }

    /**
     * Each type inflates its own layout, and the single ViewHolder class binds whichever views
     * that layout contains; getItemViewType only produces types 0 to 3.
     */
    public ViewHolder buildViewHolder(ViewGroup parent, int type) {
        context = parent.getContext();
        View itemView = null;
        switch (type) {
            case 0:
                itemView = LayoutInflater
                        .from(context)
                        .inflate(R.layout.join_requests_notification_bar, parent, false);
                break;
            case 1:
                itemView = LayoutInflater
                        .from(context)
                        .inflate(R.layout.invitation_notification_bar, parent, false);
                break;
            case 2:
                itemView = LayoutInflater
                        .from(context)
                        .inflate(R.layout.simple_text_notification, parent, false);
                break;
            case 3:
                itemView = LayoutInflater
                        .from(context)
                        .inflate(R.layout.progress_bar_layout, parent, false);
                break;
        }
        return new ViewHolder(itemView);
    }

    public void bindViewHolder(final ViewHolder holder, int position) {
        // The type is recomputed from the holder's current adapter position rather than the
        // position argument, and each branch matches exactly one of the four layouts built in
        // buildViewHolder.
        if (getItemViewType(holder.getAdapterPosition()) == 3) {
            bindLoadingFooter(holder);
        } else if (getItemViewType(holder.getAdapterPosition()) == 0) {
            bindJoinRequestsBar(holder);
        } else if (getItemViewType(holder.getAdapterPosition()) == 1) {
            bindInvitationsBar(holder);
        } else if (getItemViewType(holder.getAdapterPosition()) == 2) {
            bindNotificationRow(holder);
        }
    }

    private void bindLoadingFooter(ViewHolder holder) {
        // The footer shows exactly one of three states: an empty message when no user id is stored
        // or the list is empty, a retry layout when offline, and otherwise a progress bar; the
        // other two views are hidden each time.
        if (getUserId() == null || notifications.size() == 0) {
            holder.noMorePostsText.setText(getEmptyMessage());
            holder.noMorePostsText.setVisibility(View.VISIBLE);
            holder.hideViews(new ArrayList<>(Arrays.asList(holder.tapToRetryLayout, holder.progressBar)));
        } else if (!AppUtils.isNetworkAvailable(context)) {
            holder.tapToRetryLayout.setVisibility(View.VISIBLE);
            holder.hideViews(new ArrayList<>(Arrays.asList(holder.noMorePostsText, holder.progressBar)));
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.hideViews(new ArrayList<>(Arrays.asList(holder.tapToRetryLayout, holder.noMorePostsText)));
        }
    }

    private void bindNotificationRow(final ViewHolder holder) {
        // The adapter position includes the bars, so it is shifted back by the number of bars to
        // index the list. Example: with both bars, position 2 is notifications.get(0).
        int position = holder.getAdapterPosition();
        if (joinRequestCount != 0 && invitationCount != 0) position = position - 2;
        else if (joinRequestCount != 0 || invitationCount != 0) position = position - 1;

        // The holder also stores the notification and its index, so click handlers and the decline
        // path can use them after binding.
        Notification2 notification = notifications.get(position);
        holder.bindNotification(position);
        // These two types show the message unchanged, with no typeface spans and no accept or
        // decline buttons.
        if (notification.getNotifType().equals("todo_completed") || notification.getNotifType().equals("upcoming_todo")) {
            holder.requestLayout.setVisibility(View.GONE);
            holder.notificationMessage.setText(notification.getMessage());
        } else {
            // Names are wrapped in tags; they get the semibold typeface once the tags are stripped
            String childNames = notification.getMessage().replaceAll("\\<.*?\\>", "/");
            // Span offsets are computed against this tag-free text. Example: "Hi <b>A</b> liked"
            // becomes "Hi A liked", while childNames becomes "Hi /A/ liked".
            SpannableString spannableString = new SpannableString(notification.getMessage().replaceAll("\\<.*?\\>", ""));
            // Splitting on "/" yields the text before the first name, the tagged pieces, and the
            // text after the last name. The first and last pieces are dropped as surrounding text;
            // a message with no tag splits into one piece, so the second removal is skipped.
            List<String> extractedNames = Arrays.asList(childNames.split("\\/"));
            ArrayList<String> names = new ArrayList<>(extractedNames);
            // Names start after the three-character "Hi " only when the first piece is exactly "Hi
            // "; otherwise offsets start at 0. In the example, the pieces are "Hi ", "A" and "
            // liked", which leaves names = [A] and a span from 3 to 4.
            int startIndex = names.get(0).equals("Hi ") ? 3 : 0;
            names.remove(0);
            if (!names.isEmpty())
                names.remove(names.size() - 1);
            int nameLength = 1;

            // Exactly three inner pieces with " and " in the middle mean two names. nameLength
            // becomes 3 as a flag, and the connector is removed so that both remaining pieces get
            // styled and spaced by the five characters it occupied.
            if (names.size() == 3 && names.get(1).equals(" and ")) {
                nameLength = names.size();
                names.remove(1);
            }
            for (int i = 0; i < names.size(); i++) {
                String name = names.get(i);
                int endIndex = startIndex + name.length();
                // Empty pieces would give a zero-length range, so they get no span. Otherwise tagged
                // and untagged pieces alternate, and only the tagged ones are styled.
                if (startIndex < endIndex && (nameLength == 3 || i % 2 == 0)) {
                    CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(semiboldTypeface);
                    spannableString.setSpan(typefaceSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Two names joined by " and " are five characters apart. Example: "Hi A and B" puts
                // A at 3–4, then startIndex becomes 3 + 1 + 5 = 9, which puts B at 9–10. Otherwise
                // each piece moves startIndex by its own length.
                if (nameLength == 3) startIndex += name.length() + 5;
                else startIndex += name.length();
            }
            holder.notificationMessage.setMovementMethod(LinkMovementMethod.getInstance());
            holder.notificationMessage.setText(spannableString, TextView.BufferType.SPANNABLE);
            holder.requestLayout.setVisibility(View.GONE);
            // Follow notifications load the sender so that accept and decline have a user to act
            // on. Only follow_req shows the accept and decline buttons.
            if (notification.getNotifType().equals("follow_started") || notification.getNotifType().equals("follow_accept")) {
                holder.requestLayout.setVisibility(View.GONE);
                holder.loadSenderState();
            } else if (notification.getNotifType().equals("follow_req")) {
                holder.requestLayout.setVisibility(View.VISIBLE);
                holder.loadSenderState();
            }
        }

        // Taps on the message and time texts are passed to the parent view's click handling, so
        // tapping the text acts like tapping the view that holds it.
        holder.notificationMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((View) view.getParent()).performClick();
            }
        });

        // The time shown is derived from the notification's updatedAt in milliseconds, formatted
        // by UserParser.
        String time = UserParser.formatTime(notification.getUpdatedAt().getTime());
        holder.notificationTime.setText(time);
        holder.notificationTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((View) view.getParent()).performClick();
            }
        });
        // The sender's picture is used only when both the sender id and the sender entity are
        // present; otherwise the default profile drawable is shown.
        if (notification.getSenderId() != null && notification.getSender() != null) {
            Glide.with(context).load(notification.getSender().getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(holder.profileImage);
        } else {
            Glide.with(context).load(Integer.valueOf(R.drawable.default_profile_image)).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(holder.profileImage);
        }
        // The background color reflects the read flag, so a row changes color once it is rebound
        // after being marked read.
        if (notification.getRead()) {
            int color = context.getResources().getColor(R.color.readNotification);
            holder.simpleTextNotificationLayout.setBackgroundColor(color);
        } else {
            int color = context.getResources().getColor(R.color.unreadNotification);
            holder.simpleTextNotificationLayout.setBackgroundColor(color);
        }
    }

    private void bindInvitationsBar(final ViewHolder holder) {
        if (invitationImageUrl != null) {
            Glide.with(context).load(invitationImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(holder.invitationsImageView);
        } else {
            Glide.with(context).load(Integer.valueOf(R.drawable.default_profile_image)).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(holder.invitationsImageView);
        }
        // Counts above 99 are capped in the label. Example: 150 shows "+ 99" and 7 shows "7"; a
        // zero count hides the bar instead.
        if (invitationCount != 0)
            holder.invitationsCount.setText(invitationCount > 99 ? "+ 99" : invitationCount + "");
        else holder.invitationsNotificationBar.setVisibility(View.GONE);
    }

    private void bindJoinRequestsBar(final ViewHolder holder) {
        if (joinRequestImageUrl != null) {
            Glide.with(context).load(joinRequestImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(holder.joinRequestsImageView);
        } else {
            Glide.with(context).load(Integer.valueOf(R.drawable.default_profile_image)).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(holder.joinRequestsImageView);
        }
        // Uses the same cap as the invitations bar: above 99 shows "+ 99", and zero hides the bar.
        if (joinRequestCount != 0)
            holder.joinRequestsCount.setText(joinRequestCount > 99 ? "+ 99" : joinRequestCount + "");
        else holder.joinRequestsNotificationBar.setVisibility(View.GONE);
    }


    /**
     * One holder class serves all four layouts, so each instance has only the views of the layout
     * it was inflated from. It acts as the DismissListener for the request and invitation
     * dialogs.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements DismissListener {

        /**
         * notification is set only on notification rows, by bindNotification. sender is set by
         * loadSenderState, or later by the fetch callback when the user had to be downloaded.
         */
        public com.velberia.dogether.hive.Notification2 notification;
        public com.velberia.dogether.hive.User sender;

        @BindView(R.id.simple_text_notification_profile_picture)
        @Nullable
        SelectableRoundedImageView profileImage;

        @BindView(R.id.simple_text_notification_message)
        @Nullable
        TextView notificationMessage;

        @BindView(R.id.simple_text_notification_updated_time)
        @Nullable
        TextView notificationTime;

        @BindView(R.id.simple_text_notification_layout)
        @Nullable
        RelativeLayout simpleTextNotificationLayout;

        @BindView(R.id.simple_text_notification_request_layout)
        @Nullable
        LinearLayout requestLayout;

        @BindView(R.id.progress_bar_layout)
        @Nullable
        RelativeLayout noMoreNotificationLayout;

        @BindView(R.id.progress_bar)
        @Nullable
        ProgressBar progressBar;

        @BindView(R.id.no_more_posts_text)
        @Nullable
        TextView noMorePostsText;

        @BindView(R.id.tap_to_retry_layout)
        @Nullable
        LinearLayout tapToRetryLayout;

        @BindView(R.id.join_request_notification_profile_picture)
        @Nullable
        SelectableRoundedImageView joinRequestsImageView;

        @BindView(R.id.join_requests_count)
        @Nullable
        TextView joinRequestsCount;

        @BindView(R.id.join_requests_notification_layout)
        @Nullable
        RelativeLayout joinRequestsNotificationBar;

        @BindView(R.id.invitation_notification_profile_picture)
        @Nullable
        SelectableRoundedImageView invitationsImageView;

        @BindView(R.id.invitaions_count)
        @Nullable
        TextView invitationsCount;

        @BindView(R.id.invitation_notification_layout)
        @Nullable
        RelativeLayout invitationsNotificationBar;

        /**
         * The index into notifications after removing the bar offset, not the adapter position;
         * the decline path removes the list entry at this index.
         */
        int position;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife finds the binding class for this holder. Because every field is
            // @Nullable and every handler is @Optional, ids missing from the inflated layout are
            // skipped.
            ButterKnife.bind(this, itemView);
        }

        void bindNotification(int pos) {
            this.notification = notifications.get(pos);
            this.position = pos;
        }

        @OnClick({R.id.tap_to_retry_layout, R.id.simple_text_notification_accept_button,
                R.id.simple_text_notification_decline_button, R.id.simple_text_notification_layout})
        @Optional
        public void onClick(View view) {
            // The shared handler tells the retry layout, the notification row and the two request
            // buttons apart by the clicked view's id.
            switch (view.getId()) {
                case R.id.tap_to_retry_layout:
                    // The retry callback is always invoked. The spinner replaces the retry layout
                    // only when the network is available; otherwise the retry layout stays
                    // visible.
                    feedCallback.onRetry();
                    if (AppUtils.isNetworkAvailable(context)) {
                        progressBar.setVisibility(View.VISIBLE);
                        hideViews(new ArrayList<>(Arrays.asList(tapToRetryLayout, noMorePostsText)));
                    }
                    break;
                case R.id.simple_text_notification_layout:
                    // Follow notifications open the profile whose id is the notification's
                    // reference id. Other types open a post dialog, except "welcome", which opens
                    // nothing.
                    if (isFollowNotification()) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra(IntentExtras.PROFILE_ID, notification.getReferenceId());
                        context.startActivity(intent);
                    } else {
                        // A comment_mention with a comment id opens the post focused on that
                        // comment. Any other type opens the post itself, scrolled to the latest
                        // content only for "comment".
                        if (!notification.getNotifType().equals("welcome")) {
                            if (notification.getNotifType().equals("comment_mention") && notification.getCommentId() != null) {
                                showRelatedPostDialog(notification);
                            } else {
                                showDedicatedPostDialog(notification, notification.getNotifType().equals("comment"));
                            }
                        }
                    }
                    // Whatever was opened, an unread notification is then marked read through
                    // MainActivity's notification fragment, with false as the flag, unlike the
                    // accept path.
                    if (!notification.getRead()) {
                        ((MainActivity) context).notificationFragment.markNotificationRead(context, false, notification.getId().intValue());
                    }
                    break;
                case R.id.simple_text_notification_accept_button:
                    respondToRequest(true);
                    break;
                case R.id.simple_text_notification_decline_button:
                    respondToRequest(false);
                    break;
            }
        }

        @OnClick(R.id.join_requests_notification_layout)
        @Optional
        public void openJoinRequestsNotificationDialog() {
            // The holder is passed as the dialog's presenter so that its onDialogDismissed runs
            // when the dialog closes.
            RequestedNotificationsDialog dialog = new RequestedNotificationsDialog();
            dialog.setNotificationPresenter(this);
            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.REQUESTED_NOTIFICATIONS_DIALOG_TAG);
        }

        @OnClick(R.id.invitation_notification_layout)
        @Optional
        public void openInvitationsNotificationDialog() {
            InvitedNotificationsDialog dialog = new InvitedNotificationsDialog();
            dialog.setNotificationPresenter(this);
            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.INVITED_NOTIFICATIONS_DIALOG_TAG);
        }

        /**
         * After either summary dialog closes, the notification list is refreshed, and both feed
         * broadcasts are sent so that the home and nearby feeds reload.
         */
        @Override
        public void onDialogDismissed() {
            ((MainActivity) context).notificationFragment.onRefresh();
            context.sendBroadcast(new Intent("update_home_feeds"));
            context.sendBroadcast(new Intent("update_nearby_feeds"));
        }

        void loadSenderState() {
            // For follow notifications the reference id is a user id. If that user is not stored
            // yet, it is fetched, and sender stays null until the fetch completes.
            sender = daoSession.getUserDao().load(notification.getReferenceId());
            if (sender == null) {
                fetchSender();
            } else {
                // For follow_accept, the stored user is marked as followed and written back to the
                // database with update().
                if (notification.getNotifType().equals("follow_accept")) {
                    sender.setFollowing(true);
                    sender.update();
                }
            }
        }

        private void fetchSender() {
            // Method 0 is Volley's GET. The URL targets the notification's reference id, the same
            // id loadSenderState failed to find locally.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(0,
                    AppUtils.getUserUrl(notification.getReferenceId(), false, context), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A user already stored under the returned id is reused; otherwise
                                // the parsed user is inserted. A parse failure is caught and
                                // leaves sender null.
                                JSONObject userJson = response.getJSONObject("user");
                                User user = daoSession.getUserDao().load(userJson.getLong("id"));
                                if (user == null) {
                                    user = UserParser.parseUser(userJson);
                                    daoSession.getUserDao().insert(user);
                                }
                                sender = user;
                            } catch (JSONException | NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only when error.networkResponse.statusCode equals 401 does this call AppUtils.logout; any other
                    // error is ignored.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        AppUtils.logout(context);
                    }
                }
            }) {
                // Headers are built fresh from AppUtils for each send, not captured when the
                // request is created.
                @Override
                public Map<String, String> getHeaders() {
                    return AppUtils.getHeaders(context);
                }
            };
            jsObjRequest.setRetryPolicy(AppUtils.retryPolicy);
            requestQueue.add(jsObjRequest);
        }

        /**
         * Method 2 is Volley's PUT, with body {"accepted": status}. If sender is still null,
         * sender.getId() throws NullPointerException, the catch below swallows it, and no request
         * is queued.
         */
        private void respondToRequest(final boolean status) {
            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("accepted", status);
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(2,
                        AppUtils.getFollowRequestUrl(sender.getId()),
                        requestJson, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Acceptance adds one to the sender's following count in memory. Either
                        // outcome marks the notification read and saves it with update().
                        if (status) sender.setFollowingCount(sender.getFollowingCount() + 1);
                        notification.setRead(true);
                        notification.update();
                        // Accepting keeps the row and has the fragment mark it read with true.
                        // Declining removes the row: the list uses the stored index while
                        // notifyItemRemoved uses the adapter position, because the two differ by
                        // the bar offset.
                        if (status) {
                            ((MainActivity) context).notificationFragment.markNotificationRead(context, true, notification.getId().intValue());
                        } else {
                            notifications.remove(position);
                            NotificationAdapter.this.notifyItemRemoved(ViewHolder.this.getAdapterPosition());
                            ((MainActivity) context).notificationFragment.onRefresh();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            AppUtils.logout(context);
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        return AppUtils.getHeaders(context);
                    }
                };
                jsObjRequest.setRetryPolicy(AppUtils.retryPolicy);
                requestQueue.add(jsObjRequest);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        private boolean isFollowNotification() {
            return (notification.getNotifType().equals("follow_started") || notification.getNotifType().equals("follow_accept") || notification.getNotifType().equals("follow_req"));
        }

        /**
         * Null entries are skipped because a holder only has the views of its own layout; views
         * that are already GONE are left untouched.
         */
        private void hideViews(ArrayList<View> views) {
            for (View view : views) {
                if (view != null && view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showDedicatedPostDialog(Notification2 notification, boolean needToScroll) {
        // The dialog loads the post named by the notification's reference id. When that post
        // changes, the list is redrawn, notifications are refreshed through MainActivity, and both
        // feeds are told to update.
        DedicatedPostDialog dedicatedPostDialog = new DedicatedPostDialog();
        dedicatedPostDialog.init(notification.getReferenceId(), context);
        dedicatedPostDialog.setScrollToLatest(needToScroll);
        dedicatedPostDialog.setPostUpdateListener(new OnPostUpdatedListener() {
            @Override
            public void onPostUpdated(Post post) {
                notifyDataSetChanged();
                ((MainActivity) context).refreshNotifications();
                context.sendBroadcast(new Intent("update_home_feeds"));
                context.sendBroadcast(new Intent("update_nearby_feeds"));
            }
        });
        dedicatedPostDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.DEDICATED_POST_DIALOG_TAG);
    }

    private void showRelatedPostDialog(Notification2 notification) {
        // Same flow as showDedicatedPostDialog, but the dialog is initialised with the comment id
        // as well and always scrolls to the latest content.
        DedicatedPostDialog dedicatedPostDialog = new DedicatedPostDialog();
        dedicatedPostDialog.initWithCommentId(notification.getReferenceId(), notification.getCommentId(), context);
        dedicatedPostDialog.setScrollToLatest(true);
        dedicatedPostDialog.setPostUpdateListener(new OnPostUpdatedListener() {
            @Override
            public void onPostUpdated(Post post) {
                notifyDataSetChanged();
                ((MainActivity) context).refreshNotifications();
                context.sendBroadcast(new Intent("update_home_feeds"));
                context.sendBroadcast(new Intent("update_nearby_feeds"));
            }
        });
        dedicatedPostDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.DEDICATED_POST_DIALOG_TAG);
    }

    /**
     * This loads all database stored notification data in async manner.
     */

    public void loadNotifications(final AsyncOperationListener listener) {
        // Clearing the identity cache first makes the query return fresh entities rather than
        // objects cached from an earlier load.
        daoSession.clear();
        // The listener is set before the query is queued so that completion is delivered on the
        // main thread. notifications is assigned before the caller's listener runs, so the caller
        // can call refresh. A null result becomes an empty list.
        asyncSession.setListenerMainThread(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                notifications = (List<Notification2>) operation.getResult();
                if (notifications == null) notifications = new ArrayList<>();
                listener.onAsyncOperationCompleted(operation);
            }
        });
        // join_req and tag notifications are excluded, and the list is sorted newest first by
        // updatedAt; getLatestTimestamp relies on that order.
        asyncSession.queryList(daoSession.getNotificationDao()
                .queryBuilder().where(NotificationDao.Properties.notifType.notEq("join_req"), NotificationDao.Properties.notifType.notEq("tag"))
                .orderDesc(NotificationDao.Properties.updatedAt).build());
    }

    /**
     * Redraws every row from the loaded notifications.
     */

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * This returns how many notifications are loaded.
     */

    public int getNotificationCount() {
        return notifications != null ? notifications.size() : 0;
    }

    /**
     * This returns the first loaded notification's timestamp.
     */

    public String getLatestTimestamp() {
        // Because of the descending order in loadNotifications, index 0 is the newest
        // notification; its time is returned as a millisecond string, or "" when nothing is
        // loaded.
        return notifications != null && notifications.size() != 0 ?
                notifications.get(0).getUpdatedAt().getTime() + "" : "";
    }

    private String getEmptyMessage() {
        return "No notifications to show";
    }

    /**
     * A null result from the session manager makes the footer show the empty message instead of
     * the spinner or retry layout.
     */
    private String getUserId() {
        return SessionManager.getInstance(context).getUserId();
    }
}
