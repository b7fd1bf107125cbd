/*
 * Adds the retry button's click route on top of the CustomUserList bindings, which the superclass
 * constructor sets up first. unbind clears the base bindings and then removes this listener.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.abstractClasses.CustomUserList_ViewBinding;

public class FollowersListDialog_ViewBinding<T extends FollowersListDialog> extends CustomUserList_ViewBinding<T> {
  private View retryButtonView;

  public FollowersListDialog_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onRetryButtonClicked'");
    retryButtonView = view;
    // Repeat taps are ignored until the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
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
