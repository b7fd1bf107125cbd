/*
 * Lets the signed-in user edit their profile's location, work, education, interests and bio, and
 * sends the edits to the server. Fields are first filled from the injected User. Edits are then
 * staged in static SessionState fields by the location picker result, the work and education
 * option dialogs and the interests dialog. When Save is pressed, buildProfileJson reads those
 * fields and the bio text. Work and education options come from Facebook Graph data; if that data
 * is not loaded yet, the token is refreshed, declined permissions are asked for again, the profile
 * is fetched and the tapped list is requested again. A successful save replaces the stored user
 * and interests, resets the application session and closes the screen.
 */
package com.velberia.dogether.dogetherHome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.customLibraries.locationPicker.PickLocation;
import com.velberia.dogether.customLibraries.optionsDialog.OptionsDialog;
import com.velberia.dogether.customLibraries.optionsDialog.OptionsDialogListener;
import com.velberia.dogether.customLibraries.loading.LoadingDialog;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.session.SessionState;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.hive.PostInterest;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.signUp.dialogFragments.ChooseInterestsDialog;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Implements FacebookCallback to receive the outcome of the permission re-login started by
 * loginWithFacebookHistory. Implements SessionState.InterestsListener so the interests dialog can
 * redraw the interests line through onInterestsSaved.
 */
public class EditProfileActivity extends BaseActivity implements FacebookCallback<LoginResult>, SessionState.InterestsListener {

    /**
     * showProgress replaces this with a new LoadingDialog on each call, so hideProgress dismisses
     * only the most recent one.
     */
    private LoadingDialog progressDialog;
    /**
     * Stays null until loginWithFacebookHistory runs; onActivityResult forwards results only once
     * it exists.
     */
    private CallbackManager facebookCallbackManager;
    @BindView(R.id.edit_profile_card_basic_textfield)
    TextView basic;
    @BindView(R.id.edit_profile_card_location_textfield)
    TextView location;
    @BindView(R.id.edit_profile_card_work_textfield)
    TextView work;
    @BindView(R.id.edit_profile_card_education_textfield)
    TextView education;
    @BindView(R.id.edit_profile_card_interests_textfield)
    TextView interestsTextfield;
    @BindView(R.id.edit_profile_card_bio_textfield)
    EditText bio;

    /**
     * The user shown when the screen opens; it is injected again after a successful save.
     */
    @Inject
    User profile;

    @Inject
    DaoSession profileStore;

