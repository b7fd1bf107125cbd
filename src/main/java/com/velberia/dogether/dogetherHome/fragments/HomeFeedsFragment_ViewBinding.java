/*
 * Connects a HomeFeedsFragment to its inflated layout. The constructor stores each required view
 * in the fragment's fields and routes the retry and auto-refresh buttons to onClick and
 * refreshFeeds. unbind, called once when the fragment's view is destroyed, nulls those fields and
 * removes both click listeners; a second call throws. Because unbind nulls the fragment's views,
 * the fragment's asynchronous callbacks check for null or catch NullPointerException.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class HomeFeedsFragment_ViewBinding<T extends HomeFeedsFragment> implements Unbinder {
  protected T target;

  private View retryButton;

  /**
   * Kept so unbind can remove the listener from this button, which the fragment does not hold as a
   * field.
   */
  private View autoRefreshButton;

  public HomeFeedsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws right away if the id is missing or the view has an unexpected type, and
    // the message names the field.
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.home_feeds_progress_bar, "field 'progressBarLayout'", LinearLayout.class);
    target.noInternetConnectionLayout = Utils.findRequiredViewAsType(source, R.id.home_feeds_no_internet_connection_layout, "field 'noInternetConnectionLayout'", RelativeLayout.class);
    target.noInternetImageView = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImageView'", ImageView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.home_feeds_swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.home_feeds_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.autoRefreshLayout = Utils.findRequiredViewAsType(source, R.id.home_feeds_auto_refresh_layout, "field 'autoRefreshLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onClick'");
    retryButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The auto-refresh button calls refreshFeeds without the view, unlike retry, which passes the
    // clicked view so onClick can switch on its id. Both listeners are debounced, so a fast double
    // tap triggers one call.
    view = Utils.findRequiredView(source, R.id.auto_refresh_button, "method 'refreshFeeds'");
    autoRefreshButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshFeeds();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBarLayout = null;
    target.noInternetConnectionLayout = null;
    target.noInternetImageView = null;
    target.mSwipeRefreshLayout = null;
    target.recyclerView = null;
    target.autoRefreshLayout = null;

    // Removing the listeners means a click after teardown no longer reaches the fragment, and the
    // views no longer hold a reference to it.
    retryButton.setOnClickListener(null);
    retryButton = null;
    autoRefreshButton.setOnClickListener(null);
    autoRefreshButton = null;

    this.target = null;
  }
}
