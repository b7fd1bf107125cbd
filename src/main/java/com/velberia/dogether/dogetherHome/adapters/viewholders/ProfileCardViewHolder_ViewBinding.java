/*
 * Binds ProfileCardViewHolder's fields and click handlers to the card's views. Views behind
 * @Optional handlers are found with findViewById, so when the layout lacks one its field stays
 * null and no listener is attached, while the name, username, bio and detail text views are
 * required and throw if absent. The followers and following labels get only a listener, each count
 * and its label open the same list, and the edit and add-bio buttons share launchEditProfile.
 * Every view given a listener is stored so unbind can remove it, null-checking each because
 * optional views may never have been found.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class ProfileCardViewHolder_ViewBinding<T extends ProfileCardViewHolder> implements Unbinder {
  /**
   * Set back to null by unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * These hold views only to remove their listeners later; each stays null when its view was not
   * found.
   */
  private View profilePictureView;

  private View followButtonView;

  private View editButtonView;

  private View followersCountView;

  private View followingCountView;

  private View messageButtonView;

  private View privacyButtonView;

  private View addBioButtonView;

  private View followersTextView;

  private View followingTextView;

  public ProfileCardViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Unlike the required lookups below, findViewById returns null when the layout lacks the
    // picture.
    view = source.findViewById(R.id.profile_card_profile_picture);
    // castView only checks the type, so a null view yields a null field rather than an error; the
    // check below then skips the listener.
    target.profileCardProfilePicture = Utils.castView(view, R.id.profile_card_profile_picture, "field 'profileCardProfilePicture'", SelectableRoundedImageView.class);
    if (view != null) {
      profilePictureView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.launchProfileActivity();
        }
      });
    }
    // Required lookups throw during construction when the view is missing or of the wrong type.
    target.profileCardName = Utils.findRequiredViewAsType(source, R.id.profile_card_name_textfield, "field 'profileCardName'", TextView.class);
    target.profileCardUsername = Utils.findRequiredViewAsType(source, R.id.profile_card_username_textfield, "field 'profileCardUsername'", TextView.class);
    view = source.findViewById(R.id.profile_card_follow_button);
    target.profileCardFollowButton = Utils.castView(view, R.id.profile_card_follow_button, "field 'profileCardFollowButton'", ImageView.class);
    if (view != null) {
      followButtonView = view;
      // The debouncing listener ignores taps that come right after another, which together with
      // follow() disabling the button limits duplicate follow requests.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.follow();
        }
      });
    }
    view = source.findViewById(R.id.profile_card_edit_profile_button);
    target.profileCardEditButton = Utils.castView(view, R.id.profile_card_edit_profile_button, "field 'profileCardEditButton'", ImageView.class);
    if (view != null) {
      editButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          // The edit button and the add-bio button below both call launchEditProfile.
          target.launchEditProfile();
        }
      });
    }
    view = source.findViewById(R.id.profile_card_followers_count);
    target.profileCardFollowersCount = Utils.castView(view, R.id.profile_card_followers_count, "field 'profileCardFollowersCount'", TextView.class);
    if (view != null) {
      followersCountView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          // The followers count and the followers label further down both call
          // launchFollowersDialog.
          target.launchFollowersDialog();
        }
      });
    }
    view = source.findViewById(R.id.profile_card_following_count);
    target.profileCardFollowingCount = Utils.castView(view, R.id.profile_card_following_count, "field 'profileCardFollowingCount'", TextView.class);
    if (view != null) {
      followingCountView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          // Likewise the following count and the following label both call launchFollowingDialog.
          target.launchFollowingDialog();
        }
      });
    }
    // When the message or privacy button is missing from the layout, startChat or
    // showPrivacyOptions cannot be reached from this card.
    view = source.findViewById(R.id.profile_card_message_button);
    target.profileCardMessageButton = Utils.castView(view, R.id.profile_card_message_button, "field 'profileCardMessageButton'", TextView.class);
    if (view != null) {
      messageButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          // startChat itself defers opening the dialog by 200 ms.
          target.startChat();
        }
      });
    }
    view = source.findViewById(R.id.profile_card_privacy_button);
    target.profileCardPrivacyButton = Utils.castView(view, R.id.profile_card_privacy_button, "field 'profileCardPrivacyButton'", TextView.class);
    if (view != null) {
      privacyButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.showPrivacyOptions();
        }
      });
    }
    target.profileCardBio = Utils.findRequiredViewAsType(source, R.id.profile_card_bio_textfield, "field 'profileCardBio'", TextView.class);
    // The add-bio button is optional, so a layout without it leaves only the edit button to reach
    // the edit screen.
    view = source.findViewById(R.id.profile_card_add_bio_button);
    target.profileCardAddBioButton = Utils.castView(view, R.id.profile_card_add_bio_button, "field 'profileCardAddBioButton'", ImageView.class);
    if (view != null) {
      addBioButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.launchEditProfile();
        }
      });
    }
    // The detail values and their labels are all required; a layout missing any one throws here.
    target.profileCardBasic = Utils.findRequiredViewAsType(source, R.id.profile_card_basic_textfield, "field 'profileCardBasic'", TextView.class);
    target.profileCardBasicLabel = Utils.findRequiredViewAsType(source, R.id.profile_card_basic_label, "field 'profileCardBasicLabel'", TextView.class);
    target.profileCardLocation = Utils.findRequiredViewAsType(source, R.id.profile_card_location_textfield, "field 'profileCardLocation'", TextView.class);
    target.profileCardLocationLabel = Utils.findRequiredViewAsType(source, R.id.profile_card_location_label, "field 'profileCardLocationLabel'", TextView.class);
    target.profileCardWork = Utils.findRequiredViewAsType(source, R.id.profile_card_work_textfield, "field 'profileCardWork'", TextView.class);
    target.profileCardWorkLabel = Utils.findRequiredViewAsType(source, R.id.profile_card_work_label, "field 'profileCardWorkLabel'", TextView.class);
    target.profileCardEducation = Utils.findRequiredViewAsType(source, R.id.profile_card_education_textfield, "field 'profileCardEducation'", TextView.class);
    target.profileCardEducationLabel = Utils.findRequiredViewAsType(source, R.id.profile_card_education_label, "field 'profileCardEducationLabel'", TextView.class);
    target.profileCardInterests = Utils.findRequiredViewAsType(source, R.id.profile_card_interests_textfield, "field 'profileCardInterests'", TextView.class);
    // The label has no field in the holder, so it is found only to attach the click and is kept
    // for unbind.
    view = source.findViewById(R.id.profile_card_followers_text);
    if (view != null) {
      followersTextView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.launchFollowersDialog();
        }
      });
    }
    view = source.findViewById(R.id.profile_card_following_text);
    if (view != null) {
      followingTextView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.launchFollowingDialog();
        }
      });
    }
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Fails fast on a second unbind, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are nulled first, whether or not each was ever found.
    target.profileCardProfilePicture = null;
    target.profileCardName = null;
    target.profileCardUsername = null;
    target.profileCardFollowButton = null;
    target.profileCardEditButton = null;
    target.profileCardFollowersCount = null;
    target.profileCardFollowingCount = null;
    target.profileCardMessageButton = null;
    target.profileCardPrivacyButton = null;
    target.profileCardBio = null;
    target.profileCardAddBioButton = null;
    target.profileCardBasic = null;
    target.profileCardBasicLabel = null;
    target.profileCardLocation = null;
    target.profileCardLocationLabel = null;
    target.profileCardWork = null;
    target.profileCardWorkLabel = null;
    target.profileCardEducation = null;
    target.profileCardEducationLabel = null;
    target.profileCardInterests = null;

    // Null checks are needed because each optional view may have been absent and never stored.
    if (profilePictureView != null) {
      profilePictureView.setOnClickListener(null);
      profilePictureView = null;
    }
    if (followButtonView != null) {
      followButtonView.setOnClickListener(null);
      followButtonView = null;
    }
    if (editButtonView != null) {
      editButtonView.setOnClickListener(null);
      editButtonView = null;
    }
    if (followersCountView != null) {
      followersCountView.setOnClickListener(null);
      followersCountView = null;
    }
    if (followingCountView != null) {
      followingCountView.setOnClickListener(null);
      followingCountView = null;
    }
    if (messageButtonView != null) {
      messageButtonView.setOnClickListener(null);
      messageButtonView = null;
    }
    if (privacyButtonView != null) {
      privacyButtonView.setOnClickListener(null);
      privacyButtonView = null;
    }
    if (addBioButtonView != null) {
      addBioButtonView.setOnClickListener(null);
      addBioButtonView = null;
    }
    if (followersTextView != null) {
      followersTextView.setOnClickListener(null);
      followersTextView = null;
    }
    if (followingTextView != null) {
      followingTextView.setOnClickListener(null);
      followingTextView = null;
    }

    // Nulling the target marks the bindings as cleared.
    this.target = null;
  }
}
