/*
 * Connects InvitedUsersFragment to its layout. The constructor assigns each of the seven view
 * fields from source, failing with an exception that names the field when an id is missing or has
 * the wrong type, and routes clicks on the retry button to the fragment's onClick. unbind reverses
 * all of it and may run only once.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class InvitedUsersFragment_ViewBinding<T extends InvitedUsersFragment> implements Unbinder {
    protected T target;
    /**
     * Kept so unbind can remove the click listener; that listener captures target, so leaving it
     * in place would keep the fragment reachable from the view.
     */
    private View retryButton;

    public InvitedUsersFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.doers_invited_users_list_progress_bar, "field 'progressBar'", LinearLayout.class);
        target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.doers_invited_users_list_no_internet_connection_layout, "field 'noInternetLayout'", RelativeLayout.class);
        target.noInternetImage = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImage'", ImageView.class);
        target.emptyScreenLayout = Utils.findRequiredViewAsType(source, R.id.doers_invited_empty_users_layout, "field 'emptyScreenLayout'", RelativeLayout.class);
        target.emptyScreenImage = Utils.findRequiredViewAsType(source, R.id.empty_users_list_image, "field 'emptyScreenImage'", ImageView.class);
        target.emptyUsersListText = Utils.findRequiredViewAsType(source, R.id.empty_users_list_text, "field 'emptyUsersListText'", TextView.class);
        target.invitedListRecyclerView = Utils.findRequiredViewAsType(source, R.id.doers_invited_users_list_recycler_view, "field 'invitedListRecyclerView'", RecyclerView.class);

        View view;
        // The retry button is required too, so any layout used with this fragment must contain
        // retry_action_button.
        view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onClick'");
        retryButton = view;
        // DebouncingOnClickListener drops clicks that follow too closely on one already being
        // handled, so a quick double tap starts only one fetch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is already null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.progressBar = null;
        target.noInternetLayout = null;
        target.noInternetImage = null;
        target.emptyScreenLayout = null;
        target.emptyScreenImage = null;
        target.emptyUsersListText = null;
        target.invitedListRecyclerView = null;

        retryButton.setOnClickListener(null);
        retryButton = null;

        this.target = null;
    }
}
