/*
 * Connects a DoersListFragment to its inflated layout. The constructor looks up each required view
 * by id, stores it in the fragment's fields, and sends retry-button clicks to the fragment's
 * onClick. unbind is called once the view is torn down: it nulls those fields and removes the
 * click listener, and calling it a second time throws.
 */
package com.velberia.dogether.dogetherHome.fragments;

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

public class DoersListFragment_ViewBinding<T extends DoersListFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener from the same view it was set on, because the
   * fragment has no field of its own for this button.
   */
  private View retryButton;

  public DoersListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the view is bound if the id is missing from the layout or the view
    // has another type, and the message names the field, so a layout mismatch shows up at creation
    // time instead of as a later null.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.doers_invited_users_list_progress_bar, "field 'progressBar'", LinearLayout.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.doers_invited_users_list_no_internet_connection_layout, "field 'noInternetLayout'", RelativeLayout.class);
    target.noInternetImage = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImage'", ImageView.class);
    target.emptyScreenLayout = Utils.findRequiredViewAsType(source, R.id.doers_invited_empty_users_layout, "field 'emptyScreenLayout'", RelativeLayout.class);
    target.emptyScreenImage = Utils.findRequiredViewAsType(source, R.id.empty_users_list_image, "field 'emptyScreenImage'", ImageView.class);
    target.emptyUsersListText = Utils.findRequiredViewAsType(source, R.id.empty_users_list_text, "field 'emptyUsersListText'", TextView.class);
    target.doersListRecyclerView = Utils.findRequiredViewAsType(source, R.id.doers_invited_users_list_recycler_view, "field 'doersListRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onClick'");
    retryButton = view;
    // The debouncing listener ignores quick repeat clicks, so a double tap does not start two
    // retries.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBar = null;
    target.noInternetLayout = null;
    target.noInternetImage = null;
    target.emptyScreenLayout = null;
    target.emptyScreenImage = null;
    target.emptyUsersListText = null;
    target.doersListRecyclerView = null;

    retryButton.setOnClickListener(null);
    retryButton = null;

    this.target = null;
  }
}
