/*
 * Connects the views of one notification row or footer layout to a
 * RequestedInvitedNotificationAdapter.ViewHolder and routes taps on the row body and the retry
 * prompt to its onClick. Every lookup tolerates a missing id, so the same binding works for both
 * layouts and leaves absent fields null. unbind clears the fields and detaches the two listeners
 * it kept; it may be called once, and a second call throws.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class RequestedInvitedNotificationAdapter$ViewHolder_ViewBinding<T extends RequestedInvitedNotificationAdapter.ViewHolder> implements Unbinder {
  /**
   * Cleared by unbind; null means the bindings are already gone.
   */
  protected T target;

  private View viewNotificationLayout;

  private View viewTapToRetry;

  public RequestedInvitedNotificationAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    // The picture, message and time are display-only, so they are filled without keeping a view
    // for unbind.
    target.profileImage = Utils.findOptionalViewAsType(source, R.id.simple_text_notification_profile_picture, "field 'profileImage'", SelectableRoundedImageView.class);
    target.notificationMessage = Utils.findOptionalViewAsType(source, R.id.simple_text_notification_message, "field 'notificationMessage'", TextView.class);
    target.notificationTime = Utils.findOptionalViewAsType(source, R.id.simple_text_notification_updated_time, "field 'notificationTime'", TextView.class);
    View view;
    // Tapping the row body opens the notification's post through the holder's onClick.
    view = source.findViewById(R.id.simple_text_notification_layout);
    target.simpleTextNotificationLayout = Utils.castView(view, R.id.simple_text_notification_layout, "field 'simpleTextNotificationLayout'", RelativeLayout.class);
    if (view != null) {
      viewNotificationLayout = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    // The footer container, spinner and empty-state text are found by their own ids; each stays
    // null when the inflated layout lacks its id.
    target.noMoreNotificationLayout = Utils.findOptionalViewAsType(source, R.id.progress_bar_layout, "field 'noMoreNotificationLayout'", RelativeLayout.class);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.noMorePostsText = Utils.findOptionalViewAsType(source, R.id.no_more_posts_text, "field 'noMorePostsText'", TextView.class);
    // The retry prompt is the only clickable footer view.
    view = source.findViewById(R.id.tap_to_retry_layout);
    target.tapToRetryLayout = Utils.castView(view, R.id.tap_to_retry_layout, "field 'tapToRetryLayout'", LinearLayout.class);
    if (view != null) {
      viewTapToRetry = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.profileImage = null;
    target.notificationMessage = null;
    target.notificationTime = null;
    target.simpleTextNotificationLayout = null;
    target.noMoreNotificationLayout = null;
    target.progressBar = null;
    target.noMorePostsText = null;
    target.tapToRetryLayout = null;

    // Only views that received a listener are reset, each to null, so they stop calling the
    // holder.
    if (viewNotificationLayout != null) {
      viewNotificationLayout.setOnClickListener(null);
      viewNotificationLayout = null;
    }
    if (viewTapToRetry != null) {
      viewTapToRetry.setOnClickListener(null);
      viewTapToRetry = null;
    }

    this.target = null;
  }
}