    /**
     * Records whether work (true) or education (false) was tapped last, so requestFacebookProfile
     * reopens the same list once Facebook data arrives.
     */
    private boolean workSelected = false;
    /**
     * Passed to UserParser.formatInterests when more than three interests are shown. Clicking it
     * does nothing; it only draws gray semibold text without an underline.
     */
    private ClickableSpan interestsSpan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Binding must follow setContentView so the views exist. Injection must come before
        // populateFields, which reads profile.
        ButterKnife.bind(this);
        progressDialog = new LoadingDialog(this);
        ((DogetherApplication) getApplication()).getAppComponent().inject(this);
        // Built before populateFields because populateFields hands it to the interests formatter.
        interestsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //do nothing
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.grayDark));
                ds.setTypeface(TypefaceUtils.load(getAssets(), "fonts/openSansSemibold.ttf"));
            }
        };
        populateFields();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered while the activity is started; onStop clears it again, so interest updates
        // reach only a started screen.
        SessionState.interestsListener = this;
    }

    @Override
    protected void onStop() {
        SessionState.clearInterestsListener();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Every back press asks for confirmation. Nothing is sent to the server; finish runs only
        // when the user picks DISCARD.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(null);
        dialog.setMessage("Are you sure you want to discard the changes?");
        dialog.setPositiveText("DISCARD");
        dialog.setNegativeText("cancel");
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onResult(boolean ok) {
                if (ok) finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets LoginManager deliver the re-login result to onSuccess, onCancel or onError.
        if (facebookCallbackManager != null)
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        // 10002 is the request code used by onChangeLocationClicked. The picked place name and
        // coordinates go into SessionState, where buildProfileJson reads them, and the label shows
        // the new name.
        if (resultCode == RESULT_OK && requestCode == 10002) {
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                SessionState.locationName = b.getString("results");
                SessionState.latitude = b.getDouble("lat");
                SessionState.longitude = b.getDouble("lng");
                location.setText(SessionState.locationName);
            }
        }
    }

    /**
     * With more than three interests the short form with interestsSpan is used: five interests
     * take formatInterests(3, list, span), while two take formatInterests(list, false).
     */
    private void populateFields() {
        basic.setText(UserParser.formatBasicInfo(profile));
        location.setText(profile.getLocation());
        work.setText(profile.getWork());
        education.setText(profile.getEducation());
        bio.setText(profile.getBio());
        if (profile.getInterests().size() > 3) {
            interestsTextfield.setText(UserParser.formatInterests(3, profile.getInterests(), interestsSpan));
        } else {
            interestsTextfield.setText(UserParser.formatInterests(profile.getInterests(), false));
        }

        // The watcher only shows toasts; it never shortens the text.
        bio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted by this single edit, so this fires
                // when exactly 200 arrive at once, for example a 200-character paste.
                if (count == 200)
                    Toast.makeText(EditProfileActivity.this, "Character limit reached.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit while the text is 200 characters or longer.
                if (s.toString().length() > 199)
                    Toast.makeText(EditProfileActivity.this, "Limit exceeded.", Toast.LENGTH_SHORT).show();
            }
        });

        // onStart registers the listener as well; this covers the time before onStart runs.
        SessionState.interestsListener = this;
    }

    @OnClick({R.id.edit_profile_back_button, R.id.save_edit_profile_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_profile_back_button:
                onBackPressed();
                break;
            // Shows progress before the request; the success and error listeners hide it.
            case R.id.save_edit_profile_button:
                showProgress();
                try {
                    saveProfile();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Basic info cannot be edited here. Both the text and its edit icon show the message supplied
     * by SessionState.
     */
    @OnClick({R.id.edit_profile_card_basic_textfield, R.id.edit_profile_card_basic_edit})
    public void showProhibitedMessage() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(null);
        dialog.setMessage(SessionState.getProhibitedMessage());
        dialog.setNegativeText(null);
        dialog.setPositiveText("OK");
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onResult(boolean ok) {
                //do nothing
            }
        });
        dialog.show();
    }

    @OnClick({R.id.edit_profile_card_location_textfield, R.id.edit_profile_card_location_edit})
    public void onChangeLocationClicked() {
        // The result comes back to onActivityResult with request code 10002.
        startActivityForResult(new Intent(this, PickLocation.class), 10002);
    }

    @OnClick({R.id.edit_profile_card_work_textfield, R.id.edit_profile_card_work_edit})
    public void showWorkList() {
        // Has three cases. If Facebook is linked and the work history is loaded, the options
        // dialog opens. If it is linked but there is no history, a toast asks the user to update
        // Facebook. Otherwise the token is refreshed to fetch the data.
        workSelected = true;
        if (SessionState.facebookLinked && SessionState.workHistory != null) {
            final OptionsDialog dialog = OptionsDialog.newInstance(SessionState.workOptions.toArray(new String[SessionState.workOptions.size()]), 1, true);
            dialog.setListener(new OptionsDialogListener() {
                @Override
                public void onOptionSelected(int position) {
                    // SessionState stores the chosen entry, and buildProfileJson later sends it;
                    // the label shows its name.
                    SessionState.selectWork(position);
                    work.setText(SessionState.getWorkName());
                    dialog.dismiss();
                }
            });
            dialog.show(getSupportFragmentManager(), "work_list_dialog");
        } else if (SessionState.facebookLinked && SessionState.workHistory == null) {
            Toast.makeText(this, "Please update your work on facebook.", Toast.LENGTH_SHORT).show();
        } else {
            showProgress();
            refreshFacebookToken();
        }
    }

    @OnClick({R.id.edit_profile_card_education_textfield, R.id.edit_profile_card_education_edit})
    public void showEducationList() {
        // Follows the same three cases as showWorkList, applied to education history.
        workSelected = false;
        if (SessionState.facebookLinked && SessionState.educationHistory != null) {
            final OptionsDialog dialog = OptionsDialog.newInstance(SessionState.educationOptions.toArray(new String[SessionState.educationOptions.size()]), 1, false);
            dialog.setListener(new OptionsDialogListener() {
                @Override
                public void onOptionSelected(int position) {
                    // Stores the chosen school in SessionState for buildProfileJson and shows its
                    // name.
                    SessionState.selectEducation(position);
                    education.setText(SessionState.getEducationName());
                    dialog.dismiss();
                }
            });
            dialog.show(getSupportFragmentManager(), "education_list_dialog");
        } else if (SessionState.facebookLinked && SessionState.educationHistory == null) {
            Toast.makeText(this, "Please update your education on facebook.", Toast.LENGTH_SHORT).show();
        } else {
            showProgress();
            refreshFacebookToken();
        }
    }

    @OnClick({R.id.edit_profile_card_interests_textfield, R.id.edit_profile_card_interests_edit})
    public void showInterestsSelectDialog() {
        new ChooseInterestsDialog().show(getSupportFragmentManager(), DialogTags.CHOOSE_INTERESTS);
    }

    private void refreshFacebookToken() {
        // Once the token is refreshed and not expired, a missing work or education permission
        // leads to a re-login that asks for both. Otherwise the profile is fetched and
        // facebookLinked is set, so the next tap opens the list directly.
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                if (!AccessToken.getCurrentAccessToken().isExpired()) {
                    if (AccessToken.getCurrentAccessToken().getDeclinedPermissions().contains("user_work_history") || AccessToken.getCurrentAccessToken().getDeclinedPermissions().contains("user_education_history"))
                        loginWithFacebookHistory();
                    else {
                        requestFacebookProfile(AccessToken.getCurrentAccessToken());
                        SessionState.facebookLinked = true;
                    }
                }
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
                exception.printStackTrace();
                // On a failed refresh, only the progress dialog is closed.
                hideProgress();
            }
        });
    }

    private void requestFacebookProfile(AccessToken accessToken) {
        // The callback stores the arrays, reports the load to SessionState and calls showWorkList
        // or showEducationList again according to workSelected.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    // A null object lands in the outer catch. That skips the list reopen.
                    if (object.has("email")) SessionState.email = object.getString("email");
                    try {
                        // optJSONArray returns null when the field is absent. That leaves the
                        // history null, and the next list tap then shows the "update on facebook"
                        // toast.
                        SessionState.workHistory = object.optJSONArray("work");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        SessionState.educationHistory = object.optJSONArray("education");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    SessionState.onFacebookDataLoaded();
                    hideProgress();
                    if(workSelected) showWorkList();
                    else showEducationList();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    hideProgress();
                    // A null message makes showToast use its generic text.
                    showToast(null);
                }
            }
        });
        Bundle parameters = new Bundle();
        // Only work and education are requested from the Graph API.
        parameters.putString("fields",
                "work, education");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void loginWithFacebookHistory() {
        // A fresh CallbackManager is made for each login. onActivityResult forwards to it, and it
        // calls this activity's FacebookCallback methods.
        facebookCallbackManager = CallbackManager.Factory.create();

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(facebookCallbackManager, this);
        loginManager.logInWithReadPermissions(this, Arrays.asList("user_education_history", "user_work_history"));
    }

    private void saveProfile() throws JSONException {
        // Sends a PUT with the stored access token and the JSON from buildProfileJson. The outcome
        // arrives at saveSuccessListener or saveErrorListener.
        ApiClient.getInstance().with(this).build().put(AppUtils.getAccessToken(this), buildProfileJson(), saveSuccessListener(), saveErrorListener()).execute();
    }

    private JSONObject buildProfileJson() throws JSONException {
        // Sends only what was staged; sections the user never touched are left out of the body.
        JSONObject jsonObject = new JSONObject();
        // A latitude of exactly 0 counts as no location, so the location section is skipped unless
        // the picker set a nonzero latitude and a name.
        if (SessionState.latitude != 0 && SessionState.locationName != null) {
            JSONObject location = new JSONObject();
            location.put("lat", SessionState.latitude);
            location.put("lng", SessionState.longitude);
            location.put("formatted_address", SessionState.locationName);
            jsonObject.put("location", location);
        }
        if (SessionState.workName != null) {
            JSONObject work = new JSONObject();
            work.put("desig", SessionState.workDesignation);
            work.put("name", SessionState.workName);
            work.put("location", SessionState.workLocation);
            jsonObject.put("work", work);
        }
        if (SessionState.educationName != null) {
            JSONObject education = new JSONObject();
            education.put("degree", SessionState.degree);
            education.put("name", SessionState.educationName);
            education.put("concentration", SessionState.concentration);
            jsonObject.put("education", education);
        }
        // Trims the bio and collapses runs of two or more newlines into one, so "Hi\n\n\nthere "
        // becomes "Hi\nthere".
        SessionState.bio = bio.getText().toString().trim().replaceAll("[\n]{2,}", "\n");
        if (SessionState.bio != null)
            jsonObject.put("bio", SessionState.bio.equals("") ? JSONObject.NULL : SessionState.bio);
        // Interest ids are sent only when the staged array holds at least one entry.
        if (SessionState.selectedInterestsJson != null && SessionState.selectedInterestsJson.length() != 0)
            jsonObject.put("interest_category_ids", SessionState.selectedInterestsJson);
        return jsonObject;
    }

    private Response.Listener<JSONObject> saveSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // progress is hidden only after applyUpdatedProfile returns. If parsing throws,
                // only the stack trace is printed.
                try {
                    //parse and store profile
                    applyUpdatedProfile(response.getJSONObject("profile"));
                    hideProgress();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener saveErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 501 status logs the user out. In every error case the progress closes and a
                // failure toast is shown.
                if(error.networkResponse != null && error.networkResponse.statusCode == 501) {
                    AppUtils.logout(EditProfileActivity.this);
                }
                hideProgress();
                showToast("Could not save changes");
            }
        };
    }

    private void applyUpdatedProfile(JSONObject profile) throws JSONException {
        // Parses the returned profile into a User and writes it over the stored row with the same
        // key.
        User user = UserParser.parseUser(profile, this);

        //store user
        profileStore.getUserDao().insertOrReplace(user);

        //store interests
        JSONArray interests = profile.getJSONArray("interest_categories");
        InterestCategory interestCategory;
        ArrayList<InterestCategory> interestCategories = new ArrayList<>();
        ArrayList<PostInterest> postInterests = new ArrayList<>();
        user.clearInterests();
        // Each id in interest_categories becomes an InterestCategory holding only that id and a
        // PostInterest linking it to the user. The link has a null id of its own, for example ids
        // 4 and 9 give two categories and two links.
        for (int i = 0; i < interests.length(); i++) {
            interestCategory = new InterestCategory(interests.getJSONObject(i).getLong("id"));
            interestCategories.add(interestCategory);
            postInterests.add(new PostInterest(null, user.getId(), interestCategory.getId()));
        }
        // Both lists are written in transactions. clear() is then called on the store, the
        // application session is reset, and this activity is injected again with the new objects.
        profileStore.getInterestCategoryDao().insertOrReplaceInTx(interestCategories);
        profileStore.getPostInterestDao().insertOrReplaceInTx(postInterests);
        profileStore.clear();

        ((DogetherApplication) getApplication()).resetSession();
        ((DogetherApplication) getApplication()).getAppComponent().inject(this);

        //show message to user
        showToast("Your profile is updated.");

        // Sets the shared UserParser.needsRefresh flag before the screen closes.
        UserParser.needsRefresh = true;

        finish();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Denying either permission again restarts the login. Otherwise the profile is fetched
        // with the token from the new login.
        if (loginResult.getRecentlyDeniedPermissions().contains("user_work_history") || loginResult.getRecentlyDeniedPermissions().contains("user_education_history"))
            loginWithFacebookHistory();
        else
            requestFacebookProfile(loginResult.getAccessToken());
    }

    @Override
    public void onCancel() {
        // Cancel and error are only logged; the progress dialog is not closed here.
        Log.w("FACEBOOK_LOGIN", "User cancelled facebook login");
    }

    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
    }

    @Override
    public void onInterestsSaved() {
        // Uses the same three-interest threshold as populateFields, but reads the selection staged
        // by the interests dialog.
        if (SessionState.selectedInterestCategories.size() > 3) {
            interestsTextfield.setText(UserParser.formatInterests(3, SessionState.selectedInterestCategories, interestsSpan));
        } else {
            interestsTextfield.setText(UserParser.formatInterests(SessionState.selectedInterestCategories, false));
        }
    }

    public void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public void showProgress() {
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
    }

    public void showToast(String msg) {
        // A null msg falls back to a generic error text.
        Toast.makeText(this, msg == null ? "Something went wrong." : msg, Toast.LENGTH_SHORT).show();
    }
}
