/*
 * Shows a user's profile card and turns taps into actions: following or unfollowing through the
 * API, opening dialogs for the picture, chat, privacy, followers and followings, and starting the
 * edit profile screen. The User passed in is shared state: toggleFollowStatus writes the server's
 * follow status into it, and getFollowButtonDrawable reads it to pick the button image and refresh
 * the followers count. The follow button is disabled while a request is pending and enabled again
 * on a parsed response or an error. The context must be an AppCompatActivity for dialogs and a
 * ProfileActivity for onDialogDismissed.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.dogetherHome.activities.EditProfileActivity;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.listeners.DismissListener;
import com.velberia.dogether.dogetherHome.dialogFragments.FollowersListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.FollowingsListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.PrivacySettingsDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.ProfilePictureView;
import com.velberia.dogether.dogetherHome.dialogFragments.MessageDialogFragment;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.DialogTags;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ViewHolder responsible for showing and updating profile related data in the ProfileActivity, provides action intent options to
 * perform user specific actions.
 */
public class ProfileCardViewHolder extends BaseViewHolder implements DismissListener {

    @BindView(R.id.profile_card_profile_picture)
    public SelectableRoundedImageView profileCardProfilePicture;

    @BindView(R.id.profile_card_name_textfield)
    public TextView profileCardName;

    @BindView(R.id.profile_card_username_textfield)
    public TextView profileCardUsername;

    @BindView(R.id.profile_card_follow_button)
    public ImageView profileCardFollowButton;

    @BindView(R.id.profile_card_edit_profile_button)
    public ImageView profileCardEditButton;

    @BindView(R.id.profile_card_followers_count)
    public TextView profileCardFollowersCount;

    @BindView(R.id.profile_card_following_count)
    public TextView profileCardFollowingCount;

    @BindView(R.id.profile_card_message_button)
    public TextView profileCardMessageButton;

    @BindView(R.id.profile_card_privacy_button)
    public TextView profileCardPrivacyButton;

    @BindView(R.id.profile_card_bio_textfield)
    public TextView profileCardBio;

    @BindView(R.id.profile_card_add_bio_button)
    public ImageView profileCardAddBioButton;

    @BindView(R.id.profile_card_basic_textfield)
    public TextView profileCardBasic;

    @BindView(R.id.profile_card_basic_label)
    public TextView profileCardBasicLabel;

    @BindView(R.id.profile_card_location_textfield)
    public TextView profileCardLocation;

    @BindView(R.id.profile_card_location_label)
    public TextView profileCardLocationLabel;

    @BindView(R.id.profile_card_work_textfield)
    public TextView profileCardWork;

    @BindView(R.id.profile_card_work_label)
    public TextView profileCardWorkLabel;

    @BindView(R.id.profile_card_education_textfield)
    public TextView profileCardEducation;

    @BindView(R.id.profile_card_education_label)
    public TextView profileCardEducationLabel;

    @BindView(R.id.profile_card_interests_textfield)
    public TextView profileCardInterests;

    /**
     * Built once per holder in the constructor and shown only when unfollowing a private user the
     * viewer follows.
     */
    private ConfirmDialog unfollowDialog;

    private Context context;

    /**
     * The same User object the caller passed, so status changes made here are seen by the caller
     * as well.
     */
    private User profileData;

