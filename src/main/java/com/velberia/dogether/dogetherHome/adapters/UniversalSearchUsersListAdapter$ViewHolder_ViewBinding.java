/*
 * Fills the six view fields of a user-search row holder from a row view and clears them again. The
 * constructor looks up each view by id with a required lookup, so a row view that lacks any of the
 * six ids makes the lookup fail while the holder is being built. unbind() nulls every field and
 * then the stored target, so the views can be released.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class UniversalSearchUsersListAdapter$ViewHolder_ViewBinding<T extends UniversalSearchUsersListAdapter.ViewHolder> implements Unbinder {
    protected T target;

    /**
     * The target is stored first so that unbind() can reach the same holder later.
     */
    public UniversalSearchUsersListAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.fullName = Utils.findRequiredViewAsType(source, R.id.create_chat_full_name, "field 'fullName'", TextView.class);
        target.userName = Utils.findRequiredViewAsType(source, R.id.create_chat_user_name, "field 'userName'", TextView.class);
        target.profileImage = Utils.findRequiredViewAsType(source, R.id.create_chat_user_profile, "field 'profileImage'", SelectableRoundedImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.noMorePostsText = Utils.findRequiredViewAsType(source, R.id.no_more_posts_text, "field 'noMorePostsText'", TextView.class);
        target.tapToRetryLayout = Utils.findRequiredViewAsType(source, R.id.tap_to_retry_layout, "field 'tapToRetryLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind() finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.fullName = null;
        target.userName = null;
        target.profileImage = null;
        target.progressBar = null;
        target.noMorePostsText = null;
        target.tapToRetryLayout = null;

        this.target = null;
    }
}
