/*
 * Generated ButterKnife binding for NotificationFragment. The constructor finds each required view
 * by id, assigns it into the fragment's fields, and routes the retry button's clicks to onClick.
 * unbind clears the fields and the click listener, and a second call throws because target is
 * already null.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

/**
 * The type parameter lets the binding write the fragment's package-visible fields directly.
 */
public class NotificationFragment_ViewBinding<T extends NotificationFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener it set.
   */
  private View retryActionButtonView;

  public NotificationFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.notifications_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.emptyNotificationLayout = Utils.findRequiredViewAsType(source, R.id.empty_notification_layout, "field 'emptyNotificationLayout'", LinearLayout.class);
    target.emptyNotificationImageView = Utils.findRequiredViewAsType(source, R.id.empty_screen_image_view, "field 'emptyNotificationImageView'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.notification_fragment_progress_bar, "field 'progressBar'", LinearLayout.class);
    target.noInternetConnectionLayout = Utils.findRequiredViewAsType(source, R.id.notification_no_internet_connection_layout, "field 'noInternetConnectionLayout'", LinearLayout.class);
    target.noInternetImageView = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImageView'", ImageView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.notification_fragment_swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onClick'");
    retryActionButtonView = view;
    // The debouncing listener drops repeated clicks until the main thread posts its re-enable
    // step.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target being null marks a binding that was already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.emptyNotificationLayout = null;
    target.emptyNotificationImageView = null;
    target.progressBar = null;
    target.noInternetConnectionLayout = null;
    target.noInternetImageView = null;
    target.mSwipeRefreshLayout = null;

    // The listener is removed so the button no longer holds a reference back to the fragment.
    retryActionButtonView.setOnClickListener(null);
    retryActionButtonView = null;

    this.target = null;
  }
}
