/*
 * Fills each view field of a TagUsersDialog from an inflated layout by resource id, and fails if a
 * required view is missing or has the wrong type. unbind nulls every field again. No click
 * listeners are attached here; the dialog wires its own in setupSearch, updateSelectedCount and
 * onSelectionChanged.
 */
package com.velberia.dogether.createPost.dialogFragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.utils.RippleView;

public class TagUsersDialog_ViewBinding<T extends TagUsersDialog> implements Unbinder {
  /**
   * Dialog being bound; unbind sets it to null so a repeated unbind is rejected.
   */
  protected T target;

  /**
   * Every lookup runs here at once, so the dialog's fields are usable as soon as this returns,
   * before setupSearch reads them.
   */
  public TagUsersDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.tag_users_cancel_button, "field 'cancelButton'", ImageView.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.tag_users_save_button, "field 'saveButton'", RippleView.class);
    target.searchUser = Utils.findRequiredViewAsType(source, R.id.tag_users_search_button, "field 'searchUser'", TextView.class);
    target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.tag_users_title_text, "field 'dialogTitle'", TextView.class);
    target.nakliSnackBarKaText = Utils.findRequiredViewAsType(source, R.id.tag_users_selected_count_textview, "field 'nakliSnackBarKaText'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.tag_users_list_recyclerview, "field 'recyclerView'", RecyclerView.class);
    // The retry button is bound as a plain field; its click is wired by the dialog, not here.
    target.tapToRetryLayout = Utils.findRequiredViewAsType(source, R.id.retry_action_button, "field 'tapToRetryLayout'", Button.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.tag_users_progress_bar, "field 'progressBarLayout'", LinearLayout.class);
    target.noInternetConnectionLayout = Utils.findRequiredViewAsType(source, R.id.tag_users_no_internet_connection_layout, "field 'noInternetConnectionLayout'", RelativeLayout.class);
    target.noInternetImageView = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImageView'", ImageView.class);
    target.emptyListLayout = Utils.findRequiredViewAsType(source, R.id.tag_users_empty_list_layout, "field 'emptyListLayout'", RelativeLayout.class);
    target.emptyScreenImage = Utils.findRequiredViewAsType(source, R.id.empty_users_list_image, "field 'emptyScreenImage'", ImageView.class);
    target.emptyUsersListText = Utils.findRequiredViewAsType(source, R.id.empty_users_list_text, "field 'emptyUsersListText'", TextView.class);
    target.nakliSnackBar = Utils.findRequiredViewAsType(source, R.id.tag_users_selected_count_layout, "field 'nakliSnackBar'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field lets the old view tree be released after onDestroyView; the dialog's
    // hideViews skips these nulls afterwards.
    target.cancelButton = null;
    target.saveButton = null;
    target.searchUser = null;
    target.dialogTitle = null;
    target.nakliSnackBarKaText = null;
    target.recyclerView = null;
    target.tapToRetryLayout = null;
    target.progressBarLayout = null;
    target.noInternetConnectionLayout = null;
    target.noInternetImageView = null;
    target.emptyListLayout = null;
    target.emptyScreenImage = null;
    target.emptyUsersListText = null;
    target.nakliSnackBar = null;

    this.target = null;
  }
}
