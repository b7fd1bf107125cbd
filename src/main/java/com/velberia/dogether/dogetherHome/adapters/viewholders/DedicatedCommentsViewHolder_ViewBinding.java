/*
 * Fills the comment holder's view fields, wires its click and long-click handlers, and undoes both
 * on unbind. Each clickable view is looked up optionally. When the view is present it is cast,
 * stored on the holder, kept in a private field, and given listeners that call the holder's
 * onClick and onLongClick. When it is absent the holder's field stays null and nothing is wired.
 * The private fields let unbind detach exactly the listeners it attached. The reply text gets only
 * a long-click listener, matching the ids listed in the holder's annotations.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class DedicatedCommentsViewHolder_ViewBinding<T extends DedicatedCommentsViewHolder> implements Unbinder {
    protected T target;

    /**
     * Each field holds the view that received listeners, or stays null if that view was absent, so
     * unbind knows what to detach.
     */
    private View profileImageView;
    private View commentContentView;
    private View commentTimeView;
    private View userNameView;
    private View commentReplyView;

    public DedicatedCommentsViewHolder_ViewBinding(final T target, View source) {
        this.target = target;

        // Looked up optionally, so commentLayout is null when the layout has no row container.
        target.commentLayout = Utils.findOptionalViewAsType(source, R.id.comments_recycler_item, "field 'commentLayout'", RelativeLayout.class);

        View profileImage = source.findViewById(R.id.comments_profile_image);
        // castView passes a null view through unchanged and otherwise checks its type, naming the
        // field in the error message.
        target.profileImage = Utils.castView(profileImage, R.id.comments_profile_image, "field 'profileImage'", SelectableRoundedImageView.class);
        if (profileImage != null) {
            profileImageView = profileImage;
            // ButterKnife's debouncing listener ignores further clicks until its posted re-enable
            // has run on the main thread, so a quick double tap reaches onClick only once.
            profileImage.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            // Returns the holder's result, which is always true, so the long press is consumed
            // here.
            profileImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View p0) {
                    return target.onLongClick(p0);
                }
            });
        }

        View commentContent = source.findViewById(R.id.comments_content);
        target.commentContent = Utils.castView(commentContent, R.id.comments_content, "field 'commentContent'", TextView.class);
        if (commentContent != null) {
            commentContentView = commentContent;
            commentContent.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            commentContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View p0) {
                    return target.onLongClick(p0);
                }
            });
        }

        View commentTime = source.findViewById(R.id.comments_time);
        target.commentTime = Utils.castView(commentTime, R.id.comments_time, "field 'commentTime'", TextView.class);
        if (commentTime != null) {
            commentTimeView = commentTime;
            commentTime.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            commentTime.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View p0) {
                    return target.onLongClick(p0);
                }
            });
        }

        View commentUserName = source.findViewById(R.id.comments_user_name);
        target.userName = Utils.castView(commentUserName, R.id.comments_user_name, "field 'userName'", TextView.class);
        if (commentUserName != null) {
            userNameView = commentUserName;
            commentUserName.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            commentUserName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View p0) {
                    return target.onLongClick(p0);
                }
            });
        }

        View commentReply = source.findViewById(R.id.comments_reply_text);
        target.commentReplyButton = Utils.castView(commentReply, R.id.comments_reply_text, "field 'commentReplyButton'", TextView.class);
        // Only a long-click listener is set here: the holder's @OnClick list leaves out
        // comments_reply_text, so a tap on the reply text gets no handler from this binding.
        if (commentReply != null) {
            commentReplyView = commentReply;
            commentReply.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View p0) {
                    return target.onLongClick(p0);
                }
            });
        }
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of touching a holder this binding has already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.commentLayout = null;
        target.profileImage = null;
        target.commentContent = null;
        target.commentTime = null;
        target.userName = null;
        target.commentReplyButton = null;

        // These null checks mirror the constructor: a view that was absent at bind time has no
        // listener to detach.
        if (profileImageView != null) {
            profileImageView.setOnClickListener(null);
            profileImageView.setOnLongClickListener(null);
            profileImageView = null;
        }

        if (commentContentView != null) {
            commentContentView.setOnClickListener(null);
            commentContentView.setOnLongClickListener(null);
            commentContentView = null;
        }

        if (commentTimeView != null) {
            commentTimeView.setOnClickListener(null);
            commentTimeView.setOnLongClickListener(null);
            commentTimeView = null;
        }

        if (userNameView != null) {
            userNameView.setOnClickListener(null);
            userNameView.setOnLongClickListener(null);
            userNameView = null;
        }

        if (commentReplyView != null) {
            commentReplyView.setOnLongClickListener(null);
            commentReplyView = null;
        }

        // Clearing the target marks the binding as spent, so the guard above trips on any later
        // call.
        this.target = null;
    }
}
