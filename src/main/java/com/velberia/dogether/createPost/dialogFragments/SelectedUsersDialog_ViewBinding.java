/*
 * Looks up each view a SelectedUsersDialog needs in an inflated layout by resource id and stores
 * it in the dialog's matching field. The cancel and retry views also get debouncing click
 * listeners that forward to the dialog's onClick. The constructor does every lookup at once.
 * unbind reverses it: it nulls the fields, detaches both listeners and clears target, so a binding
 * can be unbound only once.
 */
package com.velberia.dogether.createPost.dialogFragments;

import android.support.design.widget.AppBarLayout;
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
import com.velberia.dogether.utils.RippleView;

public class SelectedUsersDialog_ViewBinding<T extends SelectedUsersDialog> implements Unbinder {
  /**
   * Dialog whose fields this binding fills; unbind sets it to null, which is how a second unbind
   * is detected and rejected.
   */
  protected T target;

  /**
   * Held only so unbind can remove the click listener from the cancel view.
   */
  private View viewCancelButton;

  /**
   * The retry view has no dialog field, so this reference is the only way unbind can reach it to
   * remove its listener.
   */
  private View viewRetryButton;

  public SelectedUsersDialog_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for the two views that need both a lookup and a click listener.
    View view;
    target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.tag_users_title_text, "field 'dialogTitle'", TextView.class);
    // findRequiredView fails with this description if the id is not in the layout; castView then
    // checks that the view is an ImageView.
    view = Utils.findRequiredView(source, R.id.tag_users_cancel_button, "field 'cancelButton' and method 'onClick'");
    target.cancelButton = Utils.castView(view, R.id.tag_users_cancel_button, "field 'cancelButton'", ImageView.class);
    viewCancelButton = view;
    // The debouncing listener collapses rapid repeated taps into one onClick call on the dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.tag_users_list_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.noInternetConnectionLayout = Utils.findRequiredViewAsType(source, R.id.tag_users_no_internet_connection_layout, "field 'noInternetConnectionLayout'", RelativeLayout.class);
    target.emptyScreenLayout = Utils.findRequiredViewAsType(source, R.id.tag_users_empty_list_layout, "field 'emptyScreenLayout'", RelativeLayout.class);
    target.recyclerViewParent = Utils.findRequiredViewAsType(source, R.id.tag_users_list_recycler_view_parent, "field 'recyclerViewParent'", RelativeLayout.class);
    target.noInternetImageView = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImageView'", ImageView.class);
    target.emptyScreenImage = Utils.findRequiredViewAsType(source, R.id.empty_users_list_image, "field 'emptyScreenImage'", ImageView.class);
    target.emptyUsersListText = Utils.findRequiredViewAsType(source, R.id.empty_users_list_text, "field 'emptyUsersListText'", TextView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.tag_users_progress_bar, "field 'progressBarLayout'", LinearLayout.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.tag_users_search_bar, "field 'searchBar'", AppBarLayout.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.tag_users_save_button, "field 'saveButton'", RippleView.class);
    // Only the click is wired for the retry button; the dialog keeps no field for it.
    view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onClick'");
    viewRetryButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call fails here because target was already nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dialogTitle = null;
    target.cancelButton = null;
    target.recyclerView = null;
    target.noInternetConnectionLayout = null;
    target.emptyScreenLayout = null;
    target.recyclerViewParent = null;
    target.noInternetImageView = null;
    target.emptyScreenImage = null;
    target.emptyUsersListText = null;
    target.progressBarLayout = null;
    target.searchBar = null;
    target.saveButton = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer reach the dialog.
    viewCancelButton.setOnClickListener(null);
    viewCancelButton = null;
    viewRetryButton.setOnClickListener(null);
    viewRetryButton = null;

    this.target = null;
  }
}
