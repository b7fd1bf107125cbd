/*
 * Wires FollowFBFriendsDialog's six view fields and its click handlers to the inflated layout and
 * clears them again in unbind. The back and retry views are required and both call onClick. The
 * invite button is looked up with plain findViewById and wired only if the layout contains it, to
 * match @Optional on openInviteDialog. The dialog binds in onViewCreated and unbinds from
 * onDestroyView, after which every bound field is null.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class FollowFBFriendsDialog_ViewBinding<T extends FollowFBFriendsDialog> implements Unbinder {
  protected T target;

  private View backButtonView;

  private View retryButtonView;

  private View inviteButtonView;

  public FollowFBFriendsDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws if the id is missing or the view is not of the stated
    // class, so a layout lacking one of these views fails when binding.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.follow_fb_friends_title_text, "field 'titleText'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.follow_fb_friends_recycler, "field 'recyclerView'", RecyclerView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.follow_fb_friends_progress_bar_layout, "field 'progressBarLayout'", LinearLayout.class);
    target.noInternetConnectionLayout = Utils.findRequiredViewAsType(source, R.id.follow_fb_friends_no_internet_connection_layout, "field 'noInternetConnectionLayout'", RelativeLayout.class);
    target.noInternetImage = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImage'", ImageView.class);
    target.emptyScreenLayout = Utils.findRequiredViewAsType(source, R.id.follow_fb_friends_empty_layout, "field 'emptyScreenLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.follow_fb_friends_back_ripple_button, "method 'onClick'");
    backButtonView = view;
    // The debouncing listener ignores repeat taps until the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onClick'");
    retryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // A missing invite button raises no error here; inviteButtonView simply stays null.
    view = source.findViewById(R.id.invite_facebook_friends_card_invite_button);
    if (view != null) {
      inviteButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.openInviteDialog();
        }
      });
    }
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind after target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleText = null;
    target.recyclerView = null;
    target.progressBarLayout = null;
    target.noInternetConnectionLayout = null;
    target.noInternetImage = null;
    target.emptyScreenLayout = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
    retryButtonView.setOnClickListener(null);
    retryButtonView = null;
    // This null check matches the optional lookup in the constructor.
    if (inviteButtonView != null) {
      inviteButtonView.setOnClickListener(null);
      inviteButtonView = null;
    }

    this.target = null;
  }
}
