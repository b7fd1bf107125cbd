/*
 * Binds the views of one user row into CardFollowAdapter.ViewHolder, treating every id as
 * optional: a missing id leaves a null field and no listener. The follow button, the
 * remove-Fb-suggestion button and the suggested_post_user view all forward clicks to the holder's
 * onClick. unbind nulls the fields, detaches only the listeners that were attached and throws on a
 * repeat call.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class CardFollowAdapter$ViewHolder_ViewBinding<T extends CardFollowAdapter.ViewHolder> implements Unbinder {
  protected T target;

  private View followButtonView;
  private View removeFbSuggestionView;
  private View suggestedPostUserView;

  public CardFollowAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The follow button is both a field and a click target, so one lookup serves the cast and the
    // listener.
    view = source.findViewById(R.id.follow_suggestion_user_follow_button);
    target.followButton = Utils.castView(view, R.id.follow_suggestion_user_follow_button, "field 'followButton'", ImageView.class);
    if (view != null) {
      followButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
    // Same pattern as the follow button; the field name differs from the id.
    view = source.findViewById(R.id.wtf_remove_fb_suggestion);
    target.removeFBSuggestionButton = Utils.castView(view, R.id.wtf_remove_fb_suggestion, "field 'removeFBSuggestionButton'", ImageView.class);
    if (view != null) {
      removeFbSuggestionView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
    target.profilePicture = Utils.findOptionalViewAsType(source, R.id.wtf_profile_picture, "field 'profilePicture'", SelectableRoundedImageView.class);
    target.fullName = Utils.findOptionalViewAsType(source, R.id.wtf_full_name, "field 'fullName'", TextView.class);
    target.userName = Utils.findOptionalViewAsType(source, R.id.wtf_user_name, "field 'userName'", TextView.class);
    target.userLocation = Utils.findOptionalViewAsType(source, R.id.wtf_location, "field 'userLocation'", TextView.class);
    // suggested_post_user is only a click target; no holder field is set for it.
    view = source.findViewById(R.id.suggested_post_user);
    if (view != null) {
      suggestedPostUserView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.followButton = null;
    target.removeFBSuggestionButton = null;
    target.profilePicture = null;
    target.fullName = null;
    target.userName = null;
    target.userLocation = null;

    // Each listener is removed only if the view was found at bind time.
    if (followButtonView != null) {
      followButtonView.setOnClickListener(null);
      followButtonView = null;
    }
    if (removeFbSuggestionView != null) {
      removeFbSuggestionView.setOnClickListener(null);
      removeFbSuggestionView = null;
    }
    if (suggestedPostUserView != null) {
      suggestedPostUserView.setOnClickListener(null);
      suggestedPostUserView = null;
    }

    this.target = null;
  }
}
