/*
 * Connects the views of a comment row to a CommentsAdapter.ViewHolder. The constructor looks up
 * each id in the inflated source view, stores the cast result in the matching holder field and
 * attaches a click listener that forwards to target.onClick. Every view that receives a listener
 * is also kept in a private field so that unbind can detach it later. unbind nulls the holder's
 * view fields, clears each stored listener and drops the target, and a second call throws
 * IllegalStateException. The holder inflates either a comment row or a progress row, so any lookup
 * can come back empty, and each listener step is guarded by a null check.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class CommentsAdapter$ViewHolder_ViewBinding<T extends CommentsAdapter.ViewHolder> implements Unbinder
{
    /**
     * Holder being bound. unbind sets it to null, and that null is how unbind recognises a
     * repeated call.
     */
    protected T target;
    /**
     * These eight fields keep only the views that received a listener, so unbind can detach
     * exactly those. A field stays null when its id is absent from the inflated layout.
     */
    private View profileImageView;
    private View commentContentView;
    private View commentTimeView;
    private View userNameView;
    private View replyButtonView;
    private View loadMoreView;
    private View retryLayoutView;
    private View recyclerItemView;

    /**
     * Runs once per holder, from ButterKnife.bind in the holder's constructor. The source view is
     * the row's root, and each id is searched inside it.
     */
    public CommentsAdapter$ViewHolder_ViewBinding(final T target, View source)
    {
        this.target = target;

        View view;
        view = source.findViewById(R.id.comments_profile_image);
        target.profileImage = Utils.castView(view, R.id.comments_profile_image, "field 'profileImage'", SelectableRoundedImageView.class);
        // Without this guard the progress row would fail here, because it has no comment views.
        // The guard leaves such views without a listener and their unbind field null.
        if (view != null) {
            profileImageView = view;
            // ButterKnife's DebouncingOnClickListener suppresses repeated clicks in quick
            // succession before calling doClick. All eight listeners route to the same
            // target.onClick, which switches on the clicked view's id.
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View clickedView)
                {
                    target.onClick(clickedView);
                }
            });
        }
        view = source.findViewById(R.id.comments_content);
        target.commentContent = Utils.castView(view, R.id.comments_content, "field 'commentContent'", TextView.class);
        if (view != null) {
            commentContentView = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View clickedView)
                {
                    target.onClick(clickedView);
                }
            });
        }
        view = source.findViewById(R.id.comments_time);
        target.commentTime = Utils.castView(view, R.id.comments_time, "field 'commentTime'", TextView.class);
        if (view != null) {
            commentTimeView = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View clickedView)
                {
                    target.onClick(clickedView);
                }
            });
        }
        view = source.findViewById(R.id.comments_user_name);
        target.userName = Utils.castView(view, R.id.comments_user_name, "field 'userName'", TextView.class);
        if (view != null) {
            userNameView = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View clickedView)
                {
                    target.onClick(clickedView);
                }
            });
        }
        view = source.findViewById(R.id.comments_reply_text);
        target.commentReplyButton = Utils.castView(view, R.id.comments_reply_text, "field 'commentReplyButton'", TextView.class);
        if (view != null) {
            replyButtonView = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View clickedView)
                {
                    target.onClick(clickedView);
                }
            });
        }
        // The progress bar and the "no more posts" text are looked up as optional views and get no
        // listener. Because of that they have no private field, and unbind only clears the holder
        // references to them.
        target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.noMorePostsText = Utils.findOptionalViewAsType(source, R.id.no_more_posts_text, "field 'noMorePostsText'", TextView.class);
        view = source.findViewById(R.id.load_more_comments_text);
        target.loadMoreCommentsText = Utils.castView(view, R.id.load_more_comments_text, "field 'loadMoreCommentsText'", TextView.class);
        if (view != null) {
            loadMoreView = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View clickedView)
                {
                    target.onClick(clickedView);
                }
            });
        }
        view = source.findViewById(R.id.tap_to_retry_layout);
        target.tapToRetryLayout = Utils.castView(view, R.id.tap_to_retry_layout, "field 'tapToRetryLayout'", LinearLayout.class);
        if (view != null) {
            retryLayoutView = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View clickedView)
                {
                    target.onClick(clickedView);
                }
            });
        }
        // The row root gets a click listener but no holder field. It is kept only so unbind can
        // detach the listener. Its clicks reach the default branch of onClick, which passes the
        // click on to the parent view.
        view = source.findViewById(R.id.comments_recycler_item);
        if (view != null) {
            recyclerItemView = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View clickedView)
                {
                    target.onClick(clickedView);
                }
            });
        }
    }

    @Override
    public void unbind() {
        // Reading the target into a local first lets the already-cleared check and the field
        // clearing work on one consistent reference.
        final T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Dropping the holder's view references stops the holder from keeping the row's view tree
        // reachable after unbinding.
        target.profileImage = null;
        target.commentContent = null;
        target.commentTime = null;
        target.userName = null;
        target.commentReplyButton = null;
        target.progressBar = null;
        target.noMorePostsText = null;
        target.loadMoreCommentsText = null;
        target.tapToRetryLayout = null;

        // Each listener captures the target, so clearing it breaks the link from the view back to
        // the holder. The null checks skip views that were never found.
        if (profileImageView != null) {
            profileImageView.setOnClickListener(null);
            profileImageView = null;
        }
        if (commentContentView != null) {
            commentContentView.setOnClickListener(null);
            commentContentView = null;
        }
        if (commentTimeView != null) {
            commentTimeView.setOnClickListener(null);
            commentTimeView = null;
        }
        if (userNameView != null) {
            userNameView.setOnClickListener(null);
            userNameView = null;
        }
        if (replyButtonView != null) {
            replyButtonView.setOnClickListener(null);
            replyButtonView = null;
        }
        if (loadMoreView != null) {
            loadMoreView.setOnClickListener(null);
            loadMoreView = null;
        }
        if (retryLayoutView != null) {
            retryLayoutView.setOnClickListener(null);
            retryLayoutView = null;
        }
        if (recyclerItemView != null) {
            recyclerItemView.setOnClickListener(null);
            recyclerItemView = null;
        }

        // Cleared last, so any further unbind call throws instead of running again.
        this.target = null;
    }
}
