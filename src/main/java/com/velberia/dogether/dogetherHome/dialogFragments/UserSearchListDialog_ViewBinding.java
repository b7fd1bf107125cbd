/*
 * Binds the retry button of the user suggestion dialog on top of the bindings inherited from
 * CustomUserList_ViewBinding. A click calls onRetryButtonClicked, and unbind releases the listener
 * after the inherited cleanup.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.abstractClasses.CustomUserList_ViewBinding;

public class UserSearchListDialog_ViewBinding<T extends UserSearchListDialog>
        extends CustomUserList_ViewBinding<T> {

    private View retryButtonView;

    public UserSearchListDialog_ViewBinding(final T target, View source) {
        super(target, source);

        View view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onRetryButtonClicked'");
        retryButtonView = view;
        // DebouncingOnClickListener drops rapid repeat taps, so one burst of clicks starts only
        // one reload.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRetryButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        super.unbind();

        retryButtonView.setOnClickListener(null);
        retryButtonView = null;
    }
}
