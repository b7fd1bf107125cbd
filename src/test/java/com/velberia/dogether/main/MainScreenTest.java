package com.velberia.dogether.main;

import static com.velberia.dogether.TestSupport.call;
import static com.velberia.dogether.TestSupport.find;
import static com.velberia.dogether.TestSupport.idle;
import static com.velberia.dogether.TestSupport.logIn;
import static com.velberia.dogether.TestSupport.startServer;
import static com.velberia.dogether.TestSupport.tap;
import static com.velberia.dogether.TestSupport.waitFor;
import static com.velberia.dogether.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velberia.dogether.CalendarPrompt;
import com.velberia.dogether.R;
import com.velberia.dogether.TestSupport;
import com.velberia.dogether.createPost.PostForm;
import com.velberia.dogether.createPost.activities.CreatePostActivity;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.broadcastReceivers.AppReferrerReceiver;
import com.velberia.dogether.dogetherHome.dialogFragments.DedicatedPostDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.ImageViewerDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.UserSearchListDialog;
import com.velberia.dogether.dogetherHome.fragments.HomeFeedsFragment;
import com.velberia.dogether.dogetherHome.fragments.NearByFeedsFragment;
import com.velberia.dogether.dogetherHome.services.ChatService;
import com.velberia.dogether.hive.Chat;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.server.StubServer;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.IntentExtras;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The main screen and its feeds, as the logged-in ann, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The String fields hold the tokens that addUser returns, which call takes as the acting user;
     * the long fields hold the matching ids, used in URLs and intent extras.
     */
    private String ann;
    private long annId;
    private String bob;
    private long bobId;

    @Before
    public void logInAnn() {
        startServer();
        ann = StubServer.addUser("ann", "Ann Archer");
        annId = StubServer.userId("ann");
        bob = StubServer.addUser("bob", "Bob Baker");
        bobId = StubServer.userId("bob");
        // Screens built later in each test act as ann, whose token and id are handed to logIn
        // here.
        logIn(ann, annId);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void mainScreenOpensWithFiveTabsAndRoutesPostLinks() throws Exception {
        // The post id is read from the server's reply and placed in the link's path, which the
        // screen must resolve to this post.
        long postId = post(bob, "Climb the hill", null).getJSONObject("post").getLong("id");
        DaoSession daoSession = ((DogetherApplication) RuntimeEnvironment.getApplication()).getAppComponent().daoSession();
        // The chat row is inserted unseen into the local database before the screen starts; the
        // new-message indicator is checked after the switch to the third tab.
        Chat unseen = new Chat();
        unseen.setChatId(77L);
        unseen.setSeen(false);
        daoSession.getChatDao().insert(unseen);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dogether.example/posts/" + postId));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        idle();

        ViewPager pager = activity.findViewById(R.id.main_activity_toolbar_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        // The tab strip's first child holds one view per tab, so its five children match the five
        // pager pages.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_activity_toolbar_tabs)).getChildAt(0);
        assertEquals(5, tabs.getChildCount());
        // Clicking the tab view at index 2 must move the pager to the same index.
        tabs.getChildAt(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_new_message_indicator).getVisibility());
        // The linked post opens as a fragment tagged POST.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(DialogTags.POST));

        // back from a link returns to its caller
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileLinksWithAQueryOpenThatUsersProfile() throws Exception {
        // The ?ref=share query must not stop the username from being read out of the path.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dogether.example/users/bob?ref=share"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        idle();
        // The screen may start other activities first, so started intents are drained until one
        // targets ProfileActivity; an intent with no component counts as a mismatch.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (!ProfileActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        // The profile is built from the captured intent, and its title is polled because the full
        // name arrives from the server.
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        waitFor(() -> "Bob Baker".equals(((TextView) profile.findViewById(R.id.profile_title)).getText().toString()));
    }

    @Test
    public void pushNotificationsOpenTheirScreens() throws Exception {
        // The extras carry the user id as a string plus a type; follow_started must start
        // ProfileActivity with bob's id as the long PROFILE_ID extra.
        Intent follow = new Intent().putExtra("n_id", String.valueOf(bobId)).putExtra("notif_type", "follow_started");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, follow).setup().get();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The loop stops at null, so a missing profile start fails at assertNotNull instead of
        // throwing.
        while (next != null && !ProfileActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(bobId, next.getLongExtra(IntentExtras.PROFILE_ID, -1));

        // A chat notification opens the main screen on pager index 2, the same tab that the first
        // test reaches by clicking.
        Intent chat = new Intent().putExtra("n_id", "9").putExtra("notif_type", "chat");
        MainActivity inbox = Robolectric.buildActivity(MainActivity.class, chat).setup().get();
        idle();
        assertEquals(2, ((ViewPager) inbox.findViewById(R.id.main_activity_toolbar_viewpager)).getCurrentItem());
    }

    @Test
    public void homeFeedShowsFollowedPostsAndOpensTheAuthor() throws Exception {
        // Following bob first is what puts his post into ann's home feed.
        follow(ann, bobId);
        post(bob, "Run a marathon", null);
        MainActivity activity = start();
        final HomeFeedsFragment feed = activity.homeFragment.homeFeedsFragment;
        waitFor(() -> withText(feed.recyclerView, "Run a marathon") != null);

        View row = rowWithText(feed.recyclerView, "Run a marathon");
        // Tapping the author's image starts ProfileActivity, which is checked from the next
        // started intent.
        row.findViewById(R.id.post_profile_image).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());

        // a newer post is fetched by pull to refresh
        post(bob, "Swim the lake", null);
        // onRefresh is called directly, in place of a swipe.
        feed.onRefresh();
        waitFor(() -> withText(feed.recyclerView, "Swim the lake") != null);

        // after the interval a newer post raises the banner, which shows it when tapped
        post(bob, "Cycle to work", null);
        // Storing a last refresh 31 minutes back in the dogether_session preferences makes the
        // interval count as passed; commit writes it before checkAutoRefresh reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("dogether_session", 0).edit()
                .putLong("last_auto_refresh_time", System.currentTimeMillis() - 31 * 60 * 1000L).commit();
        feed.checkAutoRefresh();
        final View banner = activity.findViewById(R.id.home_feeds_auto_refresh_layout);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        // The banner is up, but the new post is not in the list until the button is tapped.
        assertNull(withText(feed.recyclerView, "Cycle to work"));
        activity.findViewById(R.id.auto_refresh_button).performClick();
        waitFor(() -> withText(feed.recyclerView, "Cycle to work") != null);
    }

    @Test
    public void aTodoCreatedFromThePlusMenuShowsItsDateOpensOnThePostScreenAndOffersEdit() throws Exception {
        MainActivity activity = createTodoFromThePlusMenu("Climb the wall");
        final HomeFeedsFragment feed = activity.homeFragment.homeFeedsFragment;
        // back on the main screen, the home feed shows it with no pull
        waitFor(100, () -> withText(feed.recyclerView, "Climb the wall") != null);
        View row = rowWithText(feed.recyclerView, "Climb the wall");
        // The three date texts come from the date passed to publishTodo in
        // createTodoFromThePlusMenu: the day number, the short month with a two-digit year after
        // an apostrophe, and the short weekday.
        assertEquals("10", ((TextView) row.findViewById(R.id.post_date_text)).getText().toString());
        assertEquals("Oct'30", ((TextView) row.findViewById(R.id.post_month_year_text)).getText().toString());
        assertEquals("Thu", ((TextView) row.findViewById(R.id.post_day_text)).getText().toString());

        row.findViewById(R.id.post_title_text).performClick();
        idle();
        // Tapping the title opens the post as a DedicatedPostDialog, which shows the same month
        // text once it has loaded.
        DedicatedPostDialog post = (DedicatedPostDialog) activity.getSupportFragmentManager().findFragmentByTag(DialogTags.DEDICATED_POST_DIALOG);
        waitFor(() -> withText(post.getView(), "Oct'30") != null);
        post.dismiss();
        idle();

        // an upcoming todo's options offer the calendar; Edit opens the form on it
        rowWithText(feed.recyclerView, "Climb the wall").findViewById(R.id.post_options_button).performClick();
        idle();
        // latestDialog returns the Dialog of the fragment tagged options_dialog, so the menu
        // entries are searched in its window.
        View options = latestDialog(activity).getWindow().getDecorView();
        assertNotNull(withText(options, "Add to Google Calendar"));
        withText(options, "Edit").performClick();
        idle();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(call("GET", "/feeds/home", ann, null).getJSONArray("feed_objects").getJSONObject(0).getLong("id"), edit.getLongExtra("post_id", -1));
    }

    @Test
    public void aTodoFromThePlusMenuIsOfferedForTheCalendarAndAddedToTheChosenAccount() throws Exception {
        MainActivity activity = createTodoFromThePlusMenu("Climb the wall");
        // The sheet is looked up in the main screen's fragment manager and handed to
        // CalendarPrompt.add with an account address.
        Fragment sheet = CalendarPrompt.shown(activity.getSupportFragmentManager());
        CalendarPrompt.add(activity, sheet, "ann@example.com");

        // Exactly one event must reach the stub server. Its summary is the title, and its start
        // must carry the day and the 18:30 time given to publishTodo.
        waitFor(() -> StubServer.calendarEvents().length() == 1);
        JSONObject event = StubServer.calendarEvents().getJSONObject(0).getJSONObject("event");
        assertEquals("Climb the wall", event.getString("summary"));
        // event.toString() is the assertion message, printed when the prefix check fails.
        assertTrue(event.toString(), event.getJSONObject("start").getString("dateTime").startsWith("2030-10-10T18:30:00"));
        waitFor(() -> withText(sheet.getView(), "Event added to your calendar successfully.") != null);
    }

    @Test
    public void anEmptyHomeFeedShowsTheEmptyState() throws Exception {
        // ann follows no one and has no posts here, so the home feed loads empty.
        MainActivity activity = start();
        final HomeFeedsFragment feed = activity.homeFragment.homeFeedsFragment;
        waitFor(() -> {
            // The empty-state image sits inside the list, so it is searched under recyclerView and
            // may be null until the load ends.
            View image = feed.recyclerView.findViewById(R.id.empty_posts_image);
            return image != null && image.getVisibility() == View.VISIBLE;
        });
        // its button offers people nearby to follow
        tap(withText(feed.recyclerView, "Follow people nearby"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(DialogTags.NEARBY_USER_SUGGESTION_LIST_DIALOG));
    }

    @Test
    public void aWhoToFollowCardInTheHomeFeedListsItsUsersAndFollowsFromIt() throws Exception {
        // cat is added but not followed; her name is what the card is found by.
        follow(ann, bobId);
        post(bob, "Fly a kite", null);
        StubServer.addUser("cat", "Cat Cole");
        final long catId = StubServer.userId("cat");
        MainActivity activity = start();
        final HomeFeedsFragment feed = activity.homeFragment.homeFeedsFragment;
        // the card comes after the first post
        waitFor(() -> {
            // Scrolling to position 2 on each poll brings the card into view, because a
            // RecyclerView only has children for laid-out rows.
            feed.recyclerView.scrollToPosition(2);
            return withText(feed.recyclerView, "Cat Cole") != null;
        });

        // "see all" lists the suggested users under the card's title
        tap(rowWithText(feed.recyclerView, "Cat Cole").findViewById(R.id.user_search_see_all_text));
        final UserSearchListDialog all = (UserSearchListDialog) activity.getSupportFragmentManager().findFragmentByTag(DialogTags.USER_SEARCH_LIST);
        waitFor(() -> withText(all.getView(), "Cat Cole") != null);
        assertNotNull(withText(all.getView(), "Who to follow"));
        all.dismiss();
        idle();

        // following the card's last user takes the card away, and only the card
        rowWithText(feed.recyclerView, "Cat Cole").findViewById(R.id.follow_suggestion_user_follow_button).performClick();
        // The follow is confirmed on the server before the card's removal is checked, and the post
        // must still be listed afterwards.
        waitFor(() -> "following".equals(call("GET", "/users/" + catId, ann, null).getJSONObject("user").getString("follow_status")));
        waitFor(100, () -> withText(feed.recyclerView, "Cat Cole") == null);
        assertNotNull(withText(feed.recyclerView, "Fly a kite"));
    }

    @Test
    public void theFacebookFriendsCardSeeAllListsTheFacebookFriends() throws Exception {
        post(ann, "Fly a kite", null);
        // dave is created through the users endpoint with a facebook_id, unlike the users from
        // addUser, and ann's own post keeps her feed from being empty.
        call("POST", "/users", null, new JSONObject().put("username", "dave").put("full_name", "Dave Dunn")
                .put("email", "dave@mail.test").put("facebook_id", "fb-dave"));
        MainActivity activity = start();
        final HomeFeedsFragment feed = activity.homeFragment.homeFeedsFragment;
        waitFor(() -> withText(feed.recyclerView, "Dave Dunn") != null);

        tap(rowWithText(feed.recyclerView, "Dave Dunn").findViewById(R.id.user_search_see_all_text));
        final Fragment friends = activity.getSupportFragmentManager().findFragmentByTag(DialogTags.FOLLOW_FB_FRIENDS);
        waitFor(() -> withText(friends.getView(), "Dave Dunn") != null);
        // bob has no facebook_id, so he must be absent from the friends list.
        assertNull(withText(friends.getView(), "Bob Baker"));
    }

    @Test
    public void closingTwoFollowCardsTakesAwayBothCardsAndKeepsThePosts() throws Exception {
        follow(ann, bobId);
        post(bob, "Fly a kite", null);
        post(bob, "Bake bread", null);
        StubServer.addUser("cat", "Cat Cole");
        call("POST", "/users", null, new JSONObject().put("username", "dave").put("full_name", "Dave Dunn")
                .put("email", "dave@mail.test").put("facebook_id", "fb-dave"));
        MainActivity activity = start();
        final HomeFeedsFragment feed = activity.homeFragment.homeFeedsFragment;
        // the Facebook friends' card leads, the who-to-follow card comes after the first post
        waitFor(() -> {
            feed.recyclerView.scrollToPosition(3);
            return withText(feed.recyclerView, "Cat Cole") != null;
        });
        // The list is scrolled back to the top, where the friends' card sits.
        feed.recyclerView.scrollToPosition(0);
        waitFor(() -> withText(feed.recyclerView, "Dave Dunn") != null);

        // Each card is closed in turn, and each one is waited on to vanish before the next step.
        tap(rowWithText(feed.recyclerView, "Dave Dunn").findViewById(R.id.home_close_suggestions_button));
        waitFor(100, () -> withText(feed.recyclerView, "Dave Dunn") == null);
        waitFor(() -> {
            feed.recyclerView.scrollToPosition(2);
            return withText(feed.recyclerView, "Cat Cole") != null;
        });
        tap(rowWithText(feed.recyclerView, "Cat Cole").findViewById(R.id.home_close_suggestions_button));
        waitFor(100, () -> withText(feed.recyclerView, "Cat Cole") == null);
        // only the two posts are left
        assertEquals(4, feed.recyclerView.getAdapter().getItemCount());
        assertNotNull(withText(feed.recyclerView, "Fly a kite"));
    }

    @Test
    public void likingAPostIsStoredByTheServer() throws Exception {
        follow(ann, bobId);
        // The post id is kept for reading the like back from the server.
        long postId = post(bob, "Bake bread", null).getJSONObject("post").getLong("id");
        MainActivity activity = start();
        final HomeFeedsFragment feed = activity.homeFragment.homeFeedsFragment;
        waitFor(() -> withText(feed.recyclerView, "Bake bread") != null);

        rowWithText(feed.recyclerView, "Bake bread").findViewById(R.id.post_like_button).performClick();
        // The count is read as bob, the author, while the liked flag is read as ann, who tapped
        // the button.
        waitFor(() -> call("GET", "/posts/" + postId, bob, null).getJSONObject("post").getInt("likes_count") == 1);
        assertTrue(call("GET", "/posts/" + postId, ann, null).getJSONObject("post").getBoolean("liked"));
    }

    @Test
    public void joiningATodoSendsTheRequestAndItsOptionsThenOptOut() throws Exception {
        follow(ann, bobId);
        final long postId = post(bob, "Paint the fence", null).getJSONObject("post").getLong("id");
        MainActivity activity = start();
        final HomeFeedsFragment feed = activity.homeFragment.homeFeedsFragment;
        waitFor(() -> withText(feed.recyclerView, "Paint the fence") != null);

        rowWithText(feed.recyclerView, "Paint the fence").findViewById(R.id.do_button).performClick();
        waitFor(() -> withText(feed.recyclerView, "Ann Archer is doing this") != null);
        assertTrue(call("GET", "/posts/" + postId, ann, null).getJSONObject("post").getBoolean("do_status"));

        // joined, the options offer to opt out, which asks first
        rowWithText(feed.recyclerView, "Paint the fence").findViewById(R.id.post_options_button).performClick();
        idle();
        withText(latestDialog(activity).getWindow().getDecorView(), "Opt out").performClick();
        idle();
        // The confirmation is a plain dialog, not the options fragment that latestDialog looks
        // for, so it is taken from ShadowDialog.
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(confirm, "Do you want to opt out of this todo?"));
        // The confirm button reads "Opt Out", unlike the "Opt out" menu entry, so each text
        // matches only its own view.
        withText(confirm, "Opt Out").performClick();
        waitFor(() -> !call("GET", "/posts/" + postId, ann, null).getJSONObject("post").getBoolean("do_status"));
    }

    @Test
    public void deletingOwnPostFromItsOptions() throws Exception {
        // ann's own post shows in her home feed with no follow.
        final long postId = post(ann, "Old plan", null).getJSONObject("post").getLong("id");
        MainActivity activity = start();
        final HomeFeedsFragment feed = activity.homeFragment.homeFeedsFragment;
        waitFor(() -> withText(feed.recyclerView, "Old plan") != null);

        rowWithText(feed.recyclerView, "Old plan").findViewById(R.id.post_options_button).performClick();
        idle();
        Dialog options = latestDialog(activity);
        withText(options.getWindow().getDecorView(), "Delete").performClick();
        idle();
        // As with opting out, the delete confirmation is the latest plain dialog, and its button
        // repeats the "Delete" label.
        Dialog confirm = ShadowDialog.getLatestDialog();
        withText(confirm.getWindow().getDecorView(), "Delete").performClick();
        waitFor(() -> withText(feed.recyclerView, "Old plan") == null);
        call("GET", "/posts/" + postId, ann, null, 404);
    }

    @Test
    public void reportingAnotherPostAndMessagingItsAuthor() throws Exception {
        follow(ann, bobId);
        post(bob, "Plant a tree", null);
        MainActivity activity = start();
        final HomeFeedsFragment feed = activity.homeFragment.homeFeedsFragment;
        waitFor(() -> withText(feed.recyclerView, "Plant a tree") != null);

        rowWithText(feed.recyclerView, "Plant a tree").findViewById(R.id.post_options_button).performClick();
        idle();
        withText(latestDialog(activity).getWindow().getDecorView(), "Report").performClick();
        idle();
        // The report reasons are the ListView in the latest dialog; a click at position 0 picks
        // the first reason, and a toast confirms it.
        ListView reasons = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        reasons.performItemClick(null, 0, 0);
        waitFor(() -> "Thanks! We will look into it".equals(ShadowToast.getTextOfLatestToast()));

        rowWithText(feed.recyclerView, "Plant a tree").findViewById(R.id.post_options_button).performClick();
        idle();
        // The second options menu offers a message to the author, by full name.
        withText(latestDialog(activity).getWindow().getDecorView(), "Message Bob Baker").performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(DialogTags.MESSAGE_DIALOG));
    }

    @Test
    public void nearbyFeedFollowsTheChosenPlace() throws Exception {
        // bob's post sits at 48.85, 2.35; before any place is chosen, it stays out of the nearby
        // list through 500 ms of idling.
        post(bob, "Picnic by the river", new double[]{48.85, 2.35});
        MainActivity activity = start();
        final NearByFeedsFragment nearby = activity.homeFragment.nearByFeedsFragment;
        idleFor(500);
        assertNull(withText(nearby.recyclerView, "Picnic by the river"));

        Intent picked = new Intent().putExtra("results", "Paris").putExtra("lat", 48.86).putExtra("lng", 2.34);
        // onActivityResult is called directly with the extras the picker returns, results, lat and
        // lng, as in PickLocationTest. The chosen spot is about 0.01 degrees from the post, and
        // its name must be both stored in SessionManager and shown in the list.
        nearby.onActivityResult(10002, Activity.RESULT_OK, picked);
        waitFor(() -> withText(nearby.recyclerView, "Picnic by the river") != null);
        assertEquals("Paris", SessionManager.getInstance(activity).getNearbyLocationName());
        assertNotNull(withText(nearby.recyclerView, "Paris"));
    }

    @Test
    public void tappingAPostImageOpensTheViewer() throws Exception {
        follow(ann, bobId);
        JSONObject body = new JSONObject().put("title", "Sunset walk").put("type", "experience").put("post_privacy", "public")
                .put("images", new org.json.JSONArray().put("https://img.example/sunset.png"));
        call("POST", "/posts", bob, body);
        MainActivity activity = start();
        final HomeFeedsFragment feed = activity.homeFragment.homeFeedsFragment;
        waitFor(() -> withText(feed.recyclerView, "Sunset walk") != null);

        rowWithText(feed.recyclerView, "Sunset walk").findViewById(R.id.post_image).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("image_viewer_dialog") instanceof ImageViewerDialog);
    }

    @Test
    public void installReferrerIsStoredAndPostedBackOnSignUp() throws Exception {
        // The receiver is called directly with an install-referrer broadcast; the value
        // SessionManager keeps is the referrer extra, not the data URI.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=airloyal&clickid=42");
        referrer.setData(Uri.parse("market://details?clickid=42"));
        new AppReferrerReceiver().onReceive(RuntimeEnvironment.getApplication(), referrer);
        assertEquals("utm_source=airloyal&clickid=42",
                SessionManager.getInstance(RuntimeEnvironment.getApplication()).getReferrerUri());

        // the sign-up reaches the main screen, which tells the referring network
        TestSupport.storeUser(ann, annId);
        // The sign_up_action intent must make the main screen post back exactly once, naming the
        // network from utm_source and ann's user id.
        Robolectric.buildActivity(MainActivity.class, new Intent("sign_up_action")).setup();
        waitFor(() -> StubServer.postbacks().size() == 1);
        assertEquals("airloyal", StubServer.postbacks().get(0).getString("network"));
        assertEquals(annId, StubServer.postbacks().get(0).getLong("user_id"));
    }

    @Test
    public void sessionUpkeepAfterTheTimeoutAndChatServiceFollowsTheScreen() throws Exception {
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // After the reset, last_active_time is backdated by 31 minutes so the screen starts past
        // the timeout; ann's user then appears in the local database, polled by id.
        session.resetLastActiveTime();
        RuntimeEnvironment.getApplication().getSharedPreferences("dogether_session", 0).edit()
                .putLong("last_active_time", System.currentTimeMillis() - 31 * 60 * 1000L).commit();
        MainActivity activity = start();
        final DaoSession daoSession = ((DogetherApplication) activity.getApplication()).getAppComponent().daoSession();
        waitFor(() -> daoSession.getUserDao().load(annId) != null);
        assertEquals("Ann Archer", daoSession.getUserDao().load(annId).getFullName());

        // The first service the application started must be ChatService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChatService.class.getName(), started.getComponent().getClassName());
    }

    // ---- error paths ----

    @Test
    public void noConnectionShowsTheRetryState() throws Exception {
        // The server is stopped before the screen starts, so the first feed load fails; the retry
        // layout shows and the list is hidden.
        StubServer.stop();
        MainActivity activity = start();
        final HomeFeedsFragment feed = activity.homeFragment.homeFeedsFragment;
        final View retry = activity.findViewById(R.id.home_feeds_no_internet_connection_layout);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, feed.recyclerView.getVisibility());
        // the main screen offers a retry for the missing connection
        waitFor(() -> withText(activity.getWindow().getDecorView(), "No internet connection") != null);
    }

    @Test
    public void aNearbyPageThatFailedIsFetchedWhenScrolledToAgain() throws Exception {
        // ann's profile location is set to the posts' spot, so the nearby feed has them with no
        // picker result; the loop makes 21 posts spaced 0.001 degrees of latitude apart.
        call("PUT", "/users/me/profile", ann, new JSONObject().put("location",
                new JSONObject().put("lat", 48.85).put("lng", 2.35).put("formatted_address", "Paris")));
        for (int i = 0; i <= 20; i++) {
            post(bob, "Walk " + i, new double[]{48.85 + i * 0.001, 2.35});
        }
        MainActivity activity = start();
        final RecyclerView list = activity.homeFragment.nearByFeedsFragment.recyclerView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 22);

        // the next page fails while the server is away
        StubServer.stop();
        // Scrolling far down while the server is stopped makes the page fetch fail, and the item
        // count stays at 22.
        list.scrollBy(0, 100000);
        idleFor(1000);
        assertEquals(22, list.getAdapter().getItemCount());

        // back again, scrolling to the end fetches it
        StubServer.restart();
        // Scrolling back to the top first lets the next scroll reach the end again and ask for the
        // page anew.
        list.scrollToPosition(0);
        idle();
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 23);
        // A further scroll brings the last post's row into view for withText.
        list.scrollBy(0, 100000);
        idle();
        assertNotNull(withText(list, "Walk 20"));
    }

    @Test
    public void anExpiredSessionShowsTheErrorStateWithoutRetryingAsOffline() throws Exception {
        // The stored token is replaced by one the server refuses; the same error layout shows, but
        // without the offline text.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setAuthToken("expired");
        MainActivity activity = start();
        final View error = activity.findViewById(R.id.home_feeds_no_internet_connection_layout);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // a refused session is not taken for a missing connection
        assertNull(withText(activity.getWindow().getDecorView(), "No internet connection"));
    }

    // ---- helpers ----

    private MainActivity start() throws Exception {
        // setup runs the activity through create, start and resume, and idle then runs posted work
        // before the activity is returned.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Pumps idle every 20 ms until the wall-clock time is up, so results posted from background
     * work meanwhile get run; a zero or negative time returns at once.
     */
    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Searches the main screen's fragments for the tag options_dialog and returns that
     * DialogFragment's Dialog, failing the test when none is attached.
     */
    private static Dialog latestDialog(MainActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if ("options_dialog".equals(f.getTag())) {
                return ((android.support.v4.app.DialogFragment) f).getDialog();
            }
        }
        throw new AssertionError("no options dialog");
    }

    /** The feed row (a direct child of the list) that shows this text. */
    private static View rowWithText(RecyclerView list, String text) {
        // Only attached children are checked, so rows scrolled out of the list are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private JSONObject post(String token, String title, double[] at) throws Exception {
        JSONObject body = new JSONObject().put("title", title).put("type", "todo").put("post_privacy", "public");
        if (at != null) {
            body.put("location", new JSONObject().put("lat", at[0]).put("lng", at[1]).put("formatted_address", "Somewhere"));
        }
        return call("POST", "/posts", token, body);
    }

    /** Ann creates a dated todo from the + menu: the form opens over the main screen, which resumes when it closes. */
    private MainActivity createTodoFromThePlusMenu(String title) throws Exception {
        // The user is stored and the tutorial marked done before the main screen is built.
        TestSupport.storeUser(ann, annId);
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setTutorialCompleted(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main.get().findViewById(R.id.fab_create_todos).performClick();
        // The wait with 400 runs before the form's intent is read from the started activities.
        TestSupport.idle(400);
        Intent create = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused while the form runs and resumed after it finishes, as on a
        // device; the home feed's check after this needs no pull.
        main.pause();
        CreatePostActivity form = Robolectric.buildActivity(CreatePostActivity.class, create).setup().get();
        // The form is filled and published with the title, date and time given here, and the wait
        // below ends when it finishes.
        PostForm.publishTodo(form, title, 2030, Calendar.OCTOBER, 10, 18, 30);
        waitFor(form::isFinishing);
        main.resume();
        return main.get();
    }

    private void follow(String token, long userId) throws Exception {
        // Follows with an empty JSON body, acting as the token's user.
        call("POST", "/users/" + userId + "/follow", token, new JSONObject());
    }
}
