/*
 * Shows a full-screen onboarding screen with a fading image slider and a staged intro animation,
 * and drives Facebook login through the SDK's LoginButton. The visible ImageView button clicks the
 * hidden SDK button. The SDK result comes back through onActivityResult into the shared
 * CallbackManager, which calls onSuccess, onCancel or onError. A login with no denied permissions
 * fetches the Graph profile, copies its fields into inherited sign-up state and calls submitLogin.
 * Otherwise the result is stored and a confirm dialog is shown, whose onResult asks again, either
 * for a full login or for only the denied permissions.
 */
package com.velberia.dogether.signUp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.dialogFragments.PrivacyPolicyDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.TermsOfServiceDialog;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.SessionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;

/**
 * Fills fields inherited from SignUpActivity (facebookToken, facebookId, userName, the work and
 * education fields and others) before calling submitLogin, and serves as both the Facebook
 * callback and the permission dialog's listener.
 */
public class LoginActivity extends SignUpActivity implements FacebookCallback<LoginResult>, ConfirmDialogListener {

    /**
     * Stays null until the application component injects it in onCreate, so the track call must
     * come after that injection.
     */
    @Inject
    MixpanelAPI mixpanel;
    private ConfirmDialog permissionDialog;
    /**
     * Set only when a login succeeded with some permissions denied; onResult uses null versus
     * non-null to choose between a fresh login and re-requesting just the denied permissions, and
     * nothing resets it once set.
     */
    private LoginResult loginResult;
    /**
     * Created in onCreate and shared by the SDK button and by the LoginManager in onResult;
     * without the forwarding in onActivityResult no callback would fire.
     */
    private CallbackManager callbackManager;

    @BindView(R.id.login_facebook_button)
    ImageView facebookLoginButton;
    @BindView(R.id.login_activity_privacy_button)
    TextView privacyPolicyButton;
    @BindView(R.id.login_activity_terms_button)
    TextView termsOfServicesButton;
    @BindView(R.id.connectWithFbButton)
    LoginButton fbLoginButtonNative;
    @BindView(R.id.login_logo)
    ImageView logoImage;
    @BindView(R.id.login_button_layout)
    RelativeLayout loginButtonsLayout;
    @BindView(R.id.terms_and_policy_layout)
    LinearLayout termsAndPrivacyLayout;
    @BindView(R.id.login_activity_image_slider)
    SliderLayout imageSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, which is why this and the
        // fullscreen flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_login);

        permissionDialog = new ConfirmDialog(this);

        ((DogetherApplication) getApplication()).getAppComponent().inject(this);

        // Every @BindView field is null until this call, so it must follow setContentView and
        // precede setUpButtons.
        ButterKnife.bind(this);

        int[] imageResources1 = new int[] {
            R.drawable.login_screen_1,
            R.drawable.login_screen_2,
            R.drawable.login_screen_3,
            R.drawable.login_screen_4,
        };

        // Each drawable becomes one slide whose resource id travels in the page's bundle under
        // "drawable_id", read back in ImageSliderPage.getView; auto-cycling stays stopped until
        // onResume or the end of the intro animation.
        for (final int imageResource :
                imageResources1) {
            ImageSliderPage imageSliderPage = new ImageSliderPage(this);
            imageSliderPage.bundle(new Bundle());
            imageSliderPage.getBundle().putInt("drawable_id", imageResource);
            imageSlider.addSlider(imageSliderPage);
            imageSlider.setPresetTransformer(SliderLayout.Transformer.Fade);
            imageSlider.setCustomAnimation(new DescriptionAnimation());
            imageSlider.setDuration(4000);
            imageSlider.stopAutoCycle();
        }

