/*
 * Binds the name, username, profile image and progress bar views of a user-tagging row to its
 * holder by id, leaving a field null where the layout lacks that view. A tap on the user layout is
 * debounced and forwarded to the holder's onClick. unbind detaches that listener and nulls the
 * fields and the target, and any later unbind throws.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class TaggingUsersAdapter$ViewHolder_ViewBinding<T extends TaggingUsersAdapter.ViewHolder> implements Unbinder {
  protected T target;

  private View userLayoutView;

  public TaggingUsersAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.fullName = Utils.findOptionalViewAsType(source, R.id.tagging_users_full_name, "field 'fullName'", TextView.class);
    target.userName = Utils.findOptionalViewAsType(source, R.id.tagging_users_user_name, "field 'userName'", TextView.class);
    target.profileImage = Utils.findOptionalViewAsType(source, R.id.tagging_users_profile_image, "field 'profileImage'", SelectableRoundedImageView.class);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    view = source.findViewById(R.id.tagging_users_layout);
    // If the row has no such view, no listener is set and unbind skips the detach step.
    if (view != null) {
      userLayoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick();
        }
      });
    }
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fullName = null;
    target.userName = null;
    target.profileImage = null;
    target.progressBar = null;

    if (userLayoutView != null) {
      userLayoutView.setOnClickListener(null);
      userLayoutView = null;
    }

    this.target = null;
  }
}
