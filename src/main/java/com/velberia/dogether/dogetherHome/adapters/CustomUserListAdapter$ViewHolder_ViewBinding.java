/*
 * Wires a CustomUserListAdapter.ViewHolder to the views of one inflated row, and later undoes that
 * wiring. The constructor looks up each view by id in the given row and stores it in the holder's
 * fields. Clicks on the follow button, unblock button, retry layout and whole item layout all go
 * to the holder's single onClick through debouncing listeners. Any id may be missing from the row,
 * since the holder serves both user rows and the loading row; a missing view leaves its field null
 * and gets no listener. unbind may run only once; a second call throws.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.roundview.RoundTextView;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class CustomUserListAdapter$ViewHolder_ViewBinding<T extends CustomUserListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Views that received a click listener, kept here so unbind can remove the listener; each stays
   * null when its id is absent from the row.
   */
  private View followButtonView;

  private View itemLayoutView;

  private View blockButtonView;

  private View retryLayoutView;

  public CustomUserListAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A null lookup result is tolerated: the field simply gets null, and the listener below is
    // attached only when the view exists.
    view = source.findViewById(R.id.likes_reposts_recycler_item_user_follow_button);
    target.followButton = Utils.castView(view, R.id.likes_reposts_recycler_item_user_follow_button, "field 'followButton'", ImageView.class);
    if (view != null) {
      followButtonView = view;
      // The debouncing listener drops a click that arrives before the previous one has been
      // handled, so a double tap does not fire onClick twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
    target.profileImage = Utils.findOptionalViewAsType(source, R.id.likes_reposts_recycler_item_user_profile_image, "field 'profileImage'", SelectableRoundedImageView.class);
    target.fullName = Utils.findOptionalViewAsType(source, R.id.likes_reposts_recycler_item_full_name, "field 'fullName'", TextView.class);
    target.userName = Utils.findOptionalViewAsType(source, R.id.likes_reposts_recycler_item_user_name, "field 'userName'", TextView.class);
    target.doersTick = Utils.findOptionalViewAsType(source, R.id.likes_reposts_recycler_item_user_doers_tick, "field 'doersTick'", ImageView.class);
    view = source.findViewById(R.id.likes_reposts_recycler_item_unblock_button);
    target.blockButton = Utils.castView(view, R.id.likes_reposts_recycler_item_unblock_button, "field 'blockButton'", RoundTextView.class);
    if (view != null) {
      blockButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    view = source.findViewById(R.id.tap_to_retry_layout);
    target.tapToRetryLayout = Utils.castView(view, R.id.tap_to_retry_layout, "field 'tapToRetryLayout'", LinearLayout.class);
    if (view != null) {
      retryLayoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
    // The item layout is only listened to, not stored in a holder field; its clicks reach the same
    // onClick as the buttons.
    view = source.findViewById(R.id.like_reposts_recycler_item_layout);
    if (view != null) {
      itemLayoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of this method, so a repeated call fails here instead of
    // touching a released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the holder's view fields drops its references to this row's views.
    target.followButton = null;
    target.profileImage = null;
    target.fullName = null;
    target.userName = null;
    target.doersTick = null;
    target.blockButton = null;
    target.progressBar = null;
    target.tapToRetryLayout = null;

    // Each listener is removed before its reference is dropped, so the view no longer calls back
    // into the holder.
    if (followButtonView != null) {
      followButtonView.setOnClickListener(null);
      followButtonView = null;
    }
    if (blockButtonView != null) {
      blockButtonView.setOnClickListener(null);
      blockButtonView = null;
    }
    if (retryLayoutView != null) {
      retryLayoutView.setOnClickListener(null);
      retryLayoutView = null;
    }
    if (itemLayoutView != null) {
      itemLayoutView.setOnClickListener(null);
      itemLayoutView = null;
    }

    this.target = null;
  }
}