        setUpButtons();
        mixpanel.track("Onboarding Screen Viewed");
    }

    /**
     * Inner class so Glide can be tied to the enclosing activity; each page inflates its layout
     * and loads the drawable id stored in its bundle during onCreate.
     */
    public class ImageSliderPage extends BaseSliderView {

        public ImageSliderPage (Context context) {
            super(context);
        }

        @Override
        public View getView() {

            View v = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.tutorial_screen_slider_image_layout, null);

            ImageView backgroundImage = (ImageView) v.findViewById(R.id.tutorial_screen_image);
            Glide.with(LoginActivity.this)
                    .load(getBundle().getInt("drawable_id"))
                    .into(backgroundImage);

            bindEventAndShow(v, backgroundImage);
            return v;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cycling restarts here as well as after the intro animation, and onStop halts it so
        // slides don't advance while the screen is hidden.
        imageSlider.startAutoCycle();
    }

    @Override
    public void onStop() {
        imageSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the login activity result to the CallbackManager, which dispatches to onSuccess,
        // onCancel or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this screen.
        moveTaskToBack(true);
    }

    private void setUpButtons () {
        termsOfServicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsOfServiceDialog dialogFragment = new TermsOfServiceDialog();
                dialogFragment.show(getSupportFragmentManager(), DialogTags.TERMS_OF_SERVICE);
            }
        });

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyDialog dialogFragment = new PrivacyPolicyDialog();
                dialogFragment.show(getSupportFragmentManager(), DialogTags.PRIVACY_POLICY);
            }
        });

        // These are the permissions the hidden SDK button asks for; onSuccess checks whether
        // "user_friends" was among those granted.
        fbLoginButtonNative.setReadPermissions("public_profile",
                "email", "user_birthday", "user_education_history", "user_work_history",
                        "user_friends");
        fbLoginButtonNative.registerCallback(callbackManager, this);
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a network, an existing token and profile are logged out first so the SDK
                // runs a fresh login, then the hidden native LoginButton is clicked.
                if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                    if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    fbLoginButtonNative.performClick();
                } else {
                    AppUtils.showNoInternetMessage(LoginActivity.this);
                }
            }
        });
        startIntroAnimation();
    }

    private void startIntroAnimation() {

        // All three views start invisible and the logo starts 150 dp lower, matching the later
        // translationY(150f, 0f) in dp that slides it back up.
        logoImage.setAlpha(0f);
        loginButtonsLayout.setAlpha(0f);
        termsAndPrivacyLayout.setAlpha(0f);

        logoImage.setTranslationY(AppUtils.dpToPx(this, 150));

        // Sequence: the logo fades in over 600 ms, a 200 ms pause follows, the logo rises over 800
        // ms, the buttons and terms fade in over 600 ms, and only then does the slider start
        // cycling.
        ViewAnimator.animate(logoImage).alpha(0f, 1f).duration(600).onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        ViewAnimator.animate(logoImage)
                                .dp()
                                .translationY(150f, 0f)
                                .descelerate()
                                .duration(800)
                                .thenAnimate(loginButtonsLayout, termsAndPrivacyLayout)
                                .alpha(0f, 1f)
                                .duration(600)
                                .onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        imageSlider.startAutoCycle();
                                        // Local development variants set the session flag and continue directly
                                        if("prod".equals("local_alex") || "prod".equals("local_jordan")) {
                                            SessionManager.getInstance(LoginActivity.this).setLoggedIn(true);
                                            proceedToNextScreen();
                                        }
                                    }
                                })
                                .start();
                    }
                }, 200);

            }

        }).start();
    }

    public void showPermissionDialog() {
        permissionDialog.setTitle("Permission Required");
        permissionDialog.setMessage(getResources().getString(R.string.fb_permission_message));
        // With no cancel and no negative button, "Ask me" is the only way to close the dialog, and
        // it always reaches onResult.
        permissionDialog.setCancelable(false);
        permissionDialog.setPositiveText("Ask me");
        permissionDialog.setNegativeText(null);
        permissionDialog.setListener(LoginActivity.this);
        permissionDialog.show();
    }

    @Override
    public void onSuccess(LoginResult result) {
        // Stores in the inherited field whether this login granted "user_friends".
        hasFriendsPermission = result.getRecentlyGrantedPermissions().contains("user_friends");

        // A stored result leads to the dialog. onConfirm then re-requests with loginResult.getRecentlyDeniedPermissions()
        // instead of clicking the SDK button.
        if(result.getAccessToken()!=null && result.getRecentlyDeniedPermissions().size() > 0) {
            loginResult = result;
            showPermissionDialog();
        } else {
            showLoading();
            // The token is saved before the Graph request so it is already set when submitLogin
            // runs from the callback.
            facebookToken = result.getAccessToken().getToken();

            //request the user's profile fields
            GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    try {
                        facebookId = object.has("id") ? object.getString("id") : null;
                        // A response without a "picture" object makes getJSONObject throw a
                        // JSONException, caught below, so submitLogin is not reached and loading
                        // stays shown.
                        if (!object.getJSONObject("picture").getJSONObject("data").getBoolean("is_silhouette")) {
                            // Set only for a real photo; for a silhouette the field keeps whatever
                            // value it already had.
                            profilePictureUrl = "https://graph.facebook.com/" + facebookId + "/picture?width=1080";
                        }
                        userName = object.has("name") ? object.getString("name") : null;
                        email = object.has("email") ? object.getString("email") : null;
                        gender = object.has("gender") ? object.getString("gender") : null;
                        birthday = object.has("birthday") ? object.getString("birthday") : null;

                        try {
                            // optJSONArray returns null when "work" is missing, and the chained
                            // call then throws a NullPointerException caught here; fields assigned
                            // before the throw keep their new values. Example: a work entry
                            // without "location" sets employer but leaves workLocation and
                            // jobPosition unchanged.
                            JSONObject work = object.optJSONArray("work").optJSONObject(0);
                            employer = work.optJSONObject("employer").optString("name");
                            workLocation = work.optJSONObject("location").optString("name");
                            jobPosition = work.optJSONObject("position").optString("name");
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        //cut overly long work details down to 199 characters
                        if (employer != null && employer.length() > 200) employer = employer.substring(0, 199);
                        // Example: a 250-character location is replaced by its first 199
                        // characters.
                        if (workLocation != null && workLocation.length() > 200) workLocation = workLocation.substring(0, 199);
                        if (jobPosition != null && jobPosition.length() > 200) jobPosition = jobPosition.substring(0, 199);

                        //get education details
                        try {
                            // Follows the same null-throwing pattern as the work block;
                            // concentration comes from the first element of the "concentration"
                            // array.
                            JSONObject education = object.optJSONArray("education").optJSONObject(0);
                            school = education.optJSONObject("school").optString("name");
                            degree = education.optJSONObject("degree").optString("name");
                            concentration = education.optJSONArray("concentration").optJSONObject(0).optString("name");
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        if (school != null && school.length() > 200) school = school.substring(0, 199);
                        if (degree != null && degree.length() > 200) degree = degree.substring(0, 199);
                        if (concentration != null && concentration.length() > 200) concentration = concentration.substring(0, 199);

                        // Set last so submitLogin sees every collected field.
                        loginSource = "facebook";
                        submitLogin();
                    } catch (JSONException | NullPointerException e) {
                        // Only logged: hideLoading is not called and no login is submitted.
                        e.printStackTrace();
                    }
                }
            });

            Bundle parameters = new Bundle();
            // "picture" must be requested because the callback reads its is_silhouette flag.
            parameters.putString("fields", "id, name, picture, email, gender, birthday, work, education");
            request.setParameters(parameters);
            // Runs asynchronously; the fields above are filled only when onCompleted fires.
            request.executeAsync();
        }
    }

    @Override
    public void onCancel() {
        hideLoading();
        // A cancelled login also leads to the permission dialog; unless an earlier result was
        // stored, onResult then starts a full login again.
        showPermissionDialog();
    }

    @Override
    public void onError(FacebookException e) {
        // Every SDK error shows this same message.
        Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
        hideLoading();
    }

    @Override
    public void onResult(boolean confirm) {
        // The dialog may already be gone, so it is dismissed only while showing.
        if(permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
            if (loginResult == null) {
                if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                    LoginManager.getInstance().logOut();
                }
                fbLoginButtonNative.performClick();
            } else {
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.registerCallback(callbackManager, this);
                // Registers the shared CallbackManager again so the re-request's result returns
                // through onSuccess, which may show the dialog again if permissions are still
                // denied.
                loginManager.logInWithReadPermissions(this, loginResult.getRecentlyDeniedPermissions());
            }
        } else {
            AppUtils.showNoInternetMessage(LoginActivity.this);
        }
    }
}
