package com.velberia.dogether.dogetherHome.dialogFragments;

import android.view.View;

import butterknife.a.a_2;
import butterknife.a.b_2;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.abstractClasses.CustomUserList_ViewBinding;

/**
 * Adds the retry-button click handler on top of the base list binding.
 */
public class BlockedUserListDialog_ViewBinding<T extends BlockedUserListDialog> extends CustomUserList_ViewBinding<T>
{
    private View retryButtonView;

    public BlockedUserListDialog_ViewBinding(final T target, View source)
    {
        super(target, source);

        View view;
        view = b_2.findRequiredView(source, R.id.retry_action_button, "method 'onRetryButtonClicked'");
        retryButtonView = view;
        view.setOnClickListener(new a_2()
        {
            @Override public void doClick(View view)
            {
                target.onRetryButtonClicked();
            }
        });
    }

    @Override public void unbind()
    {
        // The base bindings are cleared first, then the retry listener.
        super.unbind();

        retryButtonView.setOnClickListener(null);
        retryButtonView = null;
    }
}
