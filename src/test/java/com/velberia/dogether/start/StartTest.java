/*
 * Drives the launcher and intro activities under Robolectric and checks where each one sends a
 * logged-out user, using the first-launch flag read through SessionManager. The first test relies
 * on that flag starting true, so the first MainActivity must be created before
 * setFirstTimeLaunch(false) is called. The second test pages through the intro slides, then checks
 * that Get Started clears the flag and opens login.
 */
package com.velberia.dogether.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.customViewPager.CustomViewPager;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.signUp.activities.IntroScreenActivity;
import com.velberia.dogether.signUp.activities.LoginActivity;
import com.velberia.dogether.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: launcher routing (logged out) and the first-launch intro slides. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Fetched with the test application's context, so the test reads and sets the first-launch
     * flag through the same SessionManager accessor the activities can use.
     */
    private final SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void launcherRoutesLoggedOutUserToIntroOnFirstLaunchElseToLogin() {
        // create() runs only onCreate, where the routing happens. The activity then finishes and
        // its started intent is recorded by the shadow instead of being launched, so
        // getNextStartedActivity returns it.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(first.isFinishing());
        assertEquals(IntroScreenActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        session.setFirstTimeLaunch(false);
        MainActivity later = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(later.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introSlidesMoveOnWithNextAndGetStartedOpensLogin() {
        IntroScreenActivity intro = Robolectric.buildActivity(IntroScreenActivity.class).setup().get();
        CustomViewPager slider = intro.findViewById(R.id.intro_screen_image_slider);
        View next = intro.findViewById(R.id.intro_screen_next_button);
        View getStarted = intro.findViewById(R.id.intro_screen_continue_button);
        // There are four pages, indexes 0 to 3, so three Next clicks from page 0 reach the last
        // page.
        assertEquals(4, slider.getAdapter().getCount());

        for (int page = 1; page <= 3; page++) {
            next.performClick();
            // Runs the main-looper work that falls due within two seconds, so anything the click
            // posted finishes before the page index is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(page, slider.getCurrentItem());
        }
        // On page 3, the last one, Get Started shows in place of Next.
        assertEquals(View.VISIBLE, getStarted.getVisibility());
        assertEquals(View.GONE, next.getVisibility());

        getStarted.performClick();
        // Lets the work queued by the click run before the flag and the started activity are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(session.isFirstTimeLaunch());
        Intent login = shadowOf(intro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
