/*
 * Lists notifications read from the local DaoSession store, adding a footer row once at least 20
 * are shown. loadNotifications fills the list with notifications whose notifType equals the userId
 * given to the constructor, newest first; until it runs, the adapter reports no rows. A
 * notification row shows its message with tagged parts in a semibold font, how long ago it was
 * updated and the sender's picture. Tapping a row opens the post in a DedicatedPostDialog whose
 * update callback rebinds this list and refreshes the feed. The footer shows a spinner, a retry
 * prompt or an empty message, depending on the stored notification token and the network.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.helpers.TimeUtils;
import com.velberia.dogether.dogetherHome.interfaces.NotificationListener;
import com.velberia.dogether.dogetherHome.interfaces.OnPostUpdatedListener;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.dialogFragments.DedicatedPostDialog;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.Notification2;
import com.velberia.dogether.hive.NotificationDao;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class RequestedInvitedNotificationAdapter extends RecyclerView.Adapter<RequestedInvitedNotificationAdapter.ViewHolder>
{
    private Context context;
    /**
     * Null until loadNotifications runs; getItemCount reports no rows while it is null.
     */
    private List<Notification2> notifications;
    private NotificationListener feedRefresher;
    /**
     * Used as the value the notifType column must equal in loadNotifications.
     */
    private String userId;
    private RetryListener homeHandler;

    /**
     * Filled by the injection in the constructor, which clears it straight afterwards.
     */
    @Inject
    DaoSession daoSession;

    /**
     * Loaded once in the constructor and shared by every span that marks a tagged part of a
     * message.
     */
    private Typeface semiboldTypeface;

    private Activity activity;
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Both row layouts use this holder; any of these views missing from the inflated layout is
         * left null.
         */
        @BindView(R.id.simple_text_notification_profile_picture)
        SelectableRoundedImageView profileImage;
        @BindView(R.id.simple_text_notification_message)
        TextView notificationMessage;
        @BindView(R.id.simple_text_notification_updated_time)
        TextView notificationTime;
        @BindView(R.id.simple_text_notification_layout)
        RelativeLayout simpleTextNotificationLayout;
        @BindView(R.id.progress_bar_layout)
        RelativeLayout noMoreNotificationLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.no_more_posts_text)
        TextView noMorePostsText;
        @BindView(R.id.tap_to_retry_layout)
        LinearLayout tapToRetryLayout;

        /**
         * Set by bindItem and read when the row body is tapped.
         */
        public Notification2 notification;

        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindItem(int position)
        {
            notification = notifications.get(position);
        }

        @Optional
        @OnClick({R.id.simple_text_notification_layout, R.id.tap_to_retry_layout})
        public void onClick(final View view)
        {
            switch (view.getId())
            {
                case R.id.simple_text_notification_layout:
                    openDedicatedPost(notification);
                    break;
                case R.id.tap_to_retry_layout:
                    // The retry listener is told every time. The spinner replaces the retry prompt
                    // and empty text only when a network is available; otherwise the prompt stays.
                    homeHandler.onRetry();
                    if(AppUtils.isNetworkAvailable(context))
                    {
                        progressBar.setVisibility(View.VISIBLE);
                        hideViews(new ArrayList<>(Arrays.asList(tapToRetryLayout, noMorePostsText)));
                    }
                    break;
            }
        }


        /**
         * Null entries are skipped, so footer views absent from a layout can be passed without a
         * check.
         */
        private void hideViews(ArrayList<View> viewsToHide)
        {
            for(View view: viewsToHide)
            {
                if(view != null && view.getVisibility() != View.GONE)
                    view.setVisibility(View.GONE);
            }
        }
    }

    public RequestedInvitedNotificationAdapter(Activity activity, String userId, RetryListener homeHandler, NotificationListener refresher)
    {
        this.context = activity;
        this.activity = activity;
        this.userId = userId;
        this.homeHandler = homeHandler;
        feedRefresher = refresher;

        semiboldTypeface = TypefaceUtils.load(context.getAssets(), "fonts/openSansSemibold.ttf");

        // The context must be an AppCompatActivity whose application is a DogetherApplication, or
        // the cast throws ClassCastException; the injection fills daoSession.
        DogetherApplication application = (DogetherApplication) ((AppCompatActivity)context).getApplication();
        application.getAppComponent().inject(this);
        daoSession.clear();

    }

    /**
     * With 19 notifications there are 19 rows; with 20 there are 21, and the last one is the
     * footer.
     */
    @Override
    public int getItemCount()
    {
        // a footer row is only added once a full page of notifications is shown
        return notifications != null ? notifications.size() >= 20? notifications.size() + 1: notifications.size(): 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // With at least 20 notifications the last position is the footer. With fewer, the position
        // is compared with getItemCount, which no valid position equals, so every row is type 0.
        // For 25 notifications, position 25 of 26 rows is the footer.
        return position == ((notifications.size() >= 20)? getItemCount() - 1: getItemCount())?1:0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The parent's context replaces the activity for inflation and for every later use of
        // context in this adapter.
        context = parent.getContext();
        View view = null;

        switch (viewType)
        {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.simple_text_notification, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.progress_bar_layout, parent, false);
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // The type comes from holder.getAdapterPosition rather than from the position argument.
        if(getItemViewType(holder.getAdapterPosition()) == 1)
            bindFooter(holder);
        else if(getItemViewType(holder.getAdapterPosition()) == 0)
            bindNotification(holder);
    }

    private void bindFooter(ViewHolder holder)
    {
        String token = getAuthToken();

        // A missing notification token or an empty list shows the empty message with neither
        // spinner nor retry prompt.
        if (token == null || notifications.size() == 0)
        {
            holder.noMorePostsText.setText(getEmptyMessage());
            holder.noMorePostsText.setVisibility(View.VISIBLE);
            holder.hideViews(new ArrayList<>(Arrays.asList(holder.tapToRetryLayout, holder.progressBar)));
        }
        else
        {
            // Otherwise more can be loaded: a spinner while online, the retry prompt while
            // offline.
            if(AppUtils.isNetworkAvailable(context))
            {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<>(Arrays.asList(holder.tapToRetryLayout, holder.noMorePostsText)));
            }
            else
            {
                holder.tapToRetryLayout.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<>(Arrays.asList(holder.noMorePostsText, holder.progressBar)));
            }
        }
    }

    private void bindNotification(ViewHolder holder)
    {
        int position = holder.getAdapterPosition();
        Notification2 notification = notifications.get(position);
        holder.bindItem(position);

        // Each tag becomes a "/", so splitting yields the tagged parts between the untagged ones.
        // "Hi <b>Ann</b> joined" becomes "Hi /Ann/ joined", which splits into ["Hi ", "Ann", "
        // joined"]. A message with no tag splits into one part, so the second removal below is
        // skipped.
        String modified = notification.getMessage();
        modified = modified.replaceAll("\\<.*?\\>", "/");
        // The shown text drops the tags without leaving a mark, so an offset in it equals the
        // offset across the split parts with the slashes left out.
        SpannableString message = new SpannableString(notification.getMessage().replaceAll("\\<.*?\\>", ""));
        int start = 0;
        int end;

        List<String> names = Arrays.asList(modified.split("\\/"));
        ArrayList<String> temp = new ArrayList<>(names);
        // Of the leading untagged part, only an exact "Hi " moves start, by its 3 characters; the
        // part itself is then dropped along with the trailing one.
        boolean beginningHasGreeting = temp.get(0).equals("Hi ");

        if (beginningHasGreeting)
        {
            start += 3;
        }

        // Removing the first and last parts leaves only what lies between the first and last tag.
        temp.remove(0);
        if (!temp.isEmpty())
            temp.remove(temp.size() - 1);

        int indexIncrement = 1;
        // Two names joined by " and " arrive as [name, " and ", name]; the separator is removed
        // and indexIncrement becomes 3 to mark this case. For "Hi <b>Ann</b> and <b>Bo</b> liked",
        // Ann is styled from 3 to 6. start then moves by 3 + 5 to 11, where Bo spans 11 to 13.
        if (temp.size() == 3 && temp.get(1).equals(" and "))
        {
            indexIncrement = temp.size();
            temp.remove(1);
        }

        // the parts that were wrapped in tags are shown in the semibold font
        for (int i = 0; i < temp.size(); i++)
        {
            String name = temp.get(i);
            end = start + name.length();
            // The start < end test skips empty parts; in the alternating case only even indexes,
            // which are the tagged parts, are styled.
            if (start < end && (indexIncrement == 3 || i % 2 == 0))
            {
                message.setSpan(new CalligraphyTypefaceSpan
                                (this.semiboldTypeface),
                        start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (indexIncrement == 3)
            {
                start += name.length() + 5;
            }
            else
            {
                // Otherwise tagged and untagged parts alternate, and each moves start by its own
                // length.
                start += name.length();
            }
        }

        holder.notificationMessage.setMovementMethod(LinkMovementMethod.getInstance());
        holder.notificationMessage.setText(message, TextView.BufferType.SPANNABLE);
        // The message and time views forward their clicks to their parent with performClick, so
        // tapping the text acts like tapping the row.
        holder.notificationMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                ((View) view.getParent()).performClick();
            }
        });

        // getTimeAgo receives the update time in milliseconds.
        String timeDifference = TimeUtils.getTimeAgo(notification.getUpdatedAt().getTime());
        holder.notificationTime.setText(timeDifference);
        holder.notificationTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                ((View) view.getParent()).performClick();
            }
        });

        // The sender's picture is loaded only when both the sender id and the sender object are
        // present; otherwise the default picture is shown. Both cases are cached on disk and
        // loaded at high priority.
        if(notification.getSenderId() != null && notification.getSender() != null)
        {
            Glide.with(context).load(notification.getSender().getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .into(holder.profileImage);
        }
        else
        {
            Glide.with(context).load(R.drawable.default_profile_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .into(holder.profileImage);
        }

        // Every row gets the read-notification colour, whatever the notification's state.
        holder.simpleTextNotificationLayout.setBackgroundColor(context.getResources().getColor(R.color.readNotification));
    }

    /**
     * When the dialog reports an updated post, the whole list is rebound and the feed listener
     * refreshes the feed.
     */
    private void openDedicatedPost(final Notification2 notification)
    {
        DedicatedPostDialog fragment = new DedicatedPostDialog();
        fragment.init(notification.getPostId(), context);
        fragment.setPostUpdateListener(new OnPostUpdatedListener()
        {
            @Override
            public void onPostUpdated(Post post)
            {
                RequestedInvitedNotificationAdapter.this.notifyDataSetChanged();
                feedRefresher.refreshFeed();
            }
        });
        // The stored activity must be an AppCompatActivity to provide the support fragment
        // manager.
        fragment.show(((AppCompatActivity)activity).getSupportFragmentManager(), DialogTags.DEDICATED_POST);
    }

    private String getAuthToken()
    {
        return SessionManager.getInstance(context).getNotificationToken();
    }

    private String getEmptyMessage()
    {
        return "No notifications to show";
    }

    /**
     * Replaces the list with a fresh query result, newest updatedAt first; the caller must notify
     * the adapter for the change to show.
     */
    public void loadNotifications()
    {
        notifications = daoSession
                .getNotificationDao().queryBuilder().where(NotificationDao.Properties.notifType.eq(userId))
                .orderDesc(NotificationDao.Properties.updatedAt).build().list();
    }
}
