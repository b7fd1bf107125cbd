/*
 * Drives LoginActivity through Facebook sign-in and sign-up against the stub server. Facebook's
 * graph answer is faked through TestSupport.facebookAnswers, and uploads handed to the transfer
 * service are run by hand. The current onboarding page is read through page(). The helpers build
 * on one another: openSignUpForm logs in and waits for the form, fillForm completes it, and
 * signUpWithFacebookEmail submits it and waits for the interests page, where later tests continue.
 * Each test starts a fresh server and clears the static selected-interest list; tearDown stops the
 * server and resets the faked graph answer to null.
 */
package com.velberia.dogether.signUp;

import static com.velberia.dogether.TestSupport.call;
import static com.velberia.dogether.TestSupport.idle;
import static com.velberia.dogether.TestSupport.startServer;
import static com.velberia.dogether.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.facebook.GraphRequest;
import com.velberia.dogether.R;
import com.velberia.dogether.TestSupport;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.dialogFragments.PrivacyPolicyDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.TermsOfServiceDialog;
import com.velberia.dogether.dogetherHome.session.SessionState;
import com.velberia.dogether.server.StubServer;
import com.velberia.dogether.signUp.activities.LoginActivity;
import com.velberia.dogether.signUp.fragments.ChooseInterests;
import com.velberia.dogether.signUp.fragments.EmailVerificationFragment;
import com.velberia.dogether.signUp.fragments.OneScreenSignUpFragment;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Sign-in and sign-up: Facebook login, the documents, the form, the email code, interests, the cap. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * JUnit creates a new instance for each test, so this starts null; it is built either by
     * logInWithFacebook or directly in a test.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        startServer();
        // The first-launch flag is turned off before any activity is built.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        // selectedInterestIds is static, so interests picked in an earlier test would otherwise
        // still be there.
        SessionState.selectedInterestIds.clear();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // Resets the faked Facebook graph answer so the next test starts without one.
        GraphRequest.setMeForTest(null);
    }

    @Test
    public void facebookLoginOfAKnownUserOpensHomeSignedIn() throws Exception {
        // an account made through Facebook before
        call("POST", "/users", null, new JSONObject().put("username", "jane").put("email", "jane@mail.test")
                .put("full_name", "Jane Doe").put("facebook_id", "fb-jane"));

        // The Facebook id matches the account created above, so the login should find an existing
        // user.
        logInWithFacebook(facebookUser("fb-jane", "jane@mail.test"));
        // The login activity finishing marks the end of the sign-in.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home is opened with the sign_in_action action, which tells this path apart from the
        // sign_up_action path.
        assertEquals("sign_in_action", home.getAction());
        SessionManager session = SessionManager.getInstance(login);
        assertTrue(session.isLoggedIn());
        // The session's user id is the server's numeric id, stored as a string.
        assertEquals(String.valueOf(StubServer.userId("jane")), session.getUserId());
        assertNotNull(session.getAuthToken());
    }

    @Test
    public void cancelledFacebookLoginAsksForThePermissionAgain() throws Exception {
        // No graph answer is prepared in this test, since tearDown leaves it null; the login must
        // then ask for permission and start nothing.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_facebook_button).performClick();
        idle();
        // The permission dialog is found by searching its decor view for the text.
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Permission Required") != null);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void termsAndPrivacyLinksShowTheDocuments() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_activity_terms_button).performClick();
        idle();
        // The terms link shows a TermsOfServiceDialog under its tag in the activity's manager, and
        // its text begins with the document's title.
        DialogFragment terms = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(DialogTags.TERMS_OF_SERVICE);
        assertTrue(terms instanceof TermsOfServiceDialog);
        assertTrue(((TextView) terms.getView().findViewById(R.id.legal_document_text)).getText().toString().startsWith("Terms of Service"));

        login.findViewById(R.id.login_activity_privacy_button).performClick();
        idle();
        DialogFragment privacy = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(DialogTags.PRIVACY_POLICY);
        assertTrue(privacy instanceof PrivacyPolicyDialog);
        // The privacy link works the same way: a PrivacyPolicyDialog whose text begins with its
        // own title.
        assertTrue(((TextView) privacy.getView().findViewById(R.id.legal_document_text)).getText().toString().startsWith("Privacy Policy"));
    }

    @Test
    public void aNewFacebookUserSignsUpWithUsernameLocalityAndPicture() throws Exception {
        // Completes the whole sign-up form and keeps the picture bytes for the comparison below.
        byte[] picture = signUpWithFacebookEmail();

        // A session is requested with the username alone to read back the user the sign-up
        // created.
        JSONObject user = call("POST", "/sessions", null, new JSONObject().put("username", "janedoe")).getJSONObject("user");
        assertEquals("jane@mail.test", user.getString("email"));
        // The address comes from the picked locality, and the birthday from the Facebook answer.
        assertEquals("Boulder, Colorado, US", user.getString("address"));
        assertEquals("04/15/1990", user.getString("birthday"));
        String pictureUrl = user.getJSONObject("profile_picture").getString("url");
        // The stored picture must match the written bytes exactly, so they are downloaded from the
        // returned URL.
        assertTrue(Arrays.equals(picture, get(pictureUrl)));
        // the next page is the interests
        assertTrue(page() instanceof ChooseInterests);
    }

    @Test
    public void aTakenUsernameShowsItsError() throws Exception {
        // The generated username is taken before the form opens, so the availability check fails.
        StubServer.addUser("janedoe", "Another Jane");
        OneScreenSignUpFragment form = openSignUpForm(facebookUser("fb-new", "jane@mail.test"));
        final View usernameError = form.getView().findViewById(R.id.sign_up_username_error);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return usernameError.getVisibility() == View.VISIBLE;
            }
        });
        // Tapping the visible error icon opens a dialog explaining that the username is taken.
        usernameError.performClick();
        idle();
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Username already taken!") != null);
    }

    @Test
    public void theEmailCodeVerifiesTheAddressAfterAWrongOneAndAResend() throws Exception {
        // Facebook gives no email here, so one is typed, and its check must pass before
        // proceeding.
        final OneScreenSignUpFragment form = openSignUpForm(facebookUser("fb-new", null));
        fillForm(form);
        ((EditText) form.getView().findViewById(R.id.sign_up_email_textfield)).setText("jane@mail.test");
        // Waits for the tick icon that marks the email as accepted.
        waitForTick(form, R.id.sign_up_email_textfield);
        form.getView().findViewById(R.id.one_screen_signup_proceed_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page() instanceof EmailVerificationFragment;
            }
        });
        final EmailVerificationFragment verification = (EmailVerificationFragment) page();
        // The stub server exposes the code it issued for the address.
        String code = StubServer.emailCode("jane@mail.test");
        assertNotNull(code);

        // Any code other than the real one: 1111 when the real code is 0000, and 0000 otherwise.
        String wrong = code.equals("0000") ? "1111" : "0000";
        enterCode(verification, wrong);
        // Waits for a transfer service start and runs it.
        runUploads();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Incorrect OTP".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A wrong code keeps the flow on the verification page.
        assertTrue(page() instanceof EmailVerificationFragment);

        // the countdown ended with the attempt, so the resend option shows; a resend hides it again
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return verification.resendText.getVisibility() == View.VISIBLE;
            }
        });
        // Tapping resend must hide the option again.
        verification.resendText.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return verification.resendText.getVisibility() == View.GONE;
            }
        });
        // The code is read again after the resend, since it may have changed.
        enterCode(verification, StubServer.emailCode("jane@mail.test"));
        runUploads();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page() instanceof ChooseInterests;
            }
        });
        // The verified email is what the server stores for the new user.
        assertEquals("jane@mail.test", call("POST", "/sessions", null, new JSONObject().put("username", "janedoe"))
                .getJSONObject("user").getString("email"));
    }

    @Test
    public void pickedInterestsAreSavedAndHomeOpensSignedUp() throws Exception {
        // Brings the flow to the interests page.
        signUpWithFacebookEmail();
        final GridView grid = (GridView) page().getView().findViewById(R.id.choose_interests_recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the grid's adapter exists and holds more than three items.
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 3;
            }
        });
        // The last item is picked; its view is built from the adapter, because performItemClick
        // needs a view.
        int position = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        // The click must have put the item's id first in the static selection list.
        long picked = SessionState.selectedInterestIds.get(0);
        View next = page().getView().findViewById(R.id.choose_interests_continue_button);
        // The continue button shows once an interest is picked.
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // A new account opens home with sign_up_action instead of sign_in_action.
        assertEquals("sign_up_action", home.getAction());
        SessionManager session = SessionManager.getInstance(login);
        assertTrue(session.isLoggedIn());
        assertEquals(String.valueOf(StubServer.userId("janedoe")), session.getUserId());
        JSONObject user = call("GET", "/users/" + StubServer.userId("janedoe"), session.getAuthToken(), null).getJSONObject("user");
        // The first stored interest category must be the one picked.
        assertEquals(picked, user.getJSONArray("interest_categories").getJSONObject(0).getLong("id"));
    }

    @Test
    public void aCappedSignUpOffersTheWaitlist() throws Exception {
        // With a cap of zero, no new sign-up fits, so submitting the form shows the capping
        // dialog.
        StubServer.setSignUpCap(0);
        OneScreenSignUpFragment form = openSignUpForm(facebookUser("fb-new", "jane@mail.test"));
        fillForm(form);
        form.getView().findViewById(R.id.one_screen_signup_proceed_button).performClick();
        runUploads();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.getSupportFragmentManager().findFragmentByTag(DialogTags.CAPPING_REACHED) != null;
            }
        });
        DialogFragment capped = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(DialogTags.CAPPING_REACHED);
        ((EditText) capped.getView().findViewById(R.id.capping_reached_dialog_email_field)).setText("wait@mail.test");
        // Confirming with an email joins the waitlist; the onboarding dialog closing marks the
        // end.
        capped.getView().findViewById(R.id.capping_reached_dialog_confirm_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.getSupportFragmentManager().findFragmentByTag("onboarding_dialog") == null;
            }
        });
        assertEquals(1, StubServer.waitlist().size());
        assertEquals("wait@mail.test", StubServer.waitlist().get(0).getString("email"));
        // The stub server's waitlist holds exactly one entry, with the typed email and a non-empty
        // uid.
        assertTrue(StubServer.waitlist().get(0).getString("uid").length() > 0);
        // The capping dialog is gone as well.
        assertNull(login.getSupportFragmentManager().findFragmentByTag(DialogTags.CAPPING_REACHED));
    }

    // the flows

    /** Runs the sign-up form to its end for a Facebook user who gave an email; returns the picture's bytes. */
    private byte[] signUpWithFacebookEmail() throws Exception {
        // The Facebook answer carries an email, so the form needs no typed address.
        OneScreenSignUpFragment form = openSignUpForm(facebookUser("fb-new", "jane@mail.test"));
        byte[] picture = fillForm(form);
        // Submitting starts the picture upload; runUploads lets the transfer go ahead before the
        // wait for the interests page.
        form.getView().findViewById(R.id.one_screen_signup_proceed_button).performClick();
        runUploads();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page() instanceof ChooseInterests;
            }
        });
        return picture;
    }

    /**
     * Logs in with the given Facebook answer and returns the form once it is the current page and
     * its view exists.
     */
    private OneScreenSignUpFragment openSignUpForm(JSONObject me) throws Exception {
        logInWithFacebook(me);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view check is needed as well, since callers read views of the form right
                // away.
                return page() instanceof OneScreenSignUpFragment && page().getView() != null;
            }
        });
        return (OneScreenSignUpFragment) page();
    }

    /** Waits for the generated username's check, picks a locality and a picture; returns the picture's bytes. */
    private byte[] fillForm(OneScreenSignUpFragment form) throws Exception {
        // The username field is filled from the Facebook name before the test types anything.
        assertEquals("janedoe", ((EditText) form.getView().findViewById(R.id.sign_up_username_textfield)).getText().toString());
        // Waits for the tick icon that marks the username as available.
        waitForTick(form, R.id.sign_up_username_textfield);

        // Tapping the locality field starts a picker for a result; the test answers it with a fake
        // result.
        form.getView().findViewById(R.id.sign_up_locality_textfield).performClick();
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        // The result carries the place text under results and its coordinates under lat and lng.
        Intent picked = new Intent().putExtra("results", "Boulder, Colorado, US").putExtra("lat", 40.01).putExtra("lng", -105.27);
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, picked);
        idle();
        assertEquals("Boulder, Colorado, US", ((EditText) form.getView().findViewById(R.id.sign_up_locality_textfield)).getText().toString());

        // what ProfilePictureView hands back once a picture was cropped and saved
        File file = File.createTempFile("picture", ".jpg");
        // The file holds plain text bytes, not an image; the test compares only bytes.
        byte[] bytes = "a picture".getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // The path is set on the activity before the listener fires, so the listener sees the new
        // picture.
        login.selectedProfilePicture = file.getPath();
        login.profilePictureListener.onProfilePictureChanged();
        return bytes;
    }

    private void logInWithFacebook(JSONObject me) throws Exception {
        // The graph answer must be set before the login button is clicked.
        TestSupport.facebookAnswers(me);
        // The activity is reused when one exists, so a test that already built it keeps the same
        // instance.
        if (login == null) {
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        }
        login.findViewById(R.id.login_facebook_button).performClick();
        idle();
    }

    /**
     * Builds a Facebook user answer; is_silhouette true marks the Facebook picture as a
     * placeholder.
     */
    private static JSONObject facebookUser(String id, String email) throws Exception {
        JSONObject me = new JSONObject().put("id", id).put("name", "Jane Doe").put("gender", "female").put("birthday", "04/15/1990")
                .put("picture", new JSONObject().put("data", new JSONObject().put("is_silhouette", true)));
        // When email is null, the key is left out rather than set.
        return email == null ? me : me.put("email", email);
    }

    private void enterCode(EmailVerificationFragment verification, String code) {
        // One box per digit; the code must have at least four characters, and each box gets a
        // single character.
        int[] boxes = {R.id.email_verification_code_edit_text_1, R.id.email_verification_code_edit_text_2,
                R.id.email_verification_code_edit_text_3, R.id.email_verification_code_edit_text_4};
        for (int i = 0; i < 4; i++) {
            ((EditText) verification.getView().findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        // Verifies, then idles so the request can start.
        verification.getView().findViewById(R.id.email_verification_verify_button).performClick();
        idle();
    }

    /** Android would start the upload service that the TransferUtility asks for: run it. */
    private void runUploads() throws Exception {
        // Consumes started services one at a time. It returns true after running the first
        // transfer service; any other service is dropped and the wait continues.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeks first so that an empty queue just returns false; the entry is consumed on
                // the line after.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
                if (started == null) return false;
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (TransferService.class.getName().equals(started.getComponent().getClassName())) {
                    // Runs the transfer service with the intent it was started with.
                    Robolectric.buildService(TransferService.class, started).create().startCommand(0, 1);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns null while the onboarding dialog or its view is missing; otherwise it returns the
     * activity's fragment at the pager's current position.
     */
    private Fragment page() {
        DialogFragment onboarding = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("onboarding_dialog");
        if (onboarding == null || onboarding.getView() == null) return null;
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) onboarding.getView().findViewById(R.id.onboarding_viewpager);
        return login.fragments.get(pager.getCurrentItem());
    }

    private void waitForTick(final OneScreenSignUpFragment form, final int field) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Index 2 of getCompoundDrawables is the right drawable, where the tick appears.
                return ((EditText) form.getView().findViewById(field)).getCompoundDrawables()[2] != null;
            }
        });
    }

    /**
     * Reads the whole response into memory in 4096-byte chunks and returns the bytes.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** Lets the main looper run (Volley's answers, delayed posts) until the condition holds, at most 10 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(100, condition);
    }
}
