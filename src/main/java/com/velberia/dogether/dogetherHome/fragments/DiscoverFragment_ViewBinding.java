/*
 * Connects a DiscoverFragment to its inflated layout. The constructor fills the five view fields
 * and routes clicks on the retry button and the search bar to the fragment's onClick, which tells
 * them apart by id. unbind undoes all of it. findRequiredViewAsType and findRequiredView fail when
 * an id is absent, so every id used here must exist in the fragment's layout.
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

public class DiscoverFragment_ViewBinding<T extends DiscoverFragment> implements Unbinder {
  protected T target;

  /**
   * Both click views are kept so that unbind can detach their listeners.
   */
  private View retryButtonView;

  private View searchBarView;

  public DiscoverFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.discover_feeds_progress_bar, "field 'progressBarLayout'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.discover_fragment_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.noInternetConnectionLayout = Utils.findRequiredViewAsType(source, R.id.discover_feeds_no_internet_connection_layout, "field 'noInternetConnectionLayout'", RelativeLayout.class);
    target.noInternetImageView = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImageView'", ImageView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.discover_fragment_swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onClick'");
    retryButtonView = view;
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so rapid taps reach
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.discover_feeds_search_bar, "method 'onClick'");
    searchBarView = view;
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
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling these fields is what the fragment's null checks and NullPointerException catches
    // allow for once onDestroyView has run.
    target.progressBarLayout = null;
    target.recyclerView = null;
    target.noInternetConnectionLayout = null;
    target.noInternetImageView = null;
    target.mSwipeRefreshLayout = null;

    retryButtonView.setOnClickListener(null);
    retryButtonView = null;
    searchBarView.setOnClickListener(null);
    searchBarView = null;

    this.target = null;
  }
}
