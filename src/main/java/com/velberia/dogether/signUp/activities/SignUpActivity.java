/*
 * Signs a Facebook user in with the server and, for an unknown user, runs sign-up. submitLogin
 * posts the facebook_id. On success it stores the parsed user and the session token, fetches and
 * stores interest categories, and opens MainActivity whether or not that fetch worked. A 404 shows
 * the on-boarding dialog instead, and a missing network response shows a no-internet message. The
 * sign-up pages write their answers through the public fields and setters and then call signUp. On
 * success signUp keeps the new user id and auth token and moves the dialog on; a capped 403 keeps
 * the uid and asks signUpCallback for the capping dialog.
 */
package com.velberia.dogether.signUp.activities;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.velberia.dogether.customLibraries.loading.LoadingDialog;
import com.velberia.dogether.dogetherHome.activities.BaseActivity;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.signUp.callbacks.SignUpCallback;
import com.velberia.dogether.signUp.dialogFragments.OnBoardingDialog;
import com.velberia.dogether.signUp.fragments.ChooseInterests;
import com.velberia.dogether.signUp.fragments.EmailVerificationFragment;
import com.velberia.dogether.signUp.fragments.OneScreenSignUpFragment;
import com.velberia.dogether.signUp.listeners.ProfilePictureListener;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The sign-in and sign-up host. It logs a Facebook user in with the server, and when the server
 * does not know the user, it holds the sign-up state that the on-boarding pages fill in and
 * registers the account.
 */
public class SignUpActivity extends BaseActivity {

    /**
     * The fragment-manager tag under which the on-boarding dialog is shown.
     */
    private static final String ONBOARDING_DIALOG = "onboarding_dialog";

    // the Facebook profile
    public String facebookId;
    public String facebookToken;
    public String userName;
    public String email;
    public String birthday;
    public String gender;
    public String loginSource;
    public String loginEmail;
    public boolean hasFriendsPermission;
    public String employer;
    public String jobPosition;
    public String workLocation;
    public String school;
    public String degree;
    public String concentration;

    // the pictures: the Facebook one, and the one picked on the sign-up form
    public String profilePictureUrl;
    public String selectedProfilePicture;

    // the results of sign-up
    public String uid;
    public long userId;
    public String authToken;
    public String secondaryToken;
    public JSONArray interestsArray = new JSONArray();

    // the on-boarding pages and who listens to them
    public ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Must be set before signUp can get a capped 403, because that path calls it without a null
     * check.
     */
    public SignUpCallback signUpCallback;
    public ProfilePictureListener profilePictureListener;

    private String username;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * When set, its first four entries are joined in order into email_otp; entries past the fourth
     * are ignored.
     */
    private String[] otpDigits;
    private int currentStep;
    private LoadingDialog loadingDialog;
    private OnBoardingDialog onBoardingDialog;

    @Inject
    DaoSession daoSession;

