/*
 * Shows a single post as the first row of a list, optionally followed by a load-more row and then
 * comment rows, and carries out the actions a user can take on that post. Construction reads the
 * post id and display flags from a Bundle, injects the local store and current user, loads the
 * post and its last feed element, and parses doers and initial comments from JSON strings. Row
 * count and view types come from totalComments, while comment rows index into the comments list,
 * so callers that change either must keep them consistent. The inner holder binds the post and
 * sends join, like, tag and delete requests through ApiClient, then writes each result back to
 * both the post and lastPostItem and reports it through postUpdateListener.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.createPost.activities.CreatePostActivity;
import com.velberia.dogether.createPost.activities.SelectGalleryCamera;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.customLibraries.hashtags.HashtagLinker;
import com.velberia.dogether.customLibraries.loading.LoadingDialog;
import com.velberia.dogether.customLibraries.optionsDialog.OptionsDialog;
import com.velberia.dogether.customLibraries.optionsDialog.OptionsDialogListener;
import com.velberia.dogether.customLibraries.reportDialog.ReportDialog;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.adapters.viewholders.BasePostViewHolder;
import com.velberia.dogether.dogetherHome.adapters.viewholders.DedicatedCommentsViewHolder;
import com.velberia.dogether.dogetherHome.adapters.viewholders.DedicatedPostLoadCommentsViewHolder;
import com.velberia.dogether.dogetherHome.dialogFragments.CommentsDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.DoersInvitedListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.LikersListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.MessageDialogFragment;
import com.velberia.dogether.dogetherHome.listeners.ChatSentListener;
import com.velberia.dogether.dogetherHome.interfaces.OnPostDeletedListener;
import com.velberia.dogether.dogetherHome.listeners.CommentDeleteListener;
import com.velberia.dogether.dogetherHome.listeners.CommentDeleteListener2;
import com.velberia.dogether.dogetherHome.listeners.CommentCountListener;
import com.velberia.dogether.dogetherHome.listeners.PostUpdateListener;
import com.velberia.dogether.dogetherHome.listeners.ReplyListener;
import com.velberia.dogether.dogetherHome.models.Comment;
import com.velberia.dogether.dogetherHome.models.TaggedUser;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.ClipboardUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.ApiConfig;
import com.velberia.dogether.utils.IntentExtras;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Rows are laid out as follows: position 0 is the post. When totalComments exceeds 10, position 1
 * is the load-more row and comments start at position 2. Otherwise comments start at position 1.
 */
