/*
 * Robolectric tests drive the app against an in-process stub server. Each test starts the server,
 * adds ann and bob, logs in as ann in setUp, and stops the server in tearDown. A test either seeds
 * server state with call and then builds MainActivity and polls its notifications tab with
 * waitFor, or hands a hand-built push Bundle straight to the GCM listener service and inspects the
 * shadow NotificationManager, the broadcast log and the "dogether-db" database. The helpers row,
 * texts and collect read the visible text of the notifications RecyclerView, and push builds the
 * Bundle each push test sends.
 */
package com.velberia.dogether.notifications;

import static com.velberia.dogether.TestSupport.call;
import static com.velberia.dogether.TestSupport.find;
import static com.velberia.dogether.TestSupport.idle;
import static com.velberia.dogether.TestSupport.logIn;
import static com.velberia.dogether.TestSupport.startServer;
import static com.velberia.dogether.TestSupport.tap;
import static com.velberia.dogether.TestSupport.waitFor;
import static com.velberia.dogether.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.dialogFragments.InvitedNotificationsDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.RequestedNotificationsDialog;
import com.velberia.dogether.gcm.GCMIntentService;
import com.velberia.dogether.gcm.GCMListenerService;
import com.velberia.dogether.gcm.MyInstanceIDListenerService;
import com.velberia.dogether.hive.DaoMaster;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.server.StubServer;
import com.velberia.dogether.utils.DialogTags;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Pushes, the push token, the notifications list and the join-request and invitation dialogs. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The strings addUser returns serve as the token argument of call and logIn, so a test acts as
     * a user by passing that user's string.
     */
    private String ann;
    private String bob;

    @Before
    public void setUp() {
        startServer();
        ann = StubServer.addUser("ann", "Ann Archer");
        bob = StubServer.addUser("bob", "Bob Brown");
        // Every activity built afterwards runs in ann's session, unless a test calls logIn again,
        // as the join-request test does for bob.
        logIn(ann, StubServer.userId("ann"));
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void aLikeShowsInTheLikedUsersNotificationsAndOpeningItMarksItRead() throws Exception {
        long post = post(ann, new JSONObject().put("title", "Hike"));
        call("POST", "/posts/" + post + "/like", bob, null);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = find(main.getWindow().getDecorView(), ViewPager.class);
        // Index 3 of the pager is the tab whose fragment is main.notificationFragment; false
        // switches without the smooth-scroll animation.
        pager.setCurrentItem(3, false);
        // The list fills from the server asynchronously, so the check runs only once the fragment
        // has a view; texts lays the list out first so its rows exist as children.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = main.notificationFragment.getView();
                return view != null && texts((RecyclerView) view.findViewById(R.id.notifications_recycler)).contains("Bob Brown liked your post Hike");
            }
        });

        // a tap on the row opens the post; opened, it is read on the server and on the phone, and the badge goes
        final View badge = main.findViewById(R.id.toolbar_new_notification_indicator);
        // The unread like keeps the toolbar indicator visible before the row is opened.
        assertEquals(View.VISIBLE, badge.getVisibility());
        tap(row(main, "Bob Brown liked your post Hike"));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(DialogTags.DEDICATED_POST_DIALOG_TAG));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.getVisibility() != View.VISIBLE;
            }
        });
        // Index 0 is read because the like is ann's only notification in this test; its id then
        // finds the same row in the local database.
        JSONObject read = call("GET", "/notifications", ann, null).getJSONArray("notifications").getJSONObject(0);
        assertTrue(read.getBoolean("read"));
        assertTrue(daoSession().getNotificationDao().load(read.getLong("id")).getRead());
    }

    @Test
    public void aLikePushPostsANotificationWhoseTapOpensThePost() throws Exception {
        // notif_id "7" becomes the stored row's id and n_id "42" the id the tap intent carries, as
        // the asserts below check.
        Bundle push = push("like", "7", "42", "<b>Bob Brown</b> liked your post Hike");
        GCMListenerService service = Robolectric.buildService(GCMListenerService.class).create().get();
        service.onMessageReceived("sender", push);

        // For n_id 42 the like is expected under notification id 4200, n_id scaled by 100; the
        // unknown-type test below expects no scaling (5, not 500).
        Notification shown = shadowOf(notifications()).getNotification(4200);
        assertNotNull(shown);
        // getSavedIntent returns the Intent wrapped in the notification's content PendingIntent,
        // which is what a tap would start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("like", tap.getStringExtra("notif_type"));
        assertEquals("42", tap.getStringExtra("n_id"));
        // the push's notification is stored for the list, and the list and badges are told
        assertEquals("<b>Bob Brown</b> liked your post Hike", daoSession().getNotificationDao().load(7L).getMessage());
        // broadcasts reads intents sent through the application context, so a broadcast sent only
        // through LocalBroadcastManager would not show up here.
        assertTrue(broadcasts().contains("mark_notification_read"));
    }

    @Test
    public void aPushOfAnUnknownTypeStillOpensTheAppUnderItsOwnId() throws Exception {
        GCMListenerService service = Robolectric.buildService(GCMListenerService.class).create().get();
        service.onMessageReceived("sender", push("party", "8", "5", "<b>Bob Brown</b> did something new"));

        Notification shown = shadowOf(notifications()).getNotification(5);
        assertNotNull(shown);
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(shadowOf(notifications()).getNotification(500));
    }

    @Test
    public void aRefreshedInstanceIdStoresTheNewPushToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final List<String> told = new ArrayList<>();
        // The receiver is registered before the refresh so the "registrationComplete" local
        // broadcast lands in told.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getAction());
            }
        }, new IntentFilter("registrationComplete"));

        // Robolectric records a started service instead of running it, so the test takes the
        // recorded intent and builds GCMIntentService from it.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        GCMIntentService registration = Robolectric.buildService(GCMIntentService.class, started).create().get();
        // onHandleIntent is protected, so reflection with setAccessible calls it directly on the
        // test thread.
        Method handle = GCMIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(registration, started);
        // Runs main-looper work posted while the intent was handled, before the stored token and
        // the broadcast are checked.
        idle();

        // Expects the token InstanceID hands out for the same sender id and scope, saved under
        // "gcm_token" in the "dogether_session" preferences.
        assertEquals(InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null),
                app.getSharedPreferences("dogether_session", Context.MODE_PRIVATE).getString("gcm_token", null));
        assertTrue(told.contains("registrationComplete"));
    }

    @Test
    public void pendingJoinRequestsAndInvitationsShowInTheirDialogs() throws Exception {
        long bobId = StubServer.userId("bob");
        // ann follows bob first, then asks to join his "fol" post; her tagging bob on Picnic gives
        // him an invitation.
        call("POST", "/users/" + bobId + "/follow", ann, null);
        long secret = post(bob, new JSONObject().put("title", "Secret hike").put("post_privacy", "fol"));
        call("POST", "/posts/" + secret + "/join", ann, null);
        post(ann, new JSONObject().put("title", "Picnic").put("tagged_user_ids", new JSONArray().put(bobId)));

        // Switching the session to bob makes the activity below show bob's join requests and
        // invitations.
        logIn(bob, StubServer.userId("bob"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.getWindow().getDecorView(), ViewPager.class).setCurrentItem(3, false);
        tap(row(main, "Join requests"));
        final RequestedNotificationsDialog requested = (RequestedNotificationsDialog) main.getSupportFragmentManager()
                .findFragmentByTag(DialogTags.REQUESTED_NOTIFICATIONS_DIALOG_TAG);
        final RecyclerView requests = (RecyclerView) requested.getView().findViewById(R.id.requested_invited_recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(requests).contains("Ann Archer asked to join Secret hike");
            }
        });
        // The dialog is dismissed and the looper idled so it is gone before the Invitations row is
        // tapped.
        requested.dismiss();
        idle();

        tap(row(main, "Invitations"));
        final InvitedNotificationsDialog invited = (InvitedNotificationsDialog) main.getSupportFragmentManager()
                .findFragmentByTag(DialogTags.INVITED_NOTIFICATIONS_DIALOG_TAG);
        final RecyclerView invitations = (RecyclerView) invited.getView().findViewById(R.id.requested_invited_recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = texts(invitations);
                // Both dialogs use the same recycler id, so this also checks that the invitations
                // list leaves out the join request.
                return shown.contains("Ann Archer invited you to Picnic") && !shown.contains("Ann Archer asked to join Secret hike");
            }
        });
    }

    /**
     * Builds the data Bundle of a push: each field as a string, plus "notif_object", a JSON copy
     * of the same notification with the ids parsed to numbers and read set to false.
     */
    private static Bundle push(String type, String notifId, String nId, String message) throws Exception {
        Bundle data = new Bundle();
        data.putString("notif_type", type);
        data.putString("type", "0");
        data.putString("notif_id", notifId);
        data.putString("n_id", nId);
        data.putString("message", message);
        // Long.parseLong throws on a non-numeric id, so every caller passes digits.
        data.putString("notif_object", new JSONObject().put("id", Long.parseLong(notifId)).put("notif_type", type)
                .put("message", message).put("read", false).put("n_id", Long.parseLong(nId))
                .put("updated_at", System.currentTimeMillis()).toString());
        return data;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /** The app's database, opened the way the app opens it. */
    private static DaoSession daoSession() {
        // Opens a new DaoMaster on each call, so each read gets a fresh session rather than a
        // cached one.
        return new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "dogether-db").getWritableDb()).newSession();
    }

    private long post(String token, JSONObject body) throws Exception {
        if (!body.has("post_privacy")) {
            body.put("post_privacy", "pub");
        }
        return call("POST", "/posts", token, body.put("type", "todo")).getJSONObject("post").getLong("id");
    }

    /** The row of the notifications tab that shows this text, once it shows. */
    private static View row(final MainActivity main, final String text) throws Exception {
        // A one-element array lets the lambda set the result; when several rows match, the last
        // one wins.
        final View[] row = new View[1];
        waitFor(() -> {
            View tab = main.notificationFragment.getView();
            RecyclerView list = tab == null ? null : (RecyclerView) tab.findViewById(R.id.notifications_recycler);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (withText(list.getChildAt(i), text) != null) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** The texts a list shows once laid out on a phone-sized screen. */
    private static List<String> texts(RecyclerView list) {
        // Measures and lays the list out at an exact 1080 by 20000 pixels so it binds its rows;
        // the tall height lets many rows be bound as children at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only TextViews whose own visibility is VISIBLE are taken, trimmed; a visible TextView
        // inside a hidden parent is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        // Depth-first recursion adds texts in view-tree order, parent before its children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

}
