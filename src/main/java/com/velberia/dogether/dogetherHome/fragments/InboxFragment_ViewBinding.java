/*
 * Binds the inbox fragment's seven views from the inflated layout into its fields and routes taps
 * on the retry button to its onClick. unbind nulls those fields, removes the click listener and
 * drops the fragment; a second unbind throws IllegalStateException.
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

public class InboxFragment_ViewBinding<T extends InboxFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View retryActionView;

  public InboxFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.newMessageLayout = Utils.findRequiredViewAsType(source, R.id.inbox_fragment_new_message_layout, "field 'newMessageLayout'", LinearLayout.class);
    target.emptyScreenImage = Utils.findRequiredViewAsType(source, R.id.empty_screen_image_view, "field 'emptyScreenImage'", ImageView.class);
    target.noInternetConnectionLayout = Utils.findRequiredViewAsType(source, R.id.inbox_fragment_no_internet_connection_layout, "field 'noInternetConnectionLayout'", LinearLayout.class);
    target.noInternetImageView = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImageView'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.inbox_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.inbox_fragment_progress_bar, "field 'progressBar'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.inbox_fragment_swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // The retry button is required but not stored in the fragment; its view is only used here and
    // in unbind.
    view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onClick'");
    retryActionView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not start two
    // retries.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.newMessageLayout = null;
    target.emptyScreenImage = null;
    target.noInternetConnectionLayout = null;
    target.noInternetImageView = null;
    target.recyclerView = null;
    target.progressBar = null;
    target.swipeRefreshLayout = null;

    // Clearing the listener stops taps after unbind from calling into a fragment whose views are
    // null.
    retryActionView.setOnClickListener(null);
    retryActionView = null;

    this.target = null;
  }
}