    public ProfileCardViewHolder(View itemView, Context context, User profileData) {
        super(itemView, context);
        ButterKnife.bind(this, itemView);
        this.context = context;
        this.profileData = profileData;

        // initiate the unfollow confirmation dialog and set the listener.
        unfollowDialog = new ConfirmDialog(itemView.getContext());
        unfollowDialog.setTitle(null);
        unfollowDialog.setMessage("If you unfollow, you'll have to request to follow this user again");
        unfollowDialog.setPositiveText("unfollow");
        unfollowDialog.setNegativeText("cancel");
        unfollowDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onResult(boolean flag) {
                // Only a true result acts; on false the follow state and the button stay as they
                // were.
                if (flag) {
                    profileCardFollowButton.setEnabled(false);
                    toggleFollowStatus();
                }
            }
        });
    }

    /**
     * Perform api request to follow this user or unfollow if already following or requested this user.
     */
    private void toggleFollowStatus() {
        // The success callback stores the returned status and redraws the button; the error
        // callback only re-enables it, leaving profileData unchanged.
        ApiClient.getInstance().with(context).getUserService().toggleFollow(profileData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If the response lacks follow_status the exception is caught and printed, and
                    // the button stays disabled because the enable call below is skipped.
                    String responseStatus = response.getString("follow_status");
                    // update the following status locally and change follow button image.
                    profileData.setFollowStatus(responseStatus);
                    // Redrawing also rewrites the followers count text from profileData.
                    profileCardFollowButton.setImageDrawable(getFollowButtonDrawable());
                    profileCardFollowButton.setEnabled(true);
                } catch (JSONException|NullPointerException exception) {
                    exception.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                profileCardFollowButton.setEnabled(true);
            }
        }).execute();
    }

    @OnClick(R.id.profile_card_profile_picture)
    @Optional
    void launchProfileActivity() {
        ProfilePictureView profilePictureView = new ProfilePictureView();
        profilePictureView.setUserId(profileData.getId());
        profilePictureView.show(((AppCompatActivity)context).getSupportFragmentManager(), DialogTags.PROFILE_PICTURE_DIALOG);
    }

    @OnClick(R.id.profile_card_follow_button)
    @Optional
    public void follow() {
        // Confirmation is asked only when the viewer follows a private user; every other case,
        // including a public user already followed, toggles at once.
        if(profileData.getIsFollowing() && profileData.getIsPrivate()) {
            unfollowDialog.show();
        } else {
            // Disabling first keeps further taps from sending a second toggle before the response
            // arrives.
            profileCardFollowButton.setEnabled(false);
            toggleFollowStatus();
        }
    }

    @OnClick(R.id.profile_card_message_button)
    @Optional
    public void startChat() {
        // open the message dialog after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after the tap, on the looper of the thread that created the Handler,
                // here the one handling the click.
                MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
                // Hands over the user's id, name and picture as the chat data.
                messageDialogFragment.setChatData(0, profileData.getId(), profileData.getName(), profileData.getProfilePicture());
                messageDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.MESSAGE_DIALOG);
            }
        }, 200);
    }

    @OnClick(R.id.profile_card_privacy_button)
    @Optional
    public void showPrivacyOptions() {
        PrivacySettingsDialog privacySettingsDialog = new PrivacySettingsDialog();
        privacySettingsDialog.show(((AppCompatActivity)context).getSupportFragmentManager(), DialogTags.PRIVACY_SETTINGS_DIALOG);
    }

    /* Edit profile related functions */
    @OnClick({R.id.profile_card_edit_profile_button, R.id.profile_card_add_bio_button})
    @Optional
    void launchEditProfile() {
        // The edit screen is started with no extras, for both the edit and the add-bio buttons.
        Intent intent = new Intent(context, EditProfileActivity.class);
        context.startActivity(intent);
    }

    @OnClick({R.id.profile_card_followers_count, R.id.profile_card_followers_text})
    @Optional
    void launchFollowersDialog() {
        // Reads the count back from its text, so the dialog opens only when the shown count is not
        // exactly "0"; a text of "12" opens it, "0" does nothing.
        if(!profileCardFollowersCount.getText().toString().equals("0")) {
            FollowersListDialog followersListDialog = new FollowersListDialog();
            followersListDialog.setListInfoWithId("Followers", profileData.getId());
            // Registering this holder makes closing the list call onDialogDismissed, which asks
            // ProfileActivity to refresh the profile.
            followersListDialog.setListener(this);
            followersListDialog.show(((AppCompatActivity)context).getSupportFragmentManager(), DialogTags.FOLLOWERS_LIST_DIALOG);
        }
    }

    @OnClick({R.id.profile_card_following_count, R.id.profile_card_following_text})
    @Optional
    void launchFollowingDialog() {
        if(!profileCardFollowingCount.getText().toString().equals("0")) {
            FollowingsListDialog followingsListDialog = new FollowingsListDialog();
            followingsListDialog.setListInfoWithId("Following", profileData.getId());
            // The followings dialog takes the same holder through setDismissListener rather than
            // setListener.
            followingsListDialog.setDismissListener(this);
            followingsListDialog.show(((AppCompatActivity)context).getSupportFragmentManager(), DialogTags.FOLLOWINGS_LIST_DIALOG);
        }
    }

/* Utility functions */
    public Drawable getFollowButtonDrawable() {
        // Besides returning a drawable, refreshes the followers count text; a count of 5 becomes
        // "5".
        profileCardFollowersCount.setText("" + profileData.getFollowersCount());
        // Following wins over requested: a user who is both shows the following image, a requested
        // user not followed shows the requested image, and anyone else shows the follow image.
        return profileData.getIsFollowing() ? getDrawable(R.drawable.btn_large_following) : !profileData.getIsFollowing() && profileData.getIsRequested() ? getDrawable(R.drawable.btn_large_requested) : getDrawable(R.drawable.btn_large_follow);
    }

    /**
     * Casts the context to ProfileActivity, so a holder created with any other context throws
     * ClassCastException when a list dialog closes.
     */
    @Override
    public void onDialogDismissed() {
        ((ProfileActivity)context).onProfileUpdated();
    }
}
