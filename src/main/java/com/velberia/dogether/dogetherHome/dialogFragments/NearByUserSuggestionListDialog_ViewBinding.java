/*
 * Extends the parent user-list binding with a click handler on the retry button that calls
 * onRetryButtonClicked. The button is kept in a field so that unbind, after the parent has cleared
 * its own fields, can remove the listener and release the view.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.abstractClasses.CustomUserList_ViewBinding;

public class NearByUserSuggestionListDialog_ViewBinding<T extends NearByUserSuggestionListDialog>
        extends CustomUserList_ViewBinding<T> {

    private View retryButtonView;

    @UiThread
    public NearByUserSuggestionListDialog_ViewBinding(final T target, View source) {
        super(target, source);

        View view;
        // Fails with an error naming onRetryButtonClicked if the layout has no
        // retry_action_button.
        view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onRetryButtonClicked'");

        retryButtonView = view;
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
