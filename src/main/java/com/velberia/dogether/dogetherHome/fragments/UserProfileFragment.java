/*
 * Shows the signed-in user's name and profile picture, and sends each settings button to an
 * activity, a dialog, a share intent or the logout flow. onViewCreated binds the views, injects
 * the analytics client, DAO session and current user, and then fills the views. onResume and
 * onPause register and unregister this fragment in the upload service's static
 * profileRefreshListener field, so the service can reach it only while it is resumed. Facebook
 * login results come back through onActivityResult into the CallbackManager, which then calls
 * onSuccess, onCancel or onError. Logout asks for confirmation and calls the server, and only the
 * success response stops the chat service, clears the session and local data, and returns to
 * LoginActivity.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.customLibraries.imageUpload.ProfileAndCoverPictureUploadService;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.BaseActivity;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.listeners.InterestSelectionListener;
import com.velberia.dogether.dogetherHome.dialogFragments.BlockedUserListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.FeedBackDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.FollowFBFriendsDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.PrivacyPolicyDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.PrivacySettingsDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.TermsOfServiceDialog;
import com.velberia.dogether.dogetherHome.services.ChatService;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.signUp.activities.LoginActivity;
import com.velberia.dogether.signUp.dialogFragments.TutorialDialog;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * The fragment is its own click handler, Facebook login callback and connection-failure listener.
 * The injected fields are null until inject runs in onViewCreated, so no handler may use them
 * before then.
 */
public class UserProfileFragment extends Fragment implements View.OnClickListener, FacebookCallback<LoginResult>, GoogleApiClient.OnConnectionFailedListener, InterestSelectionListener {
    @Inject
    MixpanelAPI analytics;

    @Inject
    DaoSession userManager;
    /**
     * Created once per view in initViews and reused for every logout prompt, so each click resets
     * its text and listener.
     */
    private ConfirmDialog confirmDialog;
    /**
     * A new instance is made by showLoadingDialog on each Facebook login success;
     * hideLoadingDialog dismisses only the latest one.
     */
    public com.velberia.dogether.customLibraries.loading.LoadingDialog loadingDialog;
    /**
     * Replaced by a fresh load from the DAO in refreshProfilePicture and reread in
     * onProfileUpdated, so other code must not keep an older reference.
     */
    @Inject
    User currentUser;
    /**
     * Receives the activity results forwarded by onActivityResult and passes them to the login
     * button's registered callback.
     */
    private CallbackManager callbackManager;
    /**
     * Set just before each server logout request and reset only by that request's error listener.
     * After a success the host activity finishes, so it never goes back to false.
     */
    private boolean loggingOut;
    Unbinder unbinder;

    /**
     * These four fields are set by the view binding and nulled again by unbinder.unbind() in
     * onDestroyView.
     */
    @BindView(R.id.follow_fb_friends_connect_button) LoginButton fbLoginButton;
    @BindView(R.id.user_profile_username_textview) TextView usernameTextView;
    @BindView(R.id.user_profile_profile_picture) SelectableRoundedImageView profilePicture;
    @BindView(R.id.user_profile_version_name) TextView versionName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews registers the login button callback with this manager, so the manager has to
        // exist before initViews runs.
        callbackManager = CallbackManager.Factory.create();

        // Binding has to come before initViews, which writes to the bound views. The unbinder is
        // kept so onDestroyView can release them.
        unbinder= ButterKnife.bind(this, view);

        ((DogetherApplication) getActivity().getApplication()).initComponent();
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        // The empty-string concatenation turns the numeric user id into the String that identify
        // takes.
        analytics.identify("" + AppUtils.getUserId(getContext()));

