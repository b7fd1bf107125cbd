/*
 * Extends the parent list binding with a click handler on the retry button that calls the dialog's
 * retryButton. The button view is kept in a field so that unbind can first let the parent clear
 * its own fields, then remove the listener and release the view.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.abstractClasses.RequestedInvitedNotifications_ViewBinding;

public class InvitedNotificationsDialog_ViewBinding<T extends InvitedNotificationsDialog>
        extends RequestedInvitedNotifications_ViewBinding<T> {

    private View retryButtonView;

    @UiThread
    public InvitedNotificationsDialog_ViewBinding(final T target, View source) {
        super(target, source);

        View view;
        view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'retryButton'");
        retryButtonView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid
        // double tap starts a single reload.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.retryButton();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        super.unbind();
        retryButtonView.setOnClickListener(null);
        retryButtonView = null;
    }
}
