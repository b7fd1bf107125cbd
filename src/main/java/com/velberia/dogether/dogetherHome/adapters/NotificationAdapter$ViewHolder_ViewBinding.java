/*
 * Binds a NotificationAdapter.ViewHolder to the views of the item layout it was inflated from and
 * wires their click handling. The constructor looks up each view id in the given root. Any id the
 * layout lacks leaves its holder field null, and its listener is skipped. Clicks are forwarded to
 * the holder's onClick, openJoinRequestsNotificationDialog or openInvitationsNotificationDialog.
 * unbind undoes all of this and may run only once per binding.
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

/**
 * The type parameter lets the same binding fill any subclass of the holder, since it only writes
 * the fields the holder declares.
 */
public class NotificationAdapter$ViewHolder_ViewBinding<T extends NotificationAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Each of these View fields keeps a view that was given a click listener, only so that unbind
   * can detach that listener later; a field stays null when the inflated layout has no view with
   * that id.
   */
  private View simpleTextNotificationLayoutView;

  private View tapToRetryLayoutView;

  private View joinRequestsNotificationLayoutView;

  private View invitationNotificationLayoutView;

  private View acceptButtonView;

  private View declineButtonView;

  /**
   * Optional lookups are used throughout because one holder class is bound against four different
   * layouts, each containing only some of these ids; a missing id must not fail the bind.
   */
  public NotificationAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.profileImage = Utils.findOptionalViewAsType(source, R.id.simple_text_notification_profile_picture, "field 'profileImage'", SelectableRoundedImageView.class);
    target.notificationMessage = Utils.findOptionalViewAsType(source, R.id.simple_text_notification_message, "field 'notificationMessage'", TextView.class);
    target.notificationTime = Utils.findOptionalViewAsType(source, R.id.simple_text_notification_updated_time, "field 'notificationTime'", TextView.class);
    View view;
    // The raw view is fetched first so the same reference can be cast into the typed holder field
    // and, if it exists, also receive a listener; the null check decides both whether a listener
    // is attached and whether the view is tracked for unbind.
    view = source.findViewById(R.id.simple_text_notification_layout);
    target.simpleTextNotificationLayout = Utils.castView(view, R.id.simple_text_notification_layout, "field 'simpleTextNotificationLayout'", RelativeLayout.class);
    if (view != null) {
      simpleTextNotificationLayoutView = view;
      // ButterKnife's debouncing listener ignores repeat clicks that arrive in quick succession,
      // so a fast double tap reaches the holder once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    target.requestLayout = Utils.findOptionalViewAsType(source, R.id.simple_text_notification_request_layout, "field 'requestLayout'", LinearLayout.class);
    target.noMoreNotificationLayout = Utils.findOptionalViewAsType(source, R.id.progress_bar_layout, "field 'noMoreNotificationLayout'", RelativeLayout.class);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.noMorePostsText = Utils.findOptionalViewAsType(source, R.id.no_more_posts_text, "field 'noMorePostsText'", TextView.class);
    view = source.findViewById(R.id.tap_to_retry_layout);
    target.tapToRetryLayout = Utils.castView(view, R.id.tap_to_retry_layout, "field 'tapToRetryLayout'", LinearLayout.class);
    if (view != null) {
      tapToRetryLayoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    target.joinRequestsImageView = Utils.findOptionalViewAsType(source, R.id.join_request_notification_profile_picture, "field 'joinRequestsImageView'", SelectableRoundedImageView.class);
    target.joinRequestsCount = Utils.findOptionalViewAsType(source, R.id.join_requests_count, "field 'joinRequestsCount'", TextView.class);
    // Unlike the other clickable layouts, the join-requests bar calls a dedicated holder method
    // instead of the shared onClick, which dispatches on the clicked view's id.
    view = source.findViewById(R.id.join_requests_notification_layout);
    target.joinRequestsNotificationBar = Utils.castView(view, R.id.join_requests_notification_layout, "field 'joinRequestsNotificationBar'", RelativeLayout.class);
    if (view != null) {
      joinRequestsNotificationLayoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.openJoinRequestsNotificationDialog();
        }
      });
    }
    target.invitationsImageView = Utils.findOptionalViewAsType(source, R.id.invitation_notification_profile_picture, "field 'invitationsImageView'", SelectableRoundedImageView.class);
    target.invitationsCount = Utils.findOptionalViewAsType(source, R.id.invitaions_count, "field 'invitationsCount'", TextView.class);
    view = source.findViewById(R.id.invitation_notification_layout);
    target.invitationsNotificationBar = Utils.castView(view, R.id.invitation_notification_layout, "field 'invitationsNotificationBar'", RelativeLayout.class);
    if (view != null) {
      invitationNotificationLayoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.openInvitationsNotificationDialog();
        }
      });
    }
    // The accept and decline buttons have no holder field; only their listeners are bound, so
    // these private fields are the sole references used to detach them. Both route to onClick,
    // which tells them apart by id.
    view = source.findViewById(R.id.simple_text_notification_accept_button);
    if (view != null) {
      acceptButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.simple_text_notification_decline_button);
    if (view != null) {
      declineButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so a second call finds null here and throws
    // IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every holder field drops the holder's references to views from this layout, so the
    // holder does not keep them after unbinding.
    target.profileImage = null;
    target.notificationMessage = null;
    target.notificationTime = null;
    target.simpleTextNotificationLayout = null;
    target.requestLayout = null;
    target.noMoreNotificationLayout = null;
    target.progressBar = null;
    target.noMorePostsText = null;
    target.tapToRetryLayout = null;
    target.joinRequestsImageView = null;
    target.joinRequestsCount = null;
    target.joinRequestsNotificationBar = null;
    target.invitationsImageView = null;
    target.invitationsCount = null;
    target.invitationsNotificationBar = null;

    // Only views that actually received a listener in the constructor are non-null here, so each
    // detach is guarded the same way the attach was.
    if (simpleTextNotificationLayoutView != null) {
      simpleTextNotificationLayoutView.setOnClickListener(null);
      simpleTextNotificationLayoutView = null;
    }
    if (tapToRetryLayoutView != null) {
      tapToRetryLayoutView.setOnClickListener(null);
      tapToRetryLayoutView = null;
    }
    if (joinRequestsNotificationLayoutView != null) {
      joinRequestsNotificationLayoutView.setOnClickListener(null);
      joinRequestsNotificationLayoutView = null;
    }
    if (invitationNotificationLayoutView != null) {
      invitationNotificationLayoutView.setOnClickListener(null);
      invitationNotificationLayoutView = null;
    }
    if (acceptButtonView != null) {
      acceptButtonView.setOnClickListener(null);
      acceptButtonView = null;
    }
    if (declineButtonView != null) {
      declineButtonView.setOnClickListener(null);
      declineButtonView = null;
    }

    this.target = null;
  }
}