        initViews();
    }

    @Override
    public void onResume() {
        // The static listener field points at this fragment only between onResume and onPause.
        ProfileAndCoverPictureUploadService.profileRefreshListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        // The field is cleared only if it still holds this fragment, so a listener registered
        // later by another instance is left alone.
        if (ProfileAndCoverPictureUploadService.profileRefreshListener == this) {
            ProfileAndCoverPictureUploadService.profileRefreshListener = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the login started by the login button, which setFragment(this)
        // routes to this fragment, would never reach onSuccess or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews(){

        confirmDialog = new ConfirmDialog(getContext());

        // A null profile picture falls back to the bundled default drawable. The image is
        // disk-cached in both original and transformed form and loaded at high priority.
        Glide.with(this).load(currentUser.getProfilePicture() == null ? R.drawable.default_profile_image : currentUser.getProfilePicture()).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(profilePicture);
        usernameTextView.setText(currentUser.getUsername());
        fbLoginButton.setReadPermissions("user_friends");
        fbLoginButton.setFragment(this);
        // The login result comes back to this fragment's onSuccess, onCancel or onError through
        // callbackManager.
        fbLoginButton.registerCallback(callbackManager, this);

        versionName.setText("Version 2.1.2.4107");
    }

    /**
     * The work is posted to the UI thread so the caller may run on any thread. If the fragment has
     * no activity, getActivity() returns null and the resulting NullPointerException is caught and
     * printed.
     */
    public void refreshProfilePicture(){
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The profilePicture check skips the refresh after onDestroyView has
                        // unbound the views.
                        if (!isDetached() && profilePicture != null) {
                            // Clearing the DAO session's cached entities makes the following load
                            // read the user row again, so a newly uploaded picture path is seen.
                            userManager.clear();
                            currentUser = userManager.getUserDao().load(AppUtils.getUserId(getContext()));
                            Glide.with(getActivity()).load(currentUser.getProfilePicture() == null ? R.drawable.default_profile_image : currentUser.getProfilePicture()).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(profilePicture);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    @OnClick({R.id.user_profile_invite_facebook_friends_button, R.id.user_profile_follow_facebook_friends_button,
            R.id.user_profile_share_app_button, R.id.user_profile_show_button, R.id.user_profile_feed_back_button,
            R.id.user_profile_terms_of_service_button, R.id.user_profile_privacy_policy_button,
            R.id.user_profile_logout_button, R.id.user_profile_tutorial_button})
    public void onClick(View v) {
        // Each case is one of the ids listed in @OnClick, and an id not listed falls through
        // without effect.
        switch (v.getId()){
            case R.id.user_profile_show_button:
                Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
                // Passing the signed-in user's own id makes ProfileActivity open this user's
                // profile.
                profileIntent.putExtra(IntentExtras.PROFILE_ID, AppUtils.getUserId(getContext()));
                startActivity(profileIntent);
                break;
            case R.id.user_profile_follow_facebook_friends_button:
                if (AppUtils.isNetworkAvailable(getContext())){
                    // With both a token and a profile the friends dialog opens at once. Otherwise
                    // followFacebookFriends(false) clicks the hidden login button, and the dialog
                    // opens from onSuccess once login completes.
                    if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null){
                        followFacebookFriends(true);
                    } else {
                        if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null){
                            LoginManager.getInstance().logOut();
                        }
                        followFacebookFriends(false);
                    }
                } else {
                    AppUtils.showNoInternetMessage(getContext());
                }
                break;
            case R.id.user_profile_invite_facebook_friends_button:
                if (AppUtils.isNetworkAvailable(getContext())) {
                    // When canShow() is false nothing is shown and no analytics event is tracked.
                    if (AppInviteDialog.canShow()) {
                        AppInviteContent content = new AppInviteContent.Builder()
                                .setApplinkUrl(AppUtils.INVITE_APP_LINK)
                                .setPreviewImageUrl(AppUtils.INVITE_IMAGE_URL)
                                .build();
                        AppInviteDialog.show(this, content);
                        analytics.track("User Invite Friends");
                    }
                } else {
                    AppUtils.showNoInternetMessage(getContext());
                }
                break;
            case R.id.user_profile_share_app_button:
                // A plain-text ACTION_SEND intent with the share message is started directly, so
                // the system picks or asks for the receiving app.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, AppUtils.SHARE_APP_MESSAGE);
                intent.setType("text/plain");
                startActivity(intent);
                break;
            case R.id.user_profile_tutorial_button:
                // Dialogs opened from here use the child fragment manager, so they belong to this
                // fragment.
                new TutorialDialog().show(getChildFragmentManager(), DialogTags.TUTORIAL_DIALOG);
                break;
            case R.id.user_profile_feed_back_button:
                new FeedBackDialog().show(getChildFragmentManager(), DialogTags.FEEDBACK_DIALOG);
                break;
            case R.id.user_profile_terms_of_service_button:
                if (AppUtils.isNetworkAvailable(getContext())) {
                    new TermsOfServiceDialog().show(getChildFragmentManager(), DialogTags.TERMS_OF_SERVICE_DIALOG);
                } else {
                    AppUtils.showNoInternetMessage(getContext());
                }
                break;
            case R.id.user_profile_privacy_policy_button:
                if (AppUtils.isNetworkAvailable(getContext())) {
                    new PrivacyPolicyDialog().show(getChildFragmentManager(), DialogTags.PRIVACY_POLICY_DIALOG);
                } else {
                    AppUtils.showNoInternetMessage(getContext());
                }
                break;
            case R.id.user_profile_logout_button:
                // The shared dialog is reconfigured on each click, and setListener replaces the
                // previous listener.
                confirmDialog.setTitle((String) null);
                confirmDialog.setMessage("Are you sure you want to logout?");
                confirmDialog.setNegativeText("cancel");
                confirmDialog.setPositiveText("logout");
                confirmDialog.setListener(new ConfirmDialogListener() {
                    @Override
                    public void onResult(boolean confirmed) {
                        if (confirmed) {
                            if (AppUtils.isNetworkAvailable(getContext())) {
                                // The Facebook session is ended locally first. The server logout
                                // still runs either way, but one at a time, guarded by loggingOut.
                                if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null){
                                    LoginManager.getInstance().logOut();
                                    loggingOut = true;
                                    logout();
                                }
                                if (!loggingOut) {
                                    loggingOut = true;
                                    logout();
                                }
                            } else {
                                AppUtils.showNoInternetMessage(getContext());
                            }
                        }
                        // The dialog is dismissed after every answer, cancel included.
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
                break;
        }
    }

    @OnClick(R.id.user_profile_edit_privacy_button)
    void changePrivacy(){
        new PrivacySettingsDialog().show(getChildFragmentManager(), DialogTags.PRIVACY_SETTINGS_DIALOG);
    }

    @OnClick(R.id.user_profile_edit_blocked_user_button)
    void openBlockedUserDialog(){
        BlockedUserListDialog dialog = new BlockedUserListDialog();
        dialog.setListInfo("Blocked users",null, -1L);
        dialog.show(getChildFragmentManager(), DialogTags.BLOCKED_USERS_DIALOG);
    }

    private void followFacebookFriends(boolean alreadyLoggedIn){
        if (alreadyLoggedIn){
            showFollowFriendsDialog();
        } else {
            // performClick starts the LoginButton's own login flow, and its result arrives at
            // onSuccess through callbackManager.
            fbLoginButton.performClick();
        }

    }

    /**
     * Only a successful response clears local state. On an error nothing is cleared, and
     * loggingOut is reset so that logout can be confirmed again.
     */
    private void logout(){
        // The event is tracked before the request, so it is recorded even when the server call
        // fails.
        analytics.track("User Log Out");
        ApiClient.getInstance().with(getContext()).logout(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loggingOut = false;
            }
        }).setResponseListener(createLogoutCallback()).send();
    }

    private Response.Listener<JSONObject> createLogoutCallback() {
        // The host is captured now because the response comes later, when getActivity() may
        // already return null.
        final FragmentActivity host = getActivity();
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Teardown order: stop the chat service, let the BaseActivity react, reset the
                // static user id to -1, drop cached DAO entities, clear the session and mark it
                // logged out, then open LoginActivity and finish the host. The cast throws if the
                // host is not a BaseActivity.
                host.stopService(new Intent(host, ChatService.class));
                BaseActivity activity = (BaseActivity) host;
                activity.onLogout();
                AppUtils.currentUserId = -1;
                userManager.clear();
                SessionManager.getInstance(host).clear();
                SessionManager.getInstance(host).setLoggedIn(false);
                Intent goToLoginActivity = new Intent(host, LoginActivity.class);
                // If LoginActivity is already in the task, CLEAR_TOP finishes the activities above
                // it instead of stacking a new copy on top.
                goToLoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                host.startActivity(goToLoginActivity);
                host.finish();
            }
        };
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The loading dialog is shown and then at once dismissed by showFollowFriendsDialog, which
        // calls hideLoadingDialog at its end.
        showLoadingDialog();
        showFollowFriendsDialog();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {
        // onError hides any loading dialog; onCancel leaves the screen as it is.
        hideLoadingDialog();
    }

    @Override
    public void onProfileUpdated() {
        currentUser.refresh();
        // The picture is reloaded with the same null fallback and caching as in initViews.
        Glide.with(this).load(currentUser.getProfilePicture() == null ? R.drawable.default_profile_image : currentUser.getProfilePicture()).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(profilePicture);
    }

    private void hideLoadingDialog(){
        // loadingDialog stays null until the first Facebook login success creates one.
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    private void showLoadingDialog(){
        loadingDialog = new com.velberia.dogether.customLibraries.loading.LoadingDialog(getContext());
        loadingDialog.show();
    }

    private void showFollowFriendsDialog(){
        FollowFBFriendsDialog followFBFriendsDialog = new FollowFBFriendsDialog();
        followFBFriendsDialog.setSource(DialogTags.FOLLOW_FB_FRIENDS_SOURCE);
        // The dialog is shown on the host activity's fragment manager, and getContext() must be an
        // AppCompatActivity for this cast to succeed.
        followFBFriendsDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), DialogTags.FOLLOW_FB_FRIENDS_DIALOG);
        hideLoadingDialog();
    }

}
