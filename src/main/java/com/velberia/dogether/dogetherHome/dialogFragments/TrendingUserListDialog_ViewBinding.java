/*
 * Adds the retry action button to the CustomUserList bindings for TrendingUserListDialog. A
 * debounced click calls the dialog's onRetryButtonClicked. unbind releases the superclass
 * bindings, then removes the listener and the stored button.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.abstractClasses.CustomUserList_ViewBinding;

public class TrendingUserListDialog_ViewBinding<T extends TrendingUserListDialog> extends CustomUserList_ViewBinding<T> {
  private View retryActionButton;

  public TrendingUserListDialog_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // Throws if the layout has no retry_action_button, naming the bound method in the error text.
    view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onRetryButtonClicked'");
    retryActionButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRetryButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    super.unbind();

    retryActionButton.setOnClickListener(null);
    retryActionButton = null;
  }
}