public class DedicatedPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Global states **/
    private Context context;
    /**
     * Decides which activity receives the edit request and whether tapping the profile image opens
     * the author.
     */
    private boolean isProfileScreen = false;
    /**
     * Becomes true when notifType is "join_req". It makes bindPostHolder fetch the pending-request
     * count before binding, and updatePost resets it.
     */
    private boolean isJoinRequest = false;
    /**
     * Becomes true when notifType is "tag". It selects the invite layouts in updateRequestLayouts
     * and is cleared once a tag response arrives.
     */
    private boolean isTagRequest = false;
    /**
     * Server-side comment count, which can exceed comments.size(); it alone decides whether there
     * are comment rows and whether a load-more row exists.
     */
    private int totalComments;
    /**
     * Zero selects the layout without images; any other value selects an image layout.
     */
    private int imageMode;
    private long postId;
    /**
     * The comment whose id matches this value gets the unread highlight; -1 never matches.
     */
    private long unreadCommentId;
    /**
     * A value of 360 picks the standard image layout, and any other value picks the 411dp one.
     */
    private float postImageSize;
    /**
     * Notification kind that chooses which request layout updateRequestLayouts shows; null means
     * the post was opened without a notification and only the status layout can appear.
     */
    private String notifType;
    private Typeface typeface;
    private CalligraphyTypefaceSpan typefaceSpan;
    private ArrayList<Comment> comments;
    /**
     * Doer data handed to each new DoerImagesAdapter; join and tag responses replace it with their
     * "users" array.
     */
    private JSONArray doersJson;
    private Post post;
    private User postAuthor;
    /**
     * The last feed element of the post. Its user is treated as the post author, and every post
     * change is written onto it and persisted alongside the post.
     */
    private FeedElement lastPostItem;
    @Inject
    User currentUser;
    /**
     * Shown while a delete request is in flight.
     */
    private LoadingDialog loadingIndicator;

    /**
     * One confirm dialog reused for every leave, opt-out and cancel prompt; its message and
     * positive text are overwritten on each use.
     */
    public ConfirmDialog confirmDialog;

    /** Listeners **/
    private OnPostDeletedListener postDeleteListener;
    /**
     * The listeners below are called without null checks, so each must be set before the action
     * that reports through it can run.
     */
    private PostUpdateListener postUpdateListener;
    private CommentDeleteListener withCountListener;
    private ReplyListener replyListener;
    private CommentDeleteListener2 commentDeleteListener;

    /** Dependency Injections **/
    @Inject
    DaoSession hiveStore;

    /**
     * Constructor for the adapter
     * @param context                    Context object
     * @param bundle                     Bundle object containing the extras
     */
    public DedicatedPostAdapter(Context context, Bundle bundle) {
        // initialize must run first because it injects hiveStore, which addComments needs through
        // saveUser, and because it loads the post.
        initialize(context, bundle);
        // The count is read before parsing so that zero skips the comment parse and leaves a
        // single post row.
        totalComments = bundle.getInt(IntentExtras.TOTAL_COMMENTS);
        try {
            // Doers and comments share one try, so a failure while parsing the doers string also
            // skips the comments; the adapter then keeps an empty comment list.
            doersJson = new JSONArray(bundle.getString(IntentExtras.DOERS));
            if (totalComments != 0)
                addComments(new JSONArray(bundle.getString(IntentExtras.COMMENTS)), true);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Method to configure the adapter
     * @param context               Activity Context object
     * @param bundle                Bundle object
     */
    public void initialize(Context context, Bundle bundle) {

        this.context = context;
        // Each bundle value falls back to the Bundle default (0, false or null) when absent, and
        // the constructor relies on those defaults.
        this.postImageSize = bundle.getFloat(IntentExtras.IMAGE_SIZE);
        this.postId = bundle.getLong("post_id");
        this.imageMode = bundle.getInt(IntentExtras.IMAGE_MODE);
        this.notifType = bundle.getString("notif_type");
        // The flags are only ever set to true here; an instance that is re-initialized keeps any
        // flag that was already set.
        if (notifType != null && notifType.equals("join_req"))
            isJoinRequest = true;
        if (notifType != null && notifType.equals("tag"))
            isTagRequest = true;
        this.isProfileScreen = bundle.getBoolean(IntentExtras.FROM_PROFILE);
        unreadCommentId = bundle.getLong(IntentExtras.UNREAD_COMMENT_ID);
        ((DogetherApplication) ((AppCompatActivity) context).getApplication()).getAppComponent().inject(this);
        loadingIndicator = new LoadingDialog(context);
        confirmDialog = new ConfirmDialog(context);
        comments = new ArrayList<>();
        // The semibold font is loaded once and shared by the header span and the mention links in
        // comments.
        typeface = TypefaceUtils.load(context.getAssets(), "fonts/openSansSemibold.ttf");
        typefaceSpan = new CalligraphyTypefaceSpan(typeface);
        loadPost();

    }

    /**
     * Method to set the post delete listener
     */
    public void setPostDeleteListener(OnPostDeletedListener a) {
        postDeleteListener = a;
    }

    /**
     * Method to set the post update listener
     */
    public void setPostUpdateListener(PostUpdateListener a) {
        postUpdateListener = a;
    }

    /**
     * Method to set the with-count listener
     */
    public void setWithCountListener(CommentDeleteListener a) {
        withCountListener = a;
    }

    /**
     * method to set the reply listener
     */
    public void setReplyListener(ReplyListener a) {
        replyListener = a;
    }

    /**
     * Method to set the comment delete listener
     */
    public void setCommentDeleteListener(CommentDeleteListener2 a) {
        commentDeleteListener = a;
    }

    /**
     * RecyclerView methods
     */
    @Override
    public int getItemCount() {
        // If totalComments is 0 the result is 1, whatever the list holds. If totalComments is 5
        // with 5 comments loaded, the result is 6. If totalComments is 25 with 10 loaded, the
        // result is 12: the post, the load-more row and 10 comments.
        return totalComments == 0 ? 1 : totalComments > 10 ? comments.size() + 2 : comments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is always the post: type 0 without images, type 1 with images.
        if (position == 0)
            return imageMode == 0 ? 0 : 1;

        // Type 2 (load more) appears only at position 1 and only when there are more than 10
        // comments; every other position is a comment row (type 3).
        return totalComments > 10 ? position == 1 ? 2 : 3 : 3;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case 1:
                // Both post types share DedicatedPostViewHolder; only the inflated layout differs.
                // The image layout also depends on postImageSize.
                v = LayoutInflater.from(context).inflate(postImageSize != 360 ?
                        R.layout.dedicated_post_layout_with_411dp_image :
                        R.layout.dedicated_post_layout_with_image,
                        parent, false);
                break;
            case 2:
                return new DedicatedPostLoadCommentsViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.dedicated_post_load_more_comments, parent, false), context);
            case 3:
                return new DedicatedCommentsViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.comments_recycler_item, parent, false), context);
            default:
                v = LayoutInflater.from(context).inflate(R.layout.dedicated_post_layout_without_images, parent, false);
                break;
            }

        return new DedicatedPostViewHolder(v, typefaceSpan);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Post rows are dispatched on the holder's current adapter position, and the cast matches
        // the holder that onCreateViewHolder built for that type.
        if (getItemViewType(holder.getAdapterPosition()) == 0 ||
            getItemViewType(holder.getAdapterPosition()) == 1)
            bindPostHolder(((DedicatedPostViewHolder) holder));
        else if (getItemViewType(position) == 2){
            bindLoadMoreHolder((DedicatedPostLoadCommentsViewHolder) holder);
        } else
            bindCommentHolder(((DedicatedCommentsViewHolder) holder));

    }

    /**
     * ViewHolder Binding Methods
     */
    private void bindPostHolder(DedicatedPostViewHolder holder) {
        // The base timeline item is bound first. In join-request mode the content is bound only
        // after the pending count arrives, and only when that count is nonzero; otherwise it is
        // bound right away.
        holder.showPostTooltip();
        if (isJoinRequest)
            holder.refreshPendingRequests();
        else
            holder.showJoinTooltip();
    }

    private void bindLoadMoreHolder(DedicatedPostLoadCommentsViewHolder holder) {
        // The holder gets this adapter so its own handler can reach the adapter.
        holder.setAdapter(this);
        holder.showViews(new ArrayList<View>(Collections.singleton(holder.loadMoreCommentsText)));
    }

    private void bindCommentHolder(final DedicatedCommentsViewHolder holder) {

        // Converts the adapter position to a list index. With 25 comments, position 2 maps to
        // index 0; with 4 comments, position 1 maps to index 0.
        int finalPos = totalComments > 10 ? holder.getAdapterPosition() - 2 : holder.getAdapterPosition() - 1;
        final Comment comment  = comments.get(finalPos);
        // The commenter comes from the local store, where addComments stored any user not already
        // there.
        final User user = hiveStore.getUserDao().load(comment.getUserId());

        holder.setCommentClickListener(comment);
        holder.setCommentUser(user);
        holder.userName.setText(user.getName());
        // Comments that mention users get clickable mention spans; the link movement method is
        // what lets those spans receive taps.
        if (comment.getTaggedUsers().size() > 0) {
            holder.commentContent.setMovementMethod(LinkMovementMethod.getInstance());
            holder.commentContent.setText(AppUtils.linkMentions(
                    AppUtils.formatMessage(comment.getMessage()),
                    context,
                    comment.getTaggedUsers(),
                    typeface));
        }
        else
            holder.commentContent.setText(comment.getMessage());

        // The bullet separator is appended only for other people's comments, which is also when
        // the reply button below is visible.
        holder.commentTime.setText(String.valueOf(UserParser.getTimeAgo(comment.getCreatedAt())) + ((AppUtils.getUserId(context) != user.getId()) ?   " \u2022 " : ""));
        Glide
            .with(context)
            .load(user.getProfileImage() == null ? R.drawable.default_profile_image : user.getProfileImage())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
            .into(holder.profileImage);
        // The reply control is hidden on the app user's own comments.
        holder.commentReplyButton.setVisibility(AppUtils.getUserId(context) == user.getId() ? View.GONE : View.VISIBLE);
        holder.commentReplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping reply clears the unread highlight, hands the commenter to replyListener
                // as a TaggedUser, and restores the selectable background after a short delay.
                holder.commentLayout.setBackgroundColor(Color.TRANSPARENT);
                TaggedUser taggedUser = new TaggedUser();
                taggedUser.setUserId(comment.getUserId());
                taggedUser.setName(user.getName());
                replyListener.onReply(taggedUser);
                restoreBackground(holder.commentLayout);
            }
        });

        // A matching unread comment gets the highlight; every other row gets the default
        // background back, so a recycled row does not keep a stale highlight.
        if (unreadCommentId != -1 && unreadCommentId == comment.getId())
            holder.commentLayout.setBackgroundColor(context.getResources().getColor(R.color.unreadNotification));
        else
            restoreBackground(holder.commentLayout);
        holder.commentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                String[] items;
                // The menu depends on who is looking. Someone who wrote neither the comment nor
                // the post gets Copy and Message. The comment's author gets Copy and Delete. The
                // post author looking at someone else's comment gets Copy, Delete and Message.
                if (currentUser.getId() != comment.getUserId() &&
                    !Objects.equals(currentUser.getId(), postAuthor.getId()))
                    items = new String[]{"Copy", "Message " + user.getName()};
                else {
                    if (currentUser.getId() == comment.getUserId())
                        items = new String[]{"Copy", "Delete"};
                    else
                        items = new String[]{"Copy", "Delete", "Message " + user.getName()};
                }

                final OptionsDialog optionsDialog = OptionsDialog.newInstance(items);
                final String[] finalItems = items;
                optionsDialog.setListener(new OptionsDialogListener() {
                    @Override
                    public void onOptionSelected(int i) {

                        // Options are matched by index, so index 1 checks its label because it is
                        // Delete in two of the lists and Message in the third.
                        switch (i) {
                            case 0:
                                // The holder's position is read when the option is chosen, so a
                                // row that has moved since the long press still maps to the right
                                // comment.
                                copyComment(holder.getAdapterPosition());
                                break;
                            case 1:
                                if (finalItems[i].equals("Delete"))
                                    deleteComment(holder.getAdapterPosition());
                                else
                                    messageUser(user);
                                break;
                            case 2:
                                messageUser(user);
                                break;
                            default:
                                break;
                        }
                        // The dialog is dismissed after any choice, including an index with no
                        // action.
                        optionsDialog.dismiss();

                    }
                });
                // The host context must be an AppCompatActivity for its fragment manager.
                optionsDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "options_dialog");
                return true;

            }
        });

    }

    /**
     * Method to copy the comment
     */
    private void copyComment(int pos) {

        // Uses the same position-to-index offset as bindCommentHolder and copies the message as
        // plain text.
        int finalPos = totalComments > 10 ? pos - 2 : pos - 1;
        Comment comment = comments.get(finalPos);
        boolean copied = ClipboardUtils.copyToClipboard(context,
                AppUtils.getPlainText(comment.getMessage()));
        if (copied)
            Toast.makeText(context, R.string.comment_copy_done, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, R.string.comment_copy_error, Toast.LENGTH_SHORT).show();

    }

    /**
     * Method to delete the comment
     */
    private void deleteComment(int pos) {

        int finalPos = totalComments > 10 ? pos - 2 : pos - 1;
        // The listener receives both the list index and the adapter row, so it can update the
        // comments list and the visible row itself.
        commentDeleteListener.onCommentDelete(finalPos, pos);

    }

    /**
     * Method to message a user
     */
    private void messageUser(User u) {

        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
        // When a message is sent, a "refresh_inbox_chats" broadcast is sent so that screens
        // listening for it can reload their chats.
        messageDialogFragment.setRecipient(0L, u.getId(), u.getName(), u.getProfileImage());
        messageDialogFragment.setChatSentListener(new ChatSentListener() {
            @Override
            public void onChatSent() {
                context.sendBroadcast(new Intent("refresh_inbox_chats"));
            }
        });
        messageDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.MESSAGE);

    }

    /**
     * Method to load the post from hive
     */
    private void loadPost() {

        // Clearing the session cache makes the load read the stored row again. The post must exist
        // and have at least one feed element, because the last feed element supplies both
        // lastPostItem and the author.
        hiveStore.clear();
        post = hiveStore.getPostDao().load(postId);
        lastPostItem = post.getFeedElements().get(post.getFeedElements().size() - 1);
        postAuthor = post.getFeedElements().get(post.getFeedElements().size() - 1).getUser();

    }

    /**
     * Method to update the dialog post object
     */
    public void updatePost(Post p, String notifType, JSONArray doersJson) {

        // A new notification kind replaces the old one and join-request mode is switched off; the
        // post is persisted through both the post and its feed element before row 0 is redrawn.
        this.notifType = notifType; isJoinRequest = false;
        post = p;
        lastPostItem.setPost(post);
        post.update();
        lastPostItem.update();
        this.doersJson = doersJson;
        notifyItemChanged(0);

    }

    /**
     * Method to refresh the post
     */
    public void refreshPost(Post p) {

        // Same persistence as updatePost, but the notification state and doers are left unchanged.
        post = p;
        lastPostItem.setPost(post);
        post.update(); lastPostItem.update();
        notifyItemChanged(0);

    }

    /**
     * Method to set the total comments
     */
    public void setTotalComments(int totalComments) {
        // Only stores the count and does not notify; the caller must refresh the rows, because
        // getItemCount depends on this value.
        this.totalComments = totalComments;
    }

    /**
     * Method to restore the selectable background of a comment after a short delay
     */
    private void restoreBackground(final View view) {

        // After 100 ms the theme's selectableItemBackground is resolved and applied, and the view
        // is made clickable again; this delay lets the highlight clear visibly after a tap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TypedValue value = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.selectableItemBackground, value, true);
                view.setClickable(true);
                view.setBackgroundResource(value.resourceId);
            }
        }, 100L);

    }

    /**
     * Method to get a comment
     */
    public Comment getComment(int pos) {
        // The index is into the comments list, not an adapter position; callers subtract the one-
        // or two-row offset first.
        return comments.get(pos);
    }

    /**
     * Method to remove a comment
     */
    public void removeComment(int pos) {
        // Removes only the list entry; totalComments and the row notifications are left to the
        // caller.
        comments.remove(pos);
    }

    /**
     * Method to parse and add comments
     * @param array                 JSON array of comments
     * @param clear                 Whether the existing comments are cleared first
     */
    public void addComments(JSONArray array, boolean clear) {

        // With clear set, the list is replaced rather than extended.
        if (clear)
            comments.clear();
        ArrayList<Comment> list = new ArrayList<>();
        // A bad entry is logged and skipped, so the other comments are still added in array order.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                Comment comment = new Comment();
                comment.setId(jsonObject.getInt("id"));
                comment.setMessage(jsonObject.getString("message"));
                // Mentioned users are derived from the message text itself, and bindCommentHolder
                // uses them to decide whether to linkify.
                comment.setTaggedUsers(AppUtils.getMentionedUsers(jsonObject.getString("message")));
                comment.setCreatedAt(jsonObject.getLong("created_at"));
                comment.setUserId(jsonObject.getJSONObject("user").getLong("id"));
                // The commenter is stored so that bindCommentHolder can load them by id later.
                saveUser(jsonObject.getJSONObject("user"));
                list.add(comment);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        comments.addAll(list);

    }

    /**
     * Method to store the comment author in hive if not present yet
     */
    private void saveUser(JSONObject object) throws JSONException {

        // Users already stored are left untouched, so their stored details are not refreshed. The
        // cache is cleared after an insert so that later loads read the new row.
        if (hiveStore.getUserDao().load(object.getLong("id")) == null) {
            User user = UserParser.parseUser(object);
            hiveStore.getUserDao().insertOrReplace(user);
            hiveStore.clear();
        }

    }

    /**
     * Method to show the comments dialog
     */
    public void showCommentsDialog() {

        CommentsDialog dialog = new CommentsDialog();
        // The dialog receives the post, the feed element's user id as an int, and the current
        // count, and it reports back through both callbacks.
        dialog.configure(post, lastPostItem.getUserId().intValue(), new CommentCountListener() {
            @Override
            public void onCommentsCountChanged(int count) {
                // Comment rows are removed only when the count falls to exactly 0 from a higher
                // value. Partial deletions just update the count. The three branches size the
                // removal from the rows shown before the count changes.
                if (DedicatedPostAdapter.this.totalComments > count && count == 0) {
                    if (DedicatedPostAdapter.this.totalComments > 4)
                        DedicatedPostAdapter.this.notifyItemRangeRemoved(1, DedicatedPostAdapter.this.getItemCount() - 1);
                    else if (DedicatedPostAdapter.this.totalComments == 1)
                        DedicatedPostAdapter.this.notifyItemRemoved(1);
                    else
                        DedicatedPostAdapter.this.notifyItemRangeRemoved(1, DedicatedPostAdapter.this.getItemCount() - 1);
                }
                // The count is stored only after the removal notifications above, so getItemCount
                // there still reflects the old row count.
                totalComments = count;
                post.setCommentCount(count);
                post.update();
                lastPostItem.setPost(post);
                lastPostItem.update();
                postUpdateListener.onPostUpdated(lastPostItem, post, totalComments);
            }

            @Override
            public void onCommentsLoaded(JSONArray array, int count) {
                // The loaded comments replace the list, but no rows are notified here;
                // postUpdateListener receives the raw array and the new count.
                totalComments = count;
                addComments(array, true);
                post.setCommentCount(count);
                post.update();
                lastPostItem.setPost(post);
                lastPostItem.update();
                postUpdateListener.onCommentsUpdated(lastPostItem, post, array, totalComments);
            }
        }, post.getCommentCount());
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.COMMENTS);

    }

    /**
     * DedicatedPostViewHolder class
     */
    public class DedicatedPostViewHolder extends BasePostViewHolder implements
        PermissionListener,
        HashtagLinker.HashtagClickListener {

        @BindView(R.id.dedicated_post_content_text) TextView dedicatedPostContentText;
        @BindView(R.id.dedicated_post_request_text) TextView dedicatedPostRequestText;
        @BindView(R.id.dedicated_post_doers_text) TextView dedicatedPostDoersText;
        @BindView(R.id.dedicated_post_doers_recycler) RecyclerView doersRecyclerView;
        @BindView(R.id.dedicated_post_requests_layout) RelativeLayout dedicatedPostJoinRequestLayout;
        @BindView(R.id.dedicated_post_share_experience_layout) RelativeLayout dedicatedPostShareExperienceLayout;
        @BindView(R.id.dedicated_post_invite_layout) RelativeLayout dedicatedPostInviteRequestLayout;
        @BindView(R.id.dedicated_post_experience_invite_layout) RelativeLayout dedicatedPostExpInviteRequestLayout;

        /**
         * Rebuilt on every setupDoers call, so it always reflects the current doersJson.
         */
        private DoerImagesAdapter doersAdapter;

        public DedicatedPostViewHolder(View v, CalligraphyTypefaceSpan typefaceSpan) {
            super(v, DedicatedPostAdapter.this.context, typefaceSpan);
            // Fields must be bound before the hashtag linker is attached to the content text view.
            ButterKnife.bind(this, v);
            new HashtagLinker(context, this)
                    .linkHashtags(dedicatedPostContentText);
        }

        /**
         * Method to bind the post to the holder
         */
        void showPostTooltip() {
            // Binds the base timeline views from lastPostItem, passing isProfileScreen as the
            // own-post flag.
            setTimelineItem(lastPostItem);
            setOwnPost(isProfileScreen);
        }

        /**
         * Method to apply the post object to the view holder
         */
        private void applyPost(Post p) {

            try {

                // The given post becomes the adapter's post and is persisted together with the
                // feed element before the base views are rebound; failures are only logged.
                post = p; post.update();
                lastPostItem.setPost(post); lastPostItem.update();
                setTimelineItem(lastPostItem);

            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) { e.printStackTrace(); }

        }

        /**
         * Method to bind the post content and layouts
         */
        private void showJoinTooltip() {

            // Binding order: request layouts, header, text, details, then images, and images only
            // for the image view type.
            updateRequestLayouts();
            bindHeader();
            if (post.getDescription() != null) {
                dedicatedPostContentText.setText(post.getDescription());
                showViews(new ArrayList<View>(Collections.singleton(dedicatedPostContentText)));
                // Long-press is turned off on the post text.
                dedicatedPostContentText.setLongClickable(false);
            } else
                hideViews(new ArrayList<View>(Collections.singleton(dedicatedPostContentText)));
            bindDetails();
            if (getItemViewType() == 1)
                bindImages();

        }

        /**
         * Method to initialize the doers
         */
        private void setupDoers() {

            // A fresh horizontal adapter is created from the current post and doersJson each time
            // the details are bound.
            doersRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            doersAdapter = new DoerImagesAdapter(context, post, doersJson);
            doersRecyclerView.setAdapter(doersAdapter);
            doersAdapter.notifyDataSetChanged();

        }

        /**
         * Method to update the join request, invite and share experience layouts
         */
        private void updateRequestLayouts() {

            if (notifType != null) {

                if (notifType.equals("join_req") && post.getPendingRequestsCount() > 0) {
                    if (post.getPendingRequestsCount() > 1)
                        dedicatedPostRequestText.setText("View " + post.getPendingRequestsCount() + " pending requests");
                    else
                        dedicatedPostRequestText.setText("View " + post.getPendingRequestsCount() + " pending request");
                    showViews(new ArrayList<View>(Collections.singleton(dedicatedPostJoinRequestLayout)));
                } else if (notifType.equals("todo_completed")) {
                    showViews(new ArrayList<View>(Collections.singleton(dedicatedPostShareExperienceLayout)));
                } else if (post.getPendingRequestsCount() != null && post.getPendingRequestsCount() == 0) {
                    hideViews(new ArrayList<View>(Collections.singleton(dedicatedPostJoinRequestLayout)));
                } else if (isTagRequest) {
                    if (post.getType().equals("todo")) {
                        showViews(new ArrayList<View>(Collections.singleton(dedicatedPostInviteRequestLayout)));
                        hideViews(new ArrayList<View>(Collections.singleton(dedicatedPostExpInviteRequestLayout)));
                    } else {
                        showViews(new ArrayList<View>(Collections.singleton(dedicatedPostExpInviteRequestLayout)));
                        hideViews(new ArrayList<View>(Collections.singleton(dedicatedPostInviteRequestLayout)));
                    }
                }

            } else {
                // Without a notification, all four request layouts are hidden. The status layout
                // is shown only when the viewer is not the author, the post has a status, and the
                // author's account is not private.
                hideViews(new ArrayList<View>(
                        Arrays.asList(dedicatedPostInviteRequestLayout, dedicatedPostExpInviteRequestLayout,
                                      dedicatedPostJoinRequestLayout, dedicatedPostShareExperienceLayout)));
                 if (postAuthor.getId() != AppUtils.getUserId(context) && post.hasStatus() && !postAuthor.isPrivateAccount()) {
                     showViews(new ArrayList<View>(Collections.singleton(postStatusLayout)));
                 } else
                     hideViews(new ArrayList<View>(Collections.singleton(postStatusLayout)));
            }

        }

        /**
         * Method to bind the post details
         */
        private void bindDetails() {

            // A location stored as the text "null" counts as missing.
            if (post.getLocation() != null && !post.getLocation().equals("null")) {
                postLocationText.setText(post.getLocationName());
                showViews(new ArrayList<View>(Collections.singleton(postLocationText)));
            } else
                hideViews(new ArrayList<View>(Collections.singleton(postLocationText)));
            if (post.getDate() == null)
                hideViews(new ArrayList<View>(
                        Arrays.asList(dateSeperator, postDayText, postDateText, postMonthYearText)));
            else {
                showViews(new ArrayList<View>(
                        Arrays.asList(dateSeperator, postDayText, postDateText, postMonthYearText)));
                // The stored date has three '#'-separated parts, day of month, month with year,
                // and weekday, the same layout that the "dd#MMM''yy#EEE" pattern parses elsewhere.
                String[] dates = post.getDate().split("#");
                postDateText.setText(dates[0]);
                postMonthYearText.setText(dates[1]);
                postDayText.setText(dates[2]);
            }
            // Other viewers see the doers list only when someone is invited or doing, and the
            // people-doing prompt stays hidden. The author sees the people-doing prompt instead of
            // the list when nobody is invited or doing.
            if (postAuthor.getId() != AppUtils.getUserId(context)) {
                if (post.getInvitedCount() == 0 && post.getDoersCount() == 0) {
                    hideViews(new ArrayList<View>(
                            Arrays.asList(doersRecyclerView, dedicatedPostDoersText, postPeopleDoingText)));
                } else {
                    setupDoers();
                    showViews(new ArrayList<View>(Arrays.asList(doersRecyclerView, dedicatedPostDoersText)));
                    hideViews(new ArrayList<View>(Collections.singleton(postPeopleDoingText)));
                    dedicatedPostDoersText.setText(post.getDoersText());
                }
            } else {
                if (post.getInvitedCount() == 0 && post.getDoersCount() == 0) {
                    postPeopleDoingText.setText(post.getDoersText());
                    showViews(new ArrayList<View>(Collections.singleton(postPeopleDoingText)));
                    hideViews(new ArrayList<View>(Arrays.asList(doersRecyclerView, dedicatedPostDoersText)));
                } else {
                    setupDoers();
                    showViews(new ArrayList<View>(Arrays.asList(doersRecyclerView, dedicatedPostDoersText)));
                    dedicatedPostDoersText.setText(post.getDoersText());
                    hideViews(new ArrayList<View>(Collections.singleton(postPeopleDoingText)));
                }
            }

        }

        /**
         * Method to join or leave the post
         */
        private void joinPost() {

            // One request covers joining, leaving, cancelling a request and opting out; the
            // server's reply, parsed into a fresh post, decides the resulting state.
            ApiClient
                .getInstance()
                .setContext(context)
                .getApiService()
                .joinPost(lastPostItem, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            post = UserParser.parsePost(lastPostItem, response, context);
                            post.update();
                            // When no doers or invitees remain, a visible doers list is hidden;
                            // otherwise the doers data is replaced from the response.
                            if (post.getDoersCount() == 0 && post.getInvitedCount() == 0) {
                                if (dedicatedPostDoersText != null && dedicatedPostDoersText.getVisibility() == View.VISIBLE) {
                                    hideViews(new ArrayList<View>(Arrays.asList(dedicatedPostDoersText, doersRecyclerView)));
                                }
                            } else {
                                doersJson = response.getJSONArray("users");
                                postUpdateListener.onPostUpdated(lastPostItem, post, totalComments);
                            }
                            // Clearing notifType sends updateRequestLayouts down the
                            // no-notification branch, so any request layout from the notification
                            // disappears.
                            notifType = null;
                            applyPost(post);
                            bindCounters();
                            bindDetails();
                            updateRequestLayouts();
                            joinButton.setImageDrawable(getJoinDrawable());
                            // The button is re-enabled in both callbacks after confirmJoinOrTag
                            // disabled it.
                            joinButton.setEnabled(true);
                            postUpdateListener.onPostUpdated(lastPostItem, post, totalComments);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the counters are rebound from the stored post.
                        bindCounters();
                        joinButton.setEnabled(true);
                    }
                }).execute();

        }

        /**
         * Method to delete a post
         * @param postId                        Post Id
         */
        void deletePost(final long postId) {

            // The loading indicator covers the request. On success the post is deleted from the
            // store and postDeleteListener receives the id. On failure an indefinite snackbar
            // offers a dismiss action.
            loadingIndicator.show();
            ApiClient.getInstance().setContext(context).getApiService()
                    .deletePost(postId, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            hiveStore.getPostDao().delete(
                                    hiveStore.getPostDao().load(postId));
                            loadingIndicator.dismiss();
                            postDeleteListener.onPostDeleted(postId);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingIndicator.dismiss();
                            final Snackbar snackbar = Snackbar.make(itemView, "Can't delete this post right now.", Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction("DISMISS", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    snackbar.dismiss();
                                }
                            });
                            snackbar.show();
                        }
                    }).execute();

        }

        /**
         * Method to respond to a tag
         */
        private void respondToTag(boolean isAccepted) {
            // Accept and decline go to the same endpoint and share one response handler.
            ApiClient.getInstance().setContext(context).getApiService()
                .respondToTag(isAccepted, postId, createPostTooltipListener())
                    .execute();
        }

        /**
         * Method to return a Response.Listener object
         */
        Response.Listener<JSONObject> createPostTooltipListener() {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // This local post shadows the adapter field until applyPost stores it. The
                        // tag flag is cleared on both the post and the adapter, and then the
                        // invite layout matching the post type is hidden.
                        Post post = UserParser.parsePost(lastPostItem, response, context);
                        post.setTagRequested(false);
                        isTagRequest = false;
                        applyPost(post);
                        if (post.getType().equals("todo"))
                            hideViews(new ArrayList<View>(Collections.singleton(dedicatedPostInviteRequestLayout)));
                        else
                            hideViews(new ArrayList<View>(Collections.singleton(dedicatedPostExpInviteRequestLayout)));
                        doersJson = response.getJSONArray("users");
                        postUpdateListener.onPostUpdated(lastPostItem, post, totalComments);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        /**
         * Method to refresh the pending request count of a todo
         */
        private void refreshPendingRequests() {

            ApiClient
                    .getInstance()
                    .setContext(context)
                    .getApiService()
                    .getPendingRequests(postId, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // The fresh count is read from "with_count.pending_requested"; no
                                // error listener is passed.
                                int pendingRequests = jsonObject.getJSONObject("with_count").getInt("pending_requested");
                                if (pendingRequests != 0) {
                                    // showJoinTooltip runs first because updateRequestLayouts
                                    // inside it writes text from the stored count, which the next
                                    // lines then replace with the fresh count. A zero count leaves
                                    // the row as it is.
                                    showJoinTooltip();
                                    if (pendingRequests > 1)
                                        dedicatedPostRequestText.setText("View " + pendingRequests + " pending requests");
                                    else
                                        dedicatedPostRequestText.setText("View " + pendingRequests + " pending request");
                                    // The false flag tells the listener this is a pending-request
                                    // update rather than the calendar action that passes true.
                                    withCountListener.onWithCountChanged(false, pendingRequests);
                                }
                            } catch (JSONException | NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }, null)
                    .execute();

        }

        /**
         * Method to share the post on facebook as an open graph story
         */
        private void shareOnFacebook() {

            ShareOpenGraphObject.Builder objectBuilder = new ShareOpenGraphObject.Builder()
                    .putString("og:type", "dogether_app:" + (post.getType().equals("todo") ? "todo" : "experience"))
                    .putString("og:title", post.getTitle())
                    .putString("fb:app_id", ApiConfig.FACEBOOK_APP_ID)
                    .putString("og:url", post.getShareUrl())
                    .putString("og:site_name", "https://www.sample-app.example");
            if (post.getDescription() != null)
                objectBuilder.putString("og:description", post.getDescription());
            // Only the first image, if there is one, is sent as the preview image.
            if (post.getImages().size() != 0)
                objectBuilder.putString("og:image", post.getImages().get(0).getUrl());
            ShareOpenGraphObject graphObject = objectBuilder.build();
            ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                    .setActionType("dogether_app:repost")
                    .putObject(post.getType().equals("todo") ? "todo" : "experience", graphObject)
                    .build();
            ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName(post.getType().equals("todo") ? "todo" : "experience")
                    .setAction(action)
                    .build();
            ShareDialog.show((AppCompatActivity) context, content);

        }

        /**
         * Method to show a confirmation dialog for an exit
         */
        private void confirmJoinOrTag(boolean isTag, boolean isJoinRequest) {

            if (isTag && !isJoinRequest)
                if (post.getType().equals("todo")) {
                    confirmDialog.setMessage("Do you want to opt out of this todo?");
                    confirmDialog.setPositiveText("Opt Out");
                } else {
                    confirmDialog.setMessage("Do you want to remove your tag from this experience?");
                    confirmDialog.setPositiveText("Remove tag");
                }
            else if (isJoinRequest && !isTag) {
                confirmDialog.setMessage("Do you want to cancel your join request?");
                confirmDialog.setPositiveText("Cancel Request");
            }
            confirmDialog.setTitle((String) null);
            confirmDialog.setNegativeText("Dismiss");
            confirmDialog.setListener(new ConfirmDialogListener() {
                @Override
                public void onResult(boolean yes) {
                    if (yes) {
                        // The button stays disabled until joinPost's success or error callback
                        // re-enables it.
                        joinButton.setEnabled(false);
                        joinPost();
                    }
                }
            });
            confirmDialog.show();

        }

        /**
         * Method to show options menu in case the post belong to the user
         */
        private void showOwnerOptions(boolean showCalendar) {

            // Four or five entries at fixed indexes; index 4, the calendar option, exists only
            // when showCalendar is true.
            String[] items = new String[showCalendar ? 5 : 4];
            items[0] = "Edit";
            items[1] = "Delete";
            items[2] = "Share on facebook";
            items[3] = "Share external";
            if (showCalendar)
                items[4] = "Add to Google Calendar";
            final OptionsDialog optionsDialog = OptionsDialog.newInstance(items);
            optionsDialog.setListener(new OptionsDialogListener() {
                @Override
                public void onOptionSelected(int i) {
                    switch (i) {
                        case 0:
                            Intent intent = new Intent(context, CreatePostActivity.class);
                            intent.putExtra("post_id", post.getId());
                            intent.putExtra("cameFrom", "DedicatedPostDialog");
                            // The edit screen starts with request code 1 from the host activity,
                            // which must be a ProfileActivity on the profile screen and a
                            // MainActivity otherwise.
                            if (isProfileScreen)
                                ((ProfileActivity) context).startActivityForResult(intent, 1);
                            else
                                ((MainActivity) context).startActivityForResult(intent, 1);
                            break;
                        case 1:
                            // A new confirm dialog is created for deletion rather than reusing the
                            // shared one.
                            ConfirmDialog confirmDialog = new ConfirmDialog(context);
                            confirmDialog.setMessage("Do you really want to delete this post?");
                            confirmDialog.setNegativeText("Cancel");
                            confirmDialog.setPositiveText("Delete");
                            confirmDialog.setListener(new ConfirmDialogListener() {
                                @Override
                                public void onResult(boolean yes) {
                                    if (yes)
                                        deletePost(post.getId());
                                }
                            });
                            confirmDialog.show();
                            break;
                        case 2:
                            // Sharing to Facebook happens only in onPermissionGranted, after the
                            // permission check succeeds.
                            new TedPermission(context)
                                    .setPermissionListener(DedicatedPostViewHolder.this)
                                    .setDeniedMessage(UserParser.PERMISSION_MESSAGE)
                                    .setPermissions(Manifest.permission.CAMERA,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .check();
                            break;
                        case 3:
                            if (post.getShareUrl() != null)
                                shareExternally();
                            break;
                        case 4:
                            // The calendar action is reported to withCountListener with true and
                            // -1 instead of being handled here.
                            withCountListener.onWithCountChanged(true, -1);
                            break;
                        default:
                            Toast.makeText(context, i + "", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    optionsDialog.dismiss();
                }
            });
            optionsDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "options_dialog");

        }

        /**
         * Method to show options in case the user is tagged in the post
         */
        private void showTaggedOptions(boolean isTag) {

            final OptionsDialog optionsDialog = OptionsDialog.newInstance(new String[]{isTag ? "Opt out" : "Remove tag", "Share on facebook", "Share external", "Report", "Message " + postAuthor.getName()});
            optionsDialog.setListener(new OptionsDialogListener() {
                @Override
                public void onOptionSelected(int i) {
                    switch (i) {
                        case 0:
                            confirmJoinOrTag(post.isTagged(), post.isRequested());
                            break;
                        case 1:
                            new TedPermission(context)
                                    .setPermissionListener(DedicatedPostViewHolder.this)
                                    .setDeniedMessage(UserParser.PERMISSION_MESSAGE)
                                    .setPermissions(Manifest.permission.CAMERA,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .check();
                            break;
                        case 2:
                            if (post.getShareUrl() != null)
                                shareExternally();
                            break;
                        case 3:
                            reportPost();
                            break;
                        case 4:
                            messageAuthor();
                            break;
                        default:
                            break;
                    }
                    optionsDialog.dismiss();
                }
            });
            optionsDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "options_dialog");

        }

        /**
         * Method to show options in case the user has requested to join the todo
         */
        private void showRequestOptions() {

            // Same five-slot layout as the tagged menu, with index 0 cancelling the join request
            // through the confirm prompt.
            final OptionsDialog optionsDialog = OptionsDialog.newInstance(new String[]{"Cancel Request", "Share on facebook", "Share external", "Report", "Message " + postAuthor.getName()});
            optionsDialog.setListener(new OptionsDialogListener() {
                @Override
                public void onOptionSelected(int i) {
                    switch (i) {
                        case 0:
                            confirmJoinOrTag(post.isTagged(), post.isRequested());
                            break;
                        case 1:
                            new TedPermission(context)
                                    .setPermissionListener(DedicatedPostViewHolder.this)
                                    .setDeniedMessage(UserParser.PERMISSION_MESSAGE)
                                    .setPermissions(Manifest.permission.CAMERA,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .check();
                            break;
                        case 2:
                            if (post.getShareUrl() != null)
                                shareExternally();
                            break;
                        case 3:
                            reportPost();
                            break;
                        case 4:
                            messageAuthor();
                            break;
                        default:
                            break;
                    }
                    optionsDialog.dismiss();
                }
            });
            optionsDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "options_dialog");

        }

        /**
         * Method to show join options
         */
        private void showJoinOptions() {

            final OptionsDialog optionsDialog = OptionsDialog.newInstance(new String[]{"Join todo", "Share on facebook", "Share external", "Report", "Message " + postAuthor.getName()});
            optionsDialog.setListener(new OptionsDialogListener() {
                @Override
                public void onOptionSelected(int i) {
                    switch (i) {
                        case 0:
                            if (post.getDate() != null) {
                                DateTimeFormatter df = DateTimeFormat.forPattern("dd#MMM''yy#EEE");
                                DateTime today = df.parseDateTime(post.getDate()).plusDays(1);
                                if (today.isAfterNow())
                                    joinPost();
                                else
                                    Toast.makeText(context, "Oops! Looks like you are late to join this todo", Toast.LENGTH_SHORT).show();
                            } else
                                joinPost();
                            break;
                        case 1:
                            // This path asks only for read-storage permission, unlike the other
                            // share entries.
                            new TedPermission(context)
                                    .setPermissionListener(DedicatedPostViewHolder.this)
                                    .setDeniedMessage(UserParser.PERMISSION_MESSAGE)
                                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .check();
                            break;
                        case 2:
                            if (post.getShareUrl() != null)
                                shareExternally();
                            break;
                        case 3:
                            reportPost();
                            break;
                        case 4:
                            messageAuthor();
                            break;
                        default:
                            break;
                    }
                    optionsDialog.dismiss();
                }
            });
            optionsDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "options_dialog");

        }

        /**
         * Method to show options in case the post is a public experience
         */
        private void showExperienceOptions() {

            final OptionsDialog optionsDialog = OptionsDialog.newInstance(new String[]{"Share on facebook", "Share external", "Report", "Message " + postAuthor.getName()});
            optionsDialog.setListener(new OptionsDialogListener() {
                @Override
                public void onOptionSelected(int i) {
                    switch (i) {
                        case 0:
                            new TedPermission(context)
                                    .setPermissionListener(DedicatedPostViewHolder.this)
                                    .setDeniedMessage(UserParser.PERMISSION_MESSAGE)
                                    .setPermissions(Manifest.permission.CAMERA,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .check();
                            break;
                        case 1:
                            if (post.getShareUrl() != null)
                                shareExternally();
                            break;
                        case 2:
                            reportPost();
                            break;
                        case 3:
                            messageAuthor();
                            break;
                        default:
                            break;
                    }
                    optionsDialog.dismiss();
                }
            });
            optionsDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "options_dialog");

        }

        /**
         * Method to share the join url of the post
         */
        private void shareExternally() {

            // The share URL is sent as plain text with no chooser wrapped around the intent.
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, post.getShareUrl());
            sharingIntent.setType("text/plain");
            context.startActivity(sharingIntent);

        }

        /**
         * Method to open the report dialog
         */
        private void reportPost() {

            // The report dialog gets the post's report reasons and id, and it cannot be cancelled
            // by tapping outside.
            ReportDialog reportDialog = new ReportDialog(context,
                    context.getResources().getStringArray(R.array.post_report_options), true, post.getId());
            reportDialog.setCancelable(false);
            reportDialog.show();

        }

        /**
         * Method to message the author
         */
        private void messageAuthor() {

            MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
            // Same flow as messageUser, addressed to the post author.
            messageDialogFragment.setRecipient(0L, postAuthor.getId(), postAuthor.getName(), postAuthor.getProfileImage());
            messageDialogFragment.setChatSentListener(new ChatSentListener() {
                @Override
                public void onChatSent() {
                    context.sendBroadcast(new Intent("refresh_inbox_chats"));
                }
            });
            messageDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.MESSAGE);

        }

        /**
         * Method to show the likers list
         */
        private void showLikers(int type) {

            // Only type 0, the likes list, is handled; other types do nothing.
            switch (type) {
                case 0:
                    LikersListDialog likersListDialog = new LikersListDialog();
                    likersListDialog.setListInfo("Likes", null, post.getId());
                    likersListDialog.show(((AppCompatActivity) context).getSupportFragmentManager(),
                        DialogTags.LIKERS);
                    break;
            }

        }

        /**
         * Butterknife method to listen for click events
         * @param v                     Clicked view
         */
        @Optional @OnClick({R.id.dedicated_post_doers_text, R.id.dedicated_post_requests_layout, R.id.dedicated_post_share_experience_layout, R.id.post_options_button, R.id.post_like_button, R.id.post_likes_count, R.id.dedicated_load_more_comments, R.id.post_comments_count, R.id.dedicated_post_comment_button, R.id.post_people_doing_text, R.id.do_button, R.id.post_profile_image, R.id.dedicated_post_experience_tag_accept_ripple, R.id.dedicated_post_tag_accept_ripple, R.id.dedicated_post_experience_tag_decline_ripple, R.id.dedicated_post_tag_decline_ripple, R.id.post_time_location_text})
        public void onClick(View v) {

            switch (v.getId()) {
                /** General Views **/
                case R.id.post_profile_image:
                    // On the profile screen, the author's profile opens only when the profile
                    // being viewed belongs to someone other than the post's user; on other screens
                    // it always opens.
                    if (isProfileScreen                                            &&
                       !lastPostItem.getProfileUserId().equals(lastPostItem.getUserId()))
                        openProfile(postAuthor);
                    else if (!isProfileScreen)
                            openProfile(postAuthor);
                    break;
                case R.id.post_options_button:
                    if (postAuthor.getId() == AppUtils.getUserId(context))
                        showOwnerOptions(!post.getType().equals("todo")                 ?
                                                         false                        :
                                         post.getDate() == null                      ?
                                                         false                        :
                                         DateTimeFormat
                                       .forPattern("dd#MMM''yy#EEE")
                                       .parseDateTime(post.getDate())
                                       .plusDays(1)
                                       .isBeforeNow()                                          ?
                                                         false                        :
                                                         true);
                    else {
                        if (post.getType().equals("todo"))
                            if (post.isTagged()) {
                                showTaggedOptions(true);
                            } else if (!post.isTagged() && post.isRequested()) {
                                showRequestOptions();
                            } else
                                showJoinOptions();
                        else {
                            if (post.isTagged())
                                showTaggedOptions(false);
                            else
                                showExperienceOptions();
                        }
                    }
                    break;
                case R.id.post_time_location_text:
                    // The location text becomes a geo query aimed at one maps package; if no
                    // activity can handle the intent, the tap does nothing.
                    Uri locationUri = Uri.parse("geo:0,0?q=" + post.getLocation());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, locationUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    boolean shouldStartActivity = mapIntent.resolveActivity(context.getPackageManager()) != null;
                    if (shouldStartActivity)
                        context.startActivity(mapIntent);
                    break;
                case R.id.post_people_doing_text:
                    // The static flag is set before the edit screen for this post is launched from
                    // here.
                    CreatePostState.openTagDialog = true;
                    Intent intent = new Intent(context, CreatePostActivity.class);
                    intent.putExtra("post_id", post.getId());
                    intent.putExtra("cameFrom", "DedicatedPostDialog");
                    context.startActivity(intent);
                    break;
                /** Join Request Views **/
                case R.id.dedicated_post_requests_layout:
                    refreshPendingRequests();
                    break;
                /** Tag Request Views **/
                case R.id.dedicated_post_tag_accept_ripple:
                case R.id.dedicated_post_experience_tag_accept_ripple:
                    respondToTag(true);
                    break;
                case R.id.dedicated_post_tag_decline_ripple:
                case R.id.dedicated_post_experience_tag_decline_ripple:
                    respondToTag(false);
                    break;
                /** Todo Completed Joiners **/
                case R.id.dedicated_post_share_experience_layout:
                    // The launch waits CLICK_DELAY, then opens the gallery or camera picker in
                    // create mode with first_time set.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Intent intent = new Intent(context, SelectGalleryCamera.class);
                            intent.putExtra("first_time", true);
                            CreatePostState.editMode = false;
                            context.startActivity(intent);

                        }
                    }, AppUtils.CLICK_DELAY);
                    break;
                case R.id.dedicated_post_doers_text:
                    String doerOrTag = post.getType().equals("todo") ? "Doers" : "Tagged";
                    DoersInvitedListDialog doersInvitedListDialog = new DoersInvitedListDialog();
                    doersInvitedListDialog.setListArgs(doerOrTag, post.getId());
                    doersInvitedListDialog.show(((AppCompatActivity) context).getSupportFragmentManager(),
                            DialogTags.DOERS);
                    break;
                /** Likes and Comments **/
                case R.id.post_likes_count:
                    showLikers(0);
                    break;
                case R.id.post_comments_count:
                case R.id.dedicated_post_comment_button:
                case R.id.dedicated_load_more_comments:
                    // All three comment entry points open the same dialog after CLICK_DELAY.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            showCommentsDialog();

                        }
                    }, AppUtils.CLICK_DELAY);
                    break;
                /** Other **/
                case R.id.post_like_button:
                    // The like request is sent only when a network is available. Success stores
                    // the new count and liked flag; being offline or getting an error rebinds the
                    // like state and counters from the stored post.
                    if (AppUtils.isNetworkAvailable(context))
                        ApiClient
                            .getInstance()
                            .setContext(context)
                            .getApiService()
                            .likePost(post, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        post.setLikesCount(response.getInt("likes_count"));
                                        post.setLiked(response.getBoolean("liked"));
                                        applyPost(post);
                                        bindLikeAndJoin();
                                        bindCounters();
                                        postUpdateListener.onPostUpdated(lastPostItem, post, totalComments);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    bindLikeAndJoin();
                                    bindCounters();
                                }
                            }).execute();
                    else {
                        bindLikeAndJoin();
                        bindCounters();
                    }
                    break;
                case R.id.do_button:
                    // A tagged or requested user is asked to confirm leaving; anyone else joins,
                    // subject to the same end-of-day date check as the join menu.
                    if (post.isTagged() || post.isRequested())
                        confirmJoinOrTag(post.isTagged(), post.isRequested());
                    else {
                        if (post.getDate() != null) {
                            DateTimeFormatter df = DateTimeFormat.forPattern("dd#MMM''yy#EEE");
                            DateTime today = df.parseDateTime(post.getDate()).plusDays(1);
                            if (today.isAfterNow())
                                joinPost();
                            else
                                Toast.makeText(context, "Oops! Looks like you are late to join this todo", Toast.LENGTH_SHORT).show();
                        } else
                            joinPost();
                    }
                default:
                    break;
            }

        }

        /**
         * Methods to facilitate integration between ted permissions and the facebook sdk
         */
        @Override
        public void onPermissionGranted() {
            // The Facebook share runs only after the requested permissions are granted.
            shareOnFacebook();
        }

        /**
         * A denial triggers nothing here; the denied message passed to TedPermission is all the
         * user sees.
         */
        @Override
        public void onPermissionDenied(ArrayList<String> arrayList) {

        }

    }

}
