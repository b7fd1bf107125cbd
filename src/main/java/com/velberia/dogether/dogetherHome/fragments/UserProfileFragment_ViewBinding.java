/*
 * Connects UserProfileFragment to its inflated layout. The constructor looks up four views into
 * the fragment's fields and gives eleven buttons click listeners that forward to onClick,
 * changePrivacy or openBlockedUserDialog. Each button is kept in a field so unbind can later
 * detach its listener. unbind then nulls the fragment's view fields and its own target, and any
 * later call throws.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class UserProfileFragment_ViewBinding<T extends UserProfileFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; the null value is what marks the bindings as cleared.
   */
  protected T target;

  /**
   * Each button field exists only so unbind can detach the listener set in the constructor.
   */
  private View inviteFacebookFriendsView;

  private View followFacebookFriendsView;

  private View shareAppView;

  private View showProfileView;

  private View feedBackView;

  private View termsOfServiceView;

  private View privacyPolicyView;

  private View logoutView;

  private View editPrivacyView;

  private View tutorialView;

  private View editBlockedUserView;

  public UserProfileFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type. The string names the field in that error.
    target.fbLoginButton = Utils.findRequiredViewAsType(source, R.id.follow_fb_friends_connect_button, "field 'fbLoginButton'", LoginButton.class);
    target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.user_profile_username_textview, "field 'usernameTextView'", TextView.class);
    target.profilePicture = Utils.findRequiredViewAsType(source, R.id.user_profile_profile_picture, "field 'profilePicture'", SelectableRoundedImageView.class);
    target.versionName = Utils.findRequiredViewAsType(source, R.id.user_profile_version_name, "field 'versionName'", TextView.class);
    // The single local variable is reused for each button lookup before the view is stored in its
    // own field.
    view = Utils.findRequiredView(source, R.id.user_profile_invite_facebook_friends_button, "method 'onClick'");
    inviteFacebookFriendsView = view;
    // Butter Knife's DebouncingOnClickListener ignores further clicks on any bound view until the
    // main looper posts its reset, so a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_profile_follow_facebook_friends_button, "method 'onClick'");
    followFacebookFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_profile_share_app_button, "method 'onClick'");
    shareAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_profile_show_button, "method 'onClick'");
    showProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_profile_feed_back_button, "method 'onClick'");
    feedBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_profile_terms_of_service_button, "method 'onClick'");
    termsOfServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_profile_privacy_policy_button, "method 'onClick'");
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_profile_logout_button, "method 'onClick'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_profile_tutorial_button, "method 'onClick'");
    tutorialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // changePrivacy and openBlockedUserDialog are package-private, and this class can call them
    // because it is in the same package.
    view = Utils.findRequiredView(source, R.id.user_profile_edit_privacy_button, "method 'changePrivacy'");
    editPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePrivacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_profile_edit_blocked_user_button, "method 'openBlockedUserDialog'");
    editBlockedUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openBlockedUserDialog();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this, the profilePicture null check in refreshProfilePicture stops any refresh on a
    // destroyed view.
    target.fbLoginButton = null;
    target.usernameTextView = null;
    target.profilePicture = null;
    target.versionName = null;

    // Removing each listener drops the anonymous listener's reference to target before the view
    // field is cleared.
    inviteFacebookFriendsView.setOnClickListener(null);
    inviteFacebookFriendsView = null;
    followFacebookFriendsView.setOnClickListener(null);
    followFacebookFriendsView = null;
    shareAppView.setOnClickListener(null);
    shareAppView = null;
    showProfileView.setOnClickListener(null);
    showProfileView = null;
    feedBackView.setOnClickListener(null);
    feedBackView = null;
    termsOfServiceView.setOnClickListener(null);
    termsOfServiceView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    tutorialView.setOnClickListener(null);
    tutorialView = null;
    editPrivacyView.setOnClickListener(null);
    editPrivacyView = null;
    editBlockedUserView.setOnClickListener(null);
    editBlockedUserView = null;

    // Clearing target last makes any later unbind call fail at the check above.
    this.target = null;
  }
}
