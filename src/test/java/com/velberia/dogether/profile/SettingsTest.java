/*
 * Exercises the user's own profile tab, hosted in a bare BaseActivity subclass. Before each test,
 * the logged-in user is stored locally, the session is reset and a fresh UserProfileFragment is
 * added. Each test then taps one of the tab's buttons through the shared helpers and checks the
 * outcome: a started intent, a child dialog found by tag, or state on the stub server.
 * Asynchronous work is awaited with waitFor before anything is asserted. The Facebook token and
 * profile are static state, set by the friends test, so they are cleared after every test.
 */
package com.velberia.dogether.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.customViewPager.CustomViewPager;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.BaseActivity;
import com.velberia.dogether.dogetherHome.dialogFragments.BlockedUserListDialog;
import com.velberia.dogether.dogetherHome.fragments.UserProfileFragment;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.server.StubServer;
import com.velberia.dogether.signUp.activities.LoginActivity;
import com.velberia.dogether.utils.AppUtils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

/** The own profile tab and what it opens: share, tutorial, feedback, privacy, Facebook friends, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ProfileTestBase {

    /** The tab's host: any of the app's screens. */
    public static class Host extends BaseActivity {
    }

    /**
     * The activity that hosts the tab; dialogs that the tab does not open as children are looked
     * up in its fragment manager.
     */
    private Host host;
    private UserProfileFragment tab;
    private DaoSession daoSession;

    @Before
    public void openTab() throws Exception {
        // the logged-in user is stored locally, as after sign-in
        BlockedUserListDialog injected = new BlockedUserListDialog();
        ((DogetherApplication) RuntimeEnvironment.getApplication()).getAppComponent().inject(injected);
        // Injecting into an empty dialog is only a way to obtain the app's DaoSession; it is kept
        // for the logout test's row count.
        daoSession = injected.dataManager;
        daoSession.getUserDao().insertOrReplace(UserParser.parseUser(user(annId, ann)));
        ((DogetherApplication) RuntimeEnvironment.getApplication()).resetSession();

        // The theme is applied to the activity before setup() runs its lifecycle, so the layouts
        // are inflated with the app's theme.
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        controller.get().setTheme(R.style.Dogether_Theme);
        host = controller.setup().get();
        tab = new UserProfileFragment();
        // commitNow adds the fragment synchronously, so its views exist as soon as this call
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Lets posted work, such as the first fill of the tab, run before any test reads the
        // views.
        idle();
    }

    /**
     * Clears the static Facebook token and profile that the friends test sets, so they do not
     * carry over into other tests.
     */
    @After
    public void signOutOfFacebook() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    @Test
    public void tabShowsTheUserAndSharesTheApp() {
        assertEquals("@ann", text(R.id.user_profile_username_textview));
        // The version label is compared as a fixed, literal string.
        assertEquals("Version 2.1.2.4107", text(R.id.user_profile_version_name));

        click(R.id.user_profile_share_app_button);
        // The share button is expected to start an ACTION_SEND intent carrying the app's share
        // message as its text.
        Intent share = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppUtils.SHARE_APP_MESSAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tutorialShowsSevenSlidesAndSkipCloses() {
        click(R.id.user_profile_tutorial_button);
        // The tutorial is a child dialog of the tab, found by its tag.
        DialogFragment tutorial = dialog(DialogTags.TUTORIAL_DIALOG);
        CustomViewPager slides = tutorial.getView().findViewById(R.id.tutorial_screen_image_slider);
        // The pager's adapter holds one page per slide, so seven pages means seven slides.
        assertEquals(7, slides.getAdapter().getCount());
        tutorial.getView().findViewById(R.id.tutorial_screen_skip_button).performClick();
        // Lets the dismissal finish before checking that the dialog is detached.
        idle();
        assertFalse(tutorial.isAdded());
    }

    @Test
    public void feedbackIsSentOnlyWithTextAndStored() throws Exception {
        click(R.id.user_profile_feed_back_button);
        DialogFragment feedback = dialog(DialogTags.FEEDBACK_DIALOG);
        EditText field = feedback.getView().findViewById(R.id.feedback_edit_text_field);
        TextView send = feedback.getView().findViewById(R.id.feedback_layout_send_text);

        // A single letter padded with spaces and newlines must leave send unclickable and its
        // ripple gone.
        field.setText(" a\n\n\n\n ");
        assertFalse(send.isClickable());
        assertEquals(View.GONE, feedback.getView().findViewById(R.id.feedback_layout_save_text_ripple).getVisibility());

        field.setText("Love the nearby feed");
        assertTrue(send.isClickable());
        // Only text with content makes send clickable; tapping it posts the feedback.
        tap(send);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stub server records every feedback text it receives, so this confirms the
                // text reached it.
                return StubServer.feedbackTexts().contains("Love the nearby feed");
            }
        });
        assertEquals("Feedback sent", ShadowToast.getTextOfLatestToast());
        // After the send, the toast is shown and the dialog is dismissed.
        assertFalse(feedback.isAdded());
    }

    @Test
    public void privacySettingsAreReadFromTheServerAndSaved() throws Exception {
        click(R.id.user_profile_edit_privacy_button);
        final DialogFragment privacy = dialog(DialogTags.PRIVACY_SETTINGS_DIALOG);
        final Switch follow = privacy.getView().findViewById(R.id.privacy_settings_follow_toggle_switch);
        // The follow switch turning on is taken as the sign that the settings from the server have
        // been applied.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return follow.isChecked();
            }
        });
        // Work visibility is shown as a text label, read here as it arrived from the server.
        assertEquals("Everyone", ((TextView) privacy.getView().findViewById(R.id.privacy_settings_work_toggle_switch)).getText().toString());

        follow.setChecked(false);
        ((TextView) privacy.getView().findViewById(R.id.privacy_settings_work_toggle_switch)).setText("Followers");
        // The done control saves; the dialog closing is taken as the end of the save.
        tap(privacy.getView().findViewById(R.id.follow_fb_friends_done_text));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !privacy.isAdded();
            }
        });
        JSONObject stored = user(annId, ann);
        assertFalse(stored.getBoolean("anyone_can_follow"));
        assertEquals("followers", stored.getString("work_visible"));
        // Location visibility was not touched, so it keeps its public value.
        assertEquals("public", stored.getString("location_visible"));
    }

    @Test
    public void facebookFriendsWhoUseTheAppAreListedAndFollowed() throws Exception {
        // The second user is created through the API with a Facebook id, while the third is added
        // without one; only the second is expected in the friends list.
        call("POST", "/users", ann, new JSONObject().put("username", "dave").put("full_name", "Dave Dunn")
                .put("email", "dave@mail.test").put("facebook_id", "fb-dave"));
        StubServer.addUser("eve", "Eve Early");
        // A Facebook token holding the user_friends permission, expiring an hour from now (3600000
        // ms).
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-ann", Collections.singleton("user_friends"),
                Collections.<String>emptySet(), new Date(System.currentTimeMillis() + 3600000)));
        Profile.setCurrentProfile(new Profile("fb-ann"));

        click(R.id.user_profile_follow_facebook_friends_button);
        // Unlike the other dialogs, this one is looked up in the host's fragment manager rather
        // than in the tab's child manager.
        final DialogFragment friends = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(DialogTags.FOLLOW_FB_FRIENDS_DIALOG);
        final RecyclerView list = friends.getView().findViewById(R.id.follow_fb_friends_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the list is visible and has laid out at least one row.
                return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
            }
        });
        // Dave only, then the invite card and the end of the list
        assertEquals(3, list.getAdapter().getItemCount());
        // The first row is the one friend who uses the app.
        assertEquals("Dave Dunn", ((TextView) list.getChildAt(0).findViewById(R.id.follow_fb_friends_full_name)).getText().toString());

        // Following from the row must reach the server; the loop waits until the server reports
        // the follow status as following.
        list.getChildAt(0).findViewById(R.id.follow_fb_friends_follow_button).performClick();
        final long daveId = StubServer.userId("dave");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "following".equals(user(daveId, ann).getString("follow_status"));
            }
        });
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndOpensLogin() throws Exception {
        click(R.id.user_profile_logout_button);
        // Confirms the logout in the alert by tapping its logout button.
        clickDialogButton("logout");
        final SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !session.isLoggedIn();
            }
        });
        // After logout, the auth token is gone and the local user table is empty.
        assertEquals(null, session.getAuthToken());
        assertEquals(0, daoSession.getUserDao().count());
        // The old token must now be rejected by the server with 401, showing the server session
        // was ended too.
        call("GET", "/users/" + annId, ann, null, 401);
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started and the host finishes.
        assertTrue(host.isFinishing());
    }

    @Test
    public void aLogoutThatFailedOfflineCanBeConfirmedAgain() throws Exception {
        // the server cannot be reached: the first logout fails
        StubServer.stop();
        click(R.id.user_profile_logout_button);
        clickDialogButton("logout");
        // Real time passes so the failed request can come back before idle() runs its callbacks.
        Thread.sleep(1000);
        idle();
        // With the server back, the same button and confirm must work a second time; the logout is
        // retried rather than stuck.
        StubServer.restart();
        click(R.id.user_profile_logout_button);
        clickDialogButton("logout");
        final SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // Same wait as in the other logout test, written as a lambda.
        waitFor(() -> !session.isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    private String text(int id) {
        // Reads a TextView of the tab by id, as a plain string.
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Taps a view of the tab, found by id, through the shared tap helper.
        tap(tab.getView().findViewById(id));
    }

    private DialogFragment dialog(String tag) {
        // Tab dialogs are children of the fragment, so they live in its child manager; the tag
        // serves as the failure message when the dialog is missing.
        Fragment dialog = tab.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return (DialogFragment) dialog;
    }
}
