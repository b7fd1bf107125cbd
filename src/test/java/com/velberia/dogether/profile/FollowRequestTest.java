/*
 * Sets ann's account so that follows need approval, has bob and cat ask to follow through the API,
 * then answers both from the notification rows in the main screen. Results are checked against the
 * followers list and cat's follow status on the server. A fresh main screen then confirms how the
 * answered notifications read. respond and row search the notification list laid out at full
 * height, so its rows are children of the RecyclerView and can be found.
 */
package com.velberia.dogether.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** A private account accepts one follow request and declines another, from its notifications. */
@RunWith(RobolectricTestRunner.class)
public class FollowRequestTest extends ProfileTestBase {

    /**
     * Turning off anyone_can_follow first is what makes the two follow calls pending requests
     * rather than follows.
     */
    @Test
    public void acceptedRequesterFollowsAndDeclinedOneDoesNot() throws Exception {
        call("PUT", "/users/me/settings", ann, new JSONObject().put("anyone_can_follow", false));
        String bob = StubServer.addUser("bob", "Bob Brown");
        final String cat = StubServer.addUser("cat", "Cat Cole");
        call("POST", "/users/" + annId + "/follow", bob, null);
        call("POST", "/users/" + annId + "/follow", cat, null);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moves the pager straight to item 3 without smooth scrolling; rows are then read from
        // notificationFragment's list.
        find(main.getWindow().getDecorView(), ViewPager.class).setCurrentItem(3, false);

        respond(main, "Bob Brown wants to follow you", R.id.simple_text_notification_accept_button);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return followers().length() == 1;
            }
        });
        // Checks that the one follower is bob, not just any account.
        assertEquals(StubServer.userId("bob"), followers().getJSONObject(0).getLong("id"));

        respond(main, "Cat Cole wants to follow you", R.id.simple_text_notification_decline_button);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // the request is gone, and cat does not follow
                return "none".equals(user(annId, cat).getString("follow_status"));
            }
        });
        // Still one follower after the decline, so cat was not added.
        assertEquals(1, followers().length());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(main, "Cat Cole wants to follow you") == null;
            }
        });

        // opened again, the answered requests show no buttons: bob is a new follower, cat's request is gone
        final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(again.getWindow().getDecorView(), ViewPager.class).setCurrentItem(3, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(again, "Bob Brown started following you") != null;
            }
        });
        // isShown is false when the button or any of its ancestors is hidden.
        assertFalse(row(again, "Bob Brown started following you").findViewById(R.id.simple_text_notification_accept_button).isShown());
        assertNull(row(again, "Cat Cole wants to follow you"));
    }

    /** Waits for the request's row, lets its sender be fetched, and taps one of its buttons. */
    private void respond(final MainActivity main, final String message, final int button) throws Exception {
        // A one-element array lets the anonymous Callable hand the found button back to this
        // method, since captured locals must be final.
        final View[] action = new View[1];
        Callable<Boolean> rowShown = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = row(main, message);
                action[0] = row == null ? null : row.findViewById(button);
                // Ready only once the row exists and the chosen button is VISIBLE.
                return action[0] != null && action[0].getVisibility() == View.VISIBLE;
            }
        };
        waitFor(rowShown);
        // the row fetched its sender when bound; bound again (as on a scroll), it has it
        Thread.sleep(500);
        // The sleep gives the sender fetch real time, idle runs its posted result, and
        // notifyDataSetChanged forces the rebind that reads it.
        idle();
        RecyclerView list = main.notificationFragment.getView().findViewById(R.id.notifications_recycler);
        list.getAdapter().notifyDataSetChanged();
        // Waits again because the rebind may replace the row's views; the tap uses the button
        // found by this last check.
        waitFor(rowShown);
        tap(action[0]);
    }

    /** The notifications' row showing this message, laid out as on a tall screen; null for none. */
    private static View row(MainActivity main, String message) {
        // Null until the fragment has created its view, which makes row return null.
        View tab = main.notificationFragment.getView();
        if (tab == null) return null;
        RecyclerView list = tab.findViewById(R.id.notifications_recycler);
        // Exact specs of 1080 by 20000 pixels make the RecyclerView lay out as many rows as fit in
        // 20000 pixels, so rows that would be off screen become children and can be searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first top-level row whose subtree holds a view with the message text.
            if (withText(list.getChildAt(i), message) != null) return list.getChildAt(i);
        }
        return null;
    }

    private JSONArray followers() throws Exception {
        // Ann's followers as the server lists them to ann.
        return call("GET", "/users/" + annId + "/followers", ann, null).getJSONArray("users");
    }

}
