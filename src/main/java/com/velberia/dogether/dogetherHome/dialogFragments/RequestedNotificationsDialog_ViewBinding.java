/*
 * Wires the retry action button for RequestedNotificationsDialog on top of the
 * RequestedInvitedNotifications bindings made by the superclass constructor. A debounced click
 * calls the dialog's retryButton. unbind releases the superclass bindings first, then removes the
 * listener and drops the button reference.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.abstractClasses.RequestedInvitedNotifications_ViewBinding;

public class RequestedNotificationsDialog_ViewBinding<T extends RequestedNotificationsDialog> extends RequestedInvitedNotifications_ViewBinding<T> {
  private View retryActionButton;

  public RequestedNotificationsDialog_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // Throws if the layout has no retry_action_button; the text names the bound method in that
    // error.
    view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'retryButton'");
    retryActionButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.retryButton();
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
