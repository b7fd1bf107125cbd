/*
 * Shows a post's comments in a RecyclerView. It parses JSON comment arrays into Comment objects
 * and stores each unknown author in the injected DaoSession, so that rows can load the name and
 * image by user id. While SessionManager holds a session token, an extra load-more row sits at
 * position 0 and every comment index shifts by one; bindViewHolder, copyComment, deleteComment and
 * the profile click all subtract that offset. Row clicks go through ViewHolder.onClick to the
 * load-more, retry, reply and delete listeners supplied by the host. Long presses on any part of a
 * comment row bubble up to the item view, which opens an OptionsDialog whose entries depend on the
 * comment's author and ownerId. The context must be an AppCompatActivity running under
 * DogetherApplication, because the constructor and the dialogs cast to both.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.optionsDialog.OptionsDialog;
import com.velberia.dogether.customLibraries.optionsDialog.OptionsDialogListener;
import com.velberia.dogether.customLibraries.hashtags.HashtagLinker;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.activities.UniversalSearchActivity;
import com.velberia.dogether.dogetherHome.listeners.ChatSentListener;
import com.velberia.dogether.dogetherHome.listeners.CommentDeleteListener2;
import com.velberia.dogether.dogetherHome.listeners.LoadMoreListener;
import com.velberia.dogether.dogetherHome.listeners.ReplyListener;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.models.Comment;
import com.velberia.dogether.dogetherHome.models.TaggedUser;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.dialogFragments.MessageDialogFragment;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.ClipboardUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class CommentsAdapter extends RecyclerView.Adapter
{

    /**
     * The view-type values returned by getItemViewType and switched on in createItemViewHolder.
     */
    private static final int PROGRESS_VIEW_TYPE = 1;
    private static final int REGULAR_VIEW_TYPE  = 0;
    /**
     * Filled by inject in the constructor. It holds the cached users that each row looks up by
     * comment.getUserId().
     */
    @Inject
    DaoSession    dataStore;
    private Context         context;
    private Typeface        typeface;
    /**
     * Injected logged-in user. Only the long-press menu uses it, comparing its id with the comment
     * author and with ownerId.
     */
    @Inject
    User
                            currentUser;
    private ReplyListener          replyListener;
    private CommentDeleteListener2 commentRemovedListener;
    /**
     * Not final, because mergeComments replaces it with a new list. Code outside should not keep a
     * reference to it across addComments calls.
     */
    private ArrayList<Comment> comments     = new ArrayList<>();
    /**
     * Compared against currentUser's id when building the long-press options. A match adds
     * "Delete" to the menu for comments by other users.
     */
    private int                ownerId;
    private LoadMoreListener   loadMoreListener;
    private RetryListener      retryListener;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((ViewHolder) holder, position);
    }


    /**
     * Injection must run before addComments, because saveUser reads dataStore; done the other way
     * round, the first comment would throw. The initial comments are parsed with isMoreComments as
     * the merge flag.
     */
    public CommentsAdapter(final JSONArray comments, final int ownerId, final boolean isMoreComments, final LoadMoreListener loadMoreListener, final Context context, final RetryListener retryListener) {
        ((DogetherApplication) ((AppCompatActivity) context).getApplication()).getAppComponent().inject(this);
        this.context = context;
        this.ownerId = ownerId;
        this.retryListener = retryListener;
        addComments(comments, isMoreComments);
        this.loadMoreListener = loadMoreListener;
        // Semibold face passed to AppUtils.linkMentions when a comment's mentions are styled.
        typeface = TypefaceUtils.load(context.getAssets(), "fonts/openSansSemibold.ttf");
    }


    public void setCommentRemovedListener(final CommentDeleteListener2 commentDeleteListener2) {
        this.commentRemovedListener = commentDeleteListener2;
    }


    public void setReplyListener(final ReplyListener replyListener) {
        this.replyListener = replyListener;
    }


    // While a session token is present, position 0 holds the load-more row.
    @Override
    public int getItemCount() {
        // The count includes the load-more row while a token exists. For example, 5 comments give
        // 6 items with a token and 5 without, and a null list gives 0.
        return comments != null ? getSessionToken() == null ? comments.size() : comments.size() + 1 : 0;
    }


    @Override
    public int getItemViewType(final int position) {
        // Only position 0, and only while a token exists, uses the progress layout.
        return getSessionToken() != null && position == 0 ? PROGRESS_VIEW_TYPE : REGULAR_VIEW_TYPE;
    }


    /**
     * The two layouts contain different subsets of the holder's bound views, so on each row the
     * views missing from its layout stay null in the holder.
     */
    public ViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        switch (viewType)
        {
            case PROGRESS_VIEW_TYPE:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.progress_bar_layout, parent, false);
                break;
            default:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.comments_recycler_item, parent, false);
                break;
        }
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }


    public void bindViewHolder(final ViewHolder holder, final int position) {
        // Converts the adapter position to a list index. With a token, position 3 reads
        // comments.get(2); without one, it reads comments.get(3).
        final int i = getSessionToken() != null ? position - 1 : position;

        if (getSessionToken() != null && position == 0) {
            // With network the "load more" text shows; without it, the retry layout shows. The
            // progress bar is hidden on every rebind, so a finished load-more row returns to its
            // idle state.
            if (AppUtils.isNetworkAvailable(context)) {
                holder.loadMoreCommentsText.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<View>(Arrays.asList(holder.progressBar, holder.tapToRetryLayout)));
            } else {
                holder.tapToRetryLayout.setVisibility(View.VISIBLE);
                holder.hideViews(new ArrayList<View>(Arrays.asList(holder.progressBar, holder.loadMoreCommentsText)));
            }
        } else {
            final Comment comment = comments.get(i);
            // Set on every bind because holders are recycled. onClick reads the author id from
            // this field.
            holder.comment = comments.get(i);
            // Lets presses on child views reach the item view's long-press handler set below,
            // through ViewHolder.onLongClick.
            holder.setLongClickListeners();
            // Relies on saveUser having stored this author while addComments parsed the comment.
            final User user = dataStore.getUserDao().load(comment.getUserId());
            holder.userName.setText(user.getUserName());

            // Comments with mentions get clickable spans, and LinkMovementMethod makes those spans
            // respond to taps. Comments without mentions are set as plain text.
            if (comment.getTaggedUsers()
                    .size() > 0) {
                holder.commentContent.setMovementMethod(LinkMovementMethod.getInstance());
                holder.commentContent.setText(AppUtils.linkMentions(AppUtils.formatMessage(comment.getMessage()),
                        context,
                        comment.getTaggedUsers(),
                        typeface));
            } else {
                holder.commentContent.setText(comment.getMessage());

            }
            // The bullet separator is added only when the reply button is shown, which happens
            // when the author is not the user from AppUtils.getUserId.
            holder.commentTime.setText(UserParser.getRelativeTime(comment.getCreatedAt()) + (AppUtils.getUserId(context) != user.getId() ? "  \u2022  " : ""));
            holder.commentReplyButton.setVisibility(AppUtils.getUserId(context) != user.getId() ? View.VISIBLE : View.GONE);
            // Without a profile URL the default drawable is loaded into the same image view.
            Glide.with(context)
                    .load(user.getProfileImageUrl() == null ? R.drawable.default_profile_image : user.getProfileImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .into(holder.profileImage);

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(final View v) {


                    // There are three menus. If the current user is neither the author nor the
                    // ownerId user, the menu is Copy and Message. The author always gets Copy and
                    // Delete. The ownerId user on someone else's comment gets Copy, Delete and
                    // Message.
                    final String[] optionsCopy = currentUser.getId() != comment.getUserId() && currentUser.getId() != ownerId ? new String[]{"Copy", "Message " + user.getUserName()} : currentUser.getId() == comment.getUserId() ? new String[]{"Copy", "Delete",} : new String[]{"Copy", "Delete", "Message " + user.getUserName()};
                    final OptionsDialog optionsDialog = OptionsDialog.newInstance(optionsCopy);

                    optionsDialog.setListener(new OptionsDialogListener()
                    {
                        @Override
                        public void onOptionSelected(final int which) {
                            // Index 1 means Delete in two menus and Message in one, so that case
                            // checks the label. getAdapterPosition is read when the option is
                            // chosen, so it matches the row's current place.
                            switch (which)
                            {
                                case 0:
                                    copyComment(holder.getAdapterPosition());
                                    break;
                                case 1:
                                    if (optionsCopy[which].equals("Delete")) {
                                        deleteComment(holder.getAdapterPosition());
                                    } else {
                                        messageUser(user);
                                    }

                                    break;
                                case 2:
                                    messageUser(user);

                                    break;

                                default:
                                    Toast.makeText(context, which + "", Toast.LENGTH_SHORT)
                                            .show();
                                    break;
                            }
                            // The dialog closes after any selection, including the default toast
                            // branch.
                            optionsDialog.dismiss();
                        }
                    });
                    optionsDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "options_dialog");
                    return true;
                }
            });
        }

    }


    /**
     * Receives an adapter position and applies the same token offset as bindViewHolder. The toast
     * reports the boolean returned by ClipboardUtils.copyToClipboard for the plain text of the
     * message.
     */
    private void copyComment(final int position) {
        final int i = getSessionToken() != null ? position - 1 : position;
        final Comment comment = comments.get(i);

        if (ClipboardUtils.copyToClipboard(context, AppUtils.getPlainText(comment.getMessage()))) {
            Toast.makeText(context, R.string.comment_copy_done, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(context, R.string.comment_copy_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * Nothing is removed here. The listener receives both the list index i and the adapter
     * position, and the list changes only when removeComment is called.
     */
    private void deleteComment(final int position) {
        final int i = getSessionToken() != null ? position - 1 : position;

        commentRemovedListener.onCommentDelete(i, position);

    }


    /**
     * Takes a list index, not an adapter position, and does not notify the RecyclerView itself.
     */
    public void removeComment(final int position) {
        comments.remove(position);
    }


    private void messageUser(final User user) {

        final MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
        messageDialogFragment.setChatDetails(0L, user.getId(), user.getUserName(), user.getProfileImageUrl());
        messageDialogFragment.setChatSentListener(new ChatSentListener()
        {
            @Override
            public void onChatSent() {
                // When a chat is sent, a broadcast with this action goes to any receiver
                // registered for it.
                context.sendBroadcast(new Intent("refresh_inbox_chats"));
            }
        });
        messageDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.MESSAGE_DIALOG);
    }


    /**
     * Takes a list index, so callers holding an adapter position must subtract the token offset
     * first.
     */
    public Comment getComment(final int position) {
        return comments.get(position);
    }


    /**
     * Counts comments only, without the load-more row that getItemCount adds.
     */
    public int getDataSize() {
        return comments != null ? comments.size() : 0;
    }


    /**
     * Read fresh on every call, so the row layout and the index offset follow the current token.
     */
    public String getSessionToken() {
        return SessionManager.getInstance(context)
                .getSessionToken();
    }


    /**
     * Each entry needs id, message, created_at and user.id. A JSONException or
     * NullPointerException skips only that entry, after printing the stack trace. With merge
     * false, new comments go after the existing ones; with merge true they go before. For example,
     * existing [C,D] and new [A,B] give [C,D,A,B] or [A,B,C,D].
     */
    public void addComments(final JSONArray comments, final boolean merge) {
        final ArrayList<Comment> newComments = new ArrayList<>();
        for (int i = 0; i < comments.length(); i++) {
            try {

                final JSONObject comment = comments.getJSONObject(i);
                final Comment feedComment = new Comment();
                feedComment.setId(comment.getInt("id"));
                feedComment.setMessage(comment.getString("message"));
                // Mentions are parsed from the message text, and a non-empty result later switches
                // the row to linked text.
                feedComment.setTaggedUsers(AppUtils.getMentionedUsers(comment.getString("message")));
                feedComment.setCreatedAt(comment.getLong("created_at"));
                feedComment.setUserId(comment.getJSONObject("user")
                        .getLong("id"));
                // Runs before add, so if saving the author throws, this comment is skipped along
                // with it.
                saveUser(comment.getJSONObject("user"));
                newComments.add(feedComment);
            }
            catch (final JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        if (!merge) {
            this.comments.addAll(newComments);
        } else {
            mergeComments(newComments, this.comments);
        }
    }


    /**
     * Stores the user only when no record with that id exists, so an existing stored user is never
     * updated from newer JSON. After an insert, dataStore.clear() is called on the session.
     */
    private void saveUser(final JSONObject userJSON) throws JSONException {
        final User userHive = dataStore.getUserDao()
                .load(userJSON.getLong("id"));
        if (userHive == null) {
            final User user = UserParser.parseUser(userJSON);
            dataStore.getUserDao()
                    .insertOrReplace(user);
            dataStore.clear();
        }
    }


    /**
     * Builds a new list rather than inserting into the old one, with new comments first. The
     * currentComments argument is the list being replaced.
     */
    private void mergeComments(final ArrayList<Comment> newComments, final ArrayList<Comment> currentComments) {
        comments = new ArrayList<>();
        comments.addAll(newComments);
        comments.addAll(currentComments);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, HashtagLinker.HashtagClickListener
    {

        @Nullable @BindView(R.id.comments_profile_image)
        SelectableRoundedImageView profileImage;
        @Nullable @BindView(R.id.comments_reply_text)
        TextView                   commentReplyButton;
        @Nullable @BindView(R.id.comments_content)
        TextView                   commentContent;
        @Nullable @BindView(R.id.comments_time)
        TextView                   commentTime;
        @Nullable @BindView(R.id.comments_user_name)
        TextView                   userName;
        @Nullable @BindView(R.id.progress_bar)
        ProgressBar                progressBar;
        @Nullable @BindView(R.id.no_more_posts_text)
        TextView                   noMorePostsText;
        @Nullable @BindView(R.id.load_more_comments_text)
        TextView                   loadMoreCommentsText;
        @Nullable @BindView(R.id.tap_to_retry_layout)
        LinearLayout               tapToRetryLayout;
        public Comment comment;
        private View    itemView;
        private boolean contentClicked = false;


        /**
         * ButterKnife.bind must run before the null check, because it fills commentContent. Only
         * comment rows get hashtag linking.
         */
        public ViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
            if (commentContent != null) {
                new HashtagLinker(context, this).linkHashtags(commentContent);
            }
        }


        /**
         * Called only from the comment branch of bindViewHolder, since all five views are null on
         * the load-more row.
         */
        void setLongClickListeners() {
            profileImage.setOnLongClickListener(this);
            userName.setOnLongClickListener(this);
            commentContent.setOnLongClickListener(this);
            commentTime.setOnLongClickListener(this);
            commentReplyButton.setOnLongClickListener(this);
        }


        @OnClick({R.id.comments_profile_image, R.id.comments_content, R.id.comments_time, R.id.comments_user_name, R.id.comments_reply_text, R.id.load_more_comments_text, R.id.tap_to_retry_layout, R.id.comments_recycler_item})
        @Optional
        public void onClick(final View view) {
            switch (view.getId())
            {
                case R.id.comments_content:
                    if (contentClicked) {
                        contentClicked = true;
                        break;
                    }

                // Clears the background at once and restores the selectable background 100 ms
                // later through resetItemBackground.
                case R.id.comments_time:
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                    resetItemBackground(itemView);
                    break;
                case R.id.comments_profile_image:
                case R.id.comments_user_name:
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                    // Re-reads the comment at the row's current position, after the token offset,
                    // so the profile opened matches what the row shows now.
                    selectComment(getSessionToken() != null ? getAdapterPosition() - 1 : getAdapterPosition());
                    final Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra(IntentExtras.PROFILE_ID, comment.getUserId());
                    context.startActivity(intent);
                    resetItemBackground(itemView);
                    break;

                case R.id.comments_reply_text:
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                    // The reply target is built from the author id and the displayed name.
                    // replyListener must have been set through setReplyListener before a reply
                    // tap.
                    final TaggedUser taggedUser = new TaggedUser();
                    taggedUser.setId(comment.getUserId());
                    taggedUser.setName(userName.getText()
                            .toString());

                    replyListener.onReply(taggedUser);
                    resetItemBackground(itemView);

                    break;

                // Shows progress and hides the other two views, then asks the host to load. The
                // row stays in this state until bindViewHolder runs for it again.
                case R.id.load_more_comments_text:
                    progressBar.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<View>(Arrays.asList(loadMoreCommentsText, tapToRetryLayout)));
                    loadMoreListener.onLoadMore();
                    break;
                // Without network the tap does nothing, and the retry layout stays visible.
                case R.id.tap_to_retry_layout:
                    if (AppUtils.isNetworkAvailable(context)) {
                        progressBar.setVisibility(View.VISIBLE);
                        hideViews(new ArrayList<View>(Arrays.asList(loadMoreCommentsText, tapToRetryLayout)));
                        retryListener.onRetry();
                    }

                    break;
                // Clicks on the row root and on any other id without its own case are passed on to
                // the parent view.
                default:
                    ((View) view.getParent()).performClick();
                    break;
            }
        }


        /**
         * Forwarding to the parent lets a press on a child reach the item view's listener, which
         * shows the options menu. Returning true consumes the event.
         */
        @Override
        public boolean onLongClick(final View view) {
            view.getId();
            ((View) view.getParent()).performLongClick();
            return true;
        }


        /**
         * The Handler is created on the calling thread. After 100 ms it resolves the theme's
         * selectableItemBackground and reapplies it with clickability.
         */
        private void resetItemBackground(final View view) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    final TypedValue typedValue = new TypedValue();
                    context.getTheme()
                            .resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
                    view.setClickable(true);
                    view.setBackgroundResource(typedValue.resourceId);
                }
            }, 100L);
        }


        /**
         * Expects a list index, already adjusted for the load-more row.
         */
        public void selectComment(final int position) {
            this.comment = comments.get(position);
        }


        /**
         * Skips null views and views that are already GONE.
         */
        private void hideViews(final ArrayList<View> views) {
            for (final View view : views) {
                if (view != null && view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
        }


        /**
         * Opens the universal search with the tapped hashtag in the "hashtag_query" extra.
         */
        @Override
        public void onHashtagClick(final String hashtag) {
            final Intent intent = new Intent(context, UniversalSearchActivity.class);
            intent.putExtra("hashtag_query", hashtag);
            context.startActivity(intent);
        }
    }

}
