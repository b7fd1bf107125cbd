/*
 * ButterKnife binding for CustomUserList. The constructor looks up each annotated view in the
 * inflated layout, assigns it to the fragment's field and wires the back arrow to
 * onBackArrowPressed. ButterKnife.bind returns this object as the Unbinder, and unbind reverses
 * every assignment, so the fragment keeps no views after onDestroyView.
 */
package com.velberia.dogether.dogetherHome.abstractClasses;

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

public class CustomUserList_ViewBinding < T extends CustomUserList > implements Unbinder {
    /**
     * The fragment being bound; it becomes null after unbind, which marks the binding as cleared.
     */
    protected T target;

    /**
     * Kept so unbind can detach the click listener.
     */
    private View backArrowView;

    public CustomUserList_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has a
        // different type, and it names the quoted field in the message.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.likes_reposts_progress_bar, "field 'progressBar'", LinearLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.likes_reposts_recycler, "field 'recyclerView'", RecyclerView.class);
        target.noInternetConnectionLayout = Utils.findRequiredViewAsType(source, R.id.custom_list_no_internet_connection_layout, "field 'noInternetConnectionLayout'", RelativeLayout.class);
        target.noInternetImageView = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImageView'", ImageView.class);
        target.titleText = Utils.findRequiredViewAsType(source, R.id.likes_reposts_title_textview, "field 'titleText'", TextView.class);
        target.emptyScreenLayout = Utils.findRequiredViewAsType(source, R.id.custom_list_empty_users_layout, "field 'emptyScreenLayout'", RelativeLayout.class);
        target.emptyScreenImage = Utils.findRequiredViewAsType(source, R.id.empty_users_list_image, "field 'emptyScreenImage'", ImageView.class);
        target.emptyUsersListText = Utils.findRequiredViewAsType(source, R.id.empty_users_list_text, "field 'emptyUsersListText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.likes_reposts_back_arrow, "method 'onBackArrowPressed'");
        backArrowView = view;
        // DebouncingOnClickListener drops clicks that come in quick succession, so a rapid double
        // tap calls onBackArrowPressed once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackArrowPressed();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.progressBar = null;
        target.recyclerView = null;
        target.noInternetConnectionLayout = null;
        target.noInternetImageView = null;
        target.titleText = null;
        target.emptyScreenLayout = null;
        target.emptyScreenImage = null;
        target.emptyUsersListText = null;

        // Removing the listener drops the anonymous class's reference to the fragment.
        backArrowView.setOnClickListener(null);
        backArrowView = null;

        this.target = null;
    }
}
