/*
 * Adds the retry button's click binding to the bindings that CustomUserList_ViewBinding sets up
 * for BlockedUserListDialog. The button is required, so construction throws if the layout lacks
 * it, and a click calls onRetryButtonClicked, which restarts the first-page load.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.abstractClasses.CustomUserList_ViewBinding;

public class BlockedUserListDialog_ViewBinding<T extends BlockedUserListDialog> extends CustomUserList_ViewBinding<T>
{
    private View retryButtonView;

    public BlockedUserListDialog_ViewBinding(final T target, View source)
    {
        super(target, source);

        View view;
        view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onRetryButtonClicked'");
        retryButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View view)
            {
                target.onRetryButtonClicked();
            }
        });
    }

    @Override public void unbind()
    {
        // The base bindings are released by super before the retry button's listener is removed.
        super.unbind();

        retryButtonView.setOnClickListener(null);
        retryButtonView = null;
    }
}
