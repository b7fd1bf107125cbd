/*
 * Wires the retry button of FollowingsListDialog to onRetryButtonClicked() through a debouncing
 * click listener, on top of the bindings that the CustomUserList binding makes.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.abstractClasses.CustomUserList_ViewBinding;

public class FollowingsListDialog_ViewBinding<T extends FollowingsListDialog> extends CustomUserList_ViewBinding<T> {

    /**
     * Kept so unbind() can detach the click listener.
     */
    private View retryButton;

    public FollowingsListDialog_ViewBinding(final T target, View source) {
        super(target, source);

        View view;

        view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onRetryButtonClicked'");
        retryButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRetryButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // The base bindings are released first, and then the retry button's listener and its
        // reference are cleared.
        super.unbind();

        retryButton.setOnClickListener(null);
        retryButton = null;
    }
}