    /**
     * Logs the Facebook user in. A known user goes home; one the server does not know (404) starts
     * sign-up.
     */
    public void submitLogin() {
        // The spinner is hidden again on both the success path and the error path below.
        showLoading();
        JSONObject body = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null facebookId sends a body without
            // facebook_id.
            body.put("facebook_id", facebookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance()
                .with(this)
                .login(body, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoading();
                        try {
                            // The user is stored before auth_token is read. If auth_token is
                            // missing, the user row is already saved, but the session is not
                            // marked logged in and the toast shows.
                            User user = parseUser(response.getJSONObject("user"));
                            daoSession.getUserDao().insertOrReplace(user);
                            SessionManager sessionManager = SessionManager.getInstance(SignUpActivity.this);
                            sessionManager.setAuthToken(response.getString("auth_token"));
                            sessionManager.setUserId(String.valueOf(user.getId()));
                            sessionManager.setLoggedIn(true);
                            // Home opens only from inside this step, which calls
                            // proceedToNextScreen after both a success and a failure.
                            storeInterestCategories();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SignUpActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        // A 404 means the server does not know this Facebook id, so sign-up
                        // starts. No networkResponse at all, as on a timeout or no connection,
                        // gives the no-internet message. Any other status, for example 500, gives
                        // the generic toast.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                            startSignUp();
                        } else if (error.networkResponse == null) {
                            AppUtils.showNoInternetMessage(SignUpActivity.this);
                        } else {
                            Toast.makeText(SignUpActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .execute();
    }

    /** Stores the interest categories, as sign-up's interests page does, for the forms that offer them; then opens home. */
    private void storeInterestCategories() {
        ApiClient.getInstance().with(this).interestCategories(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray categories = response.getJSONArray("interest_categories");
                    ArrayList<InterestCategory> stored = new ArrayList<>();
                    for (int i = 0; i < categories.length(); i++) {
                        stored.add(UserParser.parseInterestCategory(categories.getJSONObject(i)));
                    }
                    // Saves the whole batch in one transaction, with rows replaced by key. A parse
                    // error leaves the loop before this insert, so nothing from that response is
                    // stored, but home still opens.
                    daoSession.getInterestCategoryDao().insertOrReplaceInTx(stored);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                proceedToNextScreen();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                proceedToNextScreen();
            }
        }).send();
    }

    /** Opens home for a signed-in user, and leaves the sign-in screens. */
    public void proceedToNextScreen() {
        Intent goHome = new Intent(this, MainActivity.class);
        // finish() after startActivity takes the sign-in screen off the back stack, so Back does
        // not return to it.
        goHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        goHome.setAction("sign_in_action");
        startActivity(goHome);
        finish();
    }

    /**
     * Shows the sign-up pages. The email verification page is there only when Facebook gave no
     * email, since the form then asks for one.
     */
    private void startSignUp() {
        // A new list is made for each attempt, so pages from an earlier attempt are not reused.
        fragments = new ArrayList<>();
        fragments.add(new OneScreenSignUpFragment());
        // With no Facebook email there are three pages (form, verification, interests); with an
        // email there are two.
        if (email == null) {
            fragments.add(new EmailVerificationFragment());
        }
        fragments.add(new ChooseInterests());
        // continueSignUp and the success path of signUp both use this dialog, so they depend on
        // startSignUp having run first.
        onBoardingDialog = new OnBoardingDialog();
        onBoardingDialog.show(getSupportFragmentManager(), ONBOARDING_DIALOG);
    }

    /** The form is done and its email is free: on to the next page (the email verification). */
    public void continueSignUp() {
        onBoardingDialog.goToNextPage();
    }

    /** Leaves sign-up: its pages and dialogs close, and the Facebook login is forgotten. */
    public void closeSignUp() {
        // dismissAllowingStateLoss lets the dialogs close even when the activity's state is
        // already saved.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
        hideProgress();
        fragments = new ArrayList<>();
        LoginManager.getInstance().logOut();
    }

    /**
     * Registers the account with what the pages gathered. On success the next page (the interests)
     * comes; when sign-up is capped the waitlist is offered. The errors also reach the caller's
     * listener.
     */
    public void signUp(final Response.ErrorListener errorListener) throws JSONException {
        JSONObject body = new JSONObject();
        // setUsername must be called first, because a null username throws here. The username is
        // always sent in lower case.
        body.put("username", username.toLowerCase());
        body.put("email", email);
        // The full name falls back to the typed username when Facebook gave no name. For example,
        // userName null and username "Ana" send full_name "Ana" and username "ana".
        body.put("full_name", userName == null ? username : userName);
        if (otpDigits != null) {
            // Digits {"1","2","3","4"} become "1234".
            body.put("email_otp", otpDigits[0] + otpDigits[1] + otpDigits[2] + otpDigits[3]);
        }
        body.put("facebook_id", facebookId);
        body.put("gender", gender);
        body.put("birthday", birthday);
        body.put("profile_picture_url", profilePictureUrl);
        // The location is sent only when an address was set; latitude and longitude stay 0 if
        // their setters were never called.
        if (address != null) {
            JSONObject location = new JSONObject();
            location.put("lat", latitude);
            location.put("lng", longitude);
            location.put("formatted_address", address);
            body.put("location", location);
        }
        ApiClient.getInstance()
                .with(this)
                .signUp(body, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        try {
                            // A response missing id or auth_token is only logged: the progress is
                            // already hidden and the dialog stays on its page.
                            userId = response.getLong("id");
                            authToken = response.getString("auth_token");
                            onBoardingDialog.goToNextPage();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        // Only a 403 is read. Its body is decoded as UTF-8 JSON, a body that is
                        // not JSON is only logged, and uid becomes null when the answer has none.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                            try {
                                JSONObject answer = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                                if ("sign_up_capped".equals(answer.optString("error"))) {
                                    uid = answer.optString("uid", null);
                                    signUpCallback.showCappingDialog();
                                }
                            } catch (JSONException | UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // The caller's listener gets every error, the capped 403 included, after
                        // the capping handling above.
                        errorListener.onErrorResponse(error);
                    }
                })
                .execute();
    }

    public User parseUser(JSONObject userJson) throws JSONException {
        return UserParser.parseUser(userJson);
    }

    public void showProgress() {
        // One LoadingDialog is made lazily and reused; the isShowing check stops it from being
        // shown twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * showLoading and hideLoading only pass through to the progress pair.
     */
    public void showLoading() {
        showProgress();
    }

    public void hideLoading() {
        hideProgress();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return userName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setOtpDigits(String[] otpDigits) {
        this.otpDigits = otpDigits;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }
}
