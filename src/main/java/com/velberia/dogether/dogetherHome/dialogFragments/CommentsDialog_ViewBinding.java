/*
 * Wires a CommentsDialog to its inflated layout. The constructor looks up each required view by
 * id, casts it to the field's type, stores it on the target, and attaches debounced click
 * listeners to the send, back and retry buttons. The three clickable views are also kept in
 * private fields so unbind can detach their listeners later. unbind clears every bound field on
 * the target and then drops the target reference.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class CommentsDialog_ViewBinding<T extends CommentsDialog> implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null value marks the binding as already
     * released.
     */
    protected T target;

    /**
     * Kept only so unbind can remove the listeners; the target's own fields do not include the
     * back and retry buttons.
     */
    private View viewSendButton;
    private View viewBackButton;
    private View viewRetryButton;

    public CommentsDialog_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with an exception carrying the quoted description if the id is missing
        // from source or the view has another type, so a layout change surfaces here rather than
        // as a later null field.
        target.mCommentContent = Utils.findRequiredViewAsType(source, R.id.new_comment, "field 'mCommentContent'", EditText.class);
        view = Utils.findRequiredView(source, R.id.send_button, "field 'mCommentButton' and method 'onClick'");
        target.mCommentButton = Utils.castView(view, R.id.send_button, "field 'mCommentButton'", ImageView.class);
        viewSendButton = view;
        // All three buttons call the same target.onClick(View), so that method must tell them
        // apart by the clicked view's id; the debouncing base class drops clicks repeated in quick
        // succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.comments_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.comments_progress_bar, "field 'progressBar'", LinearLayout.class);
        target.noInternetConnectionLayout = Utils.findRequiredViewAsType(source, R.id.comments_no_internet_connection_layout, "field 'noInternetConnectionLayout'", ScrollView.class);
        target.noInternetImage = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImage'", ImageView.class);
        target.emptyScreenLayout = Utils.findRequiredViewAsType(source, R.id.comments_empty_screen_layout, "field 'emptyScreenLayout'", ScrollView.class);
        target.emptyScreenImageView = Utils.findRequiredViewAsType(source, R.id.empty_screen_image_view, "field 'emptyScreenImageView'", ImageView.class);
        target.taggingUsersWindow = Utils.findRequiredViewAsType(source, R.id.tagging_users_window, "field 'taggingUsersWindow'", FrameLayout.class);
        target.taggingUsersRecyclerView = Utils.findRequiredViewAsType(source, R.id.tagging_users_recycler_view, "field 'taggingUsersRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.comments_back_button, "method 'onClick'");
        viewBackButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onClick'");
        viewRetryButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mCommentContent = null;
        target.mCommentButton = null;
        target.mRecyclerView = null;
        target.progressBar = null;
        target.noInternetConnectionLayout = null;
        target.noInternetImage = null;
        target.emptyScreenLayout = null;
        target.emptyScreenImageView = null;
        target.taggingUsersWindow = null;
        target.taggingUsersRecyclerView = null;

        // Listeners are removed before the references are dropped so the views stop holding the
        // anonymous listeners, which capture the target.
        viewSendButton.setOnClickListener(null);
        viewSendButton = null;
        viewBackButton.setOnClickListener(null);
        viewBackButton = null;
        viewRetryButton.setOnClickListener(null);
        viewRetryButton = null;

        this.target = null;
    }
}
