/*
 * Wires a SelectedUsersAdapter.ViewHolder to the views of whichever row layout it was inflated
 * from. Every field lookup is optional, so a view absent from that layout leaves its field null,
 * and click listeners go only on views that exist. Taps on the select toggle, the retry layout and
 * the row's parent layout all pass through DebouncingOnClickListener to the holder's single
 * onClick, which branches on the view id. unbind reverses all of this by clearing the fields and
 * listeners, and it may run only once.
 */
package com.velberia.dogether.createPost.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class SelectedUsersAdapter$ViewHolder_ViewBinding<T extends SelectedUsersAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener; it stays null when the layout has no such view.
   */
  private View selectButtonView;

  private View tapToRetryView;

  private View parentLayoutView;

  public SelectedUsersAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.profile_picture = Utils.findOptionalViewAsType(source, R.id.search_users_list_user_profile, "field 'profile_picture'", SelectableRoundedImageView.class);
    target.fullNameTextView = Utils.findOptionalViewAsType(source, R.id.search_users_list_full_name, "field 'fullNameTextView'", TextView.class);
    target.userNameTextView = Utils.findOptionalViewAsType(source, R.id.search_users_list_user_name, "field 'userNameTextView'", TextView.class);
    target.pendingTextView = Utils.findOptionalViewAsType(source, R.id.search_users_list_pending_text, "field 'pendingTextView'", TextView.class);
    // The view is looked up directly rather than through the optional helper because the same view
    // is needed both for the field and for attaching the listener.
    view = source.findViewById(R.id.search_users_list_select_button);
    target.selectedToggle = Utils.castView(view, R.id.search_users_list_select_button, "field 'selectedToggle'", ToggleButton.class);
    if (view != null) {
      selectButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.noMorePostsText = Utils.findOptionalViewAsType(source, R.id.no_more_posts_text, "field 'noMorePostsText'", TextView.class);
    view = source.findViewById(R.id.tap_to_retry_layout);
    target.tapToRetryLayout = Utils.castView(view, R.id.tap_to_retry_layout, "field 'tapToRetryLayout'", LinearLayout.class);
    if (view != null) {
      tapToRetryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    // The parent layout gets only a listener and no field, so a tap anywhere on a user row reaches
    // onClick.
    view = source.findViewById(R.id.search_users_list_parent_layout);
    if (view != null) {
      parentLayoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.profile_picture = null;
    target.fullNameTextView = null;
    target.userNameTextView = null;
    target.pendingTextView = null;
    target.selectedToggle = null;
    target.progressBar = null;
    target.noMorePostsText = null;
    target.tapToRetryLayout = null;

    if (selectButtonView != null) {
      selectButtonView.setOnClickListener(null);
      selectButtonView = null;
    }
    if (tapToRetryView != null) {
      tapToRetryView.setOnClickListener(null);
      tapToRetryView = null;
    }
    if (parentLayoutView != null) {
      parentLayoutView.setOnClickListener(null);
      parentLayoutView = null;
    }

    this.target = null;
  }
}
