/*
 * ButterKnife binding for RequestedInvitedNotifications. The constructor finds each annotated view
 * in the inflated layout, assigns it to the fragment's field and makes the back button call
 * onBackButtonPressed. unbind clears those fields, removes the click listener and forgets the
 * target, so the fragment keeps no views after its view is destroyed.
 */
package com.velberia.dogether.dogetherHome.abstractClasses;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class RequestedInvitedNotifications_ViewBinding <T extends RequestedInvitedNotifications> implements Unbinder {
  /**
   * Null after unbind, so a second unbind throws IllegalStateException.
   */
  protected T target;

  /**
   * Held so unbind can remove the click listener.
   */
  private View backButtonView;

  public RequestedInvitedNotifications_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has a different type,
    // and the quoted field name appears in that error.
    target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.requested_invited_dialog_title, "field 'dialogTitle'", TextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.requested_invited_dialog_swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.requested_invited_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.requested_invited_progress_bar, "field 'progressBar'", RelativeLayout.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.requested_invited_no_internet_connection_layout, "field 'noInternetLayout'", RelativeLayout.class);
    target.noInternetImage = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImage'", ImageView.class);
    target.emptyScreenLayout = Utils.findRequiredViewAsType(source, R.id.requested_invited_empty_screen_layout, "field 'emptyScreenLayout'", RelativeLayout.class);
    target.emptyScreenImage = Utils.findRequiredViewAsType(source, R.id.empty_screen_image_view, "field 'emptyScreenImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.requested_invited_back_button, "method 'onBackButtonPressed'");
    backButtonView = view;
    // Debouncing ignores taps in quick succession, so a rapid double tap schedules a single
    // delayed dismissal.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice; the first unbind sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dialogTitle = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.progressBar = null;
    target.noInternetLayout = null;
    target.noInternetImage = null;
    target.emptyScreenLayout = null;
    target.emptyScreenImage = null;

    // Dropping the listener removes the anonymous class's reference to the fragment.
    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
