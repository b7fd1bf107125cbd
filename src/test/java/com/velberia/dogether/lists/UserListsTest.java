/*
 * Exercises the dialogs that list users (likers, reposters, followers, followings, trending,
 * interest and nearby suggestions) and the doers/invited dialog, each shown over one host
 * activity. Before each dialog opens, the stub server is seeded through call() with users, posts,
 * likes, follows, settings and locations. showList shows a dialog, waits until its recycler has
 * rows and its spinner is gone, and returns the list for names() and row() to read. The effect of
 * a tap is checked on the server through followerIds, or through the intent the host records as
 * started. The h1280dp qualifier gives the device a screen height of 1280dp.
 */
package com.velberia.dogether.lists;

import static com.velberia.dogether.TestSupport.call;
import static com.velberia.dogether.TestSupport.host;
import static com.velberia.dogether.TestSupport.idle;
import static com.velberia.dogether.TestSupport.logIn;
import static com.velberia.dogether.TestSupport.startServer;
import static com.velberia.dogether.TestSupport.tap;
import static com.velberia.dogether.TestSupport.waitFor;
import static com.velberia.dogether.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velberia.dogether.R;
import com.velberia.dogether.createPost.activities.CreatePostActivity;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.dialogFragments.DoersInvitedListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.FollowersListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.FollowingsListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.LikersListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.NearByUserSuggestionListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.RepostUsersListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.TrendingUserListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.UserSearchListDialog;
import com.velberia.dogether.dogetherHome.listeners.DismissListener;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.server.StubServer;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.IntentExtras;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The user lists and the doers/invited dialog, as the logged-in ann against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class UserListsTest {

    /**
     * ann's token for calls made as the logged-in user.
     */
    private String ann;
    /**
     * ann's server id. It is compared with follower ids and passed to the lists of her own
     * followers and followings.
     */
    private long annId;
    /**
     * The activity every dialog is shown in. Started intents are read from its shadow.
     */
    private AppCompatActivity host;

    @Before
    public void setUp() {
        // The server starts before any user is added. logIn needs ann's token and id, so it comes
        // after both.
        startServer();
        ann = StubServer.addUser("ann", "Ann Archer");
        annId = StubServer.userId("ann");
        logIn(ann, annId);
        host = host();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void likersListShowsWhoLikedAndFollowingFromARowIsStored() throws Exception {
        String bob = StubServer.addUser("bob", "Bob Brown");
        String cat = StubServer.addUser("cat", "Cat Cole");
        StubServer.addUser("dan", "Dan Dale");
        // bob, cat and ann like the post, while dan likes nothing and must not be listed.
        long post = createPost(bob);
        call("POST", "/posts/" + post + "/like", bob, null);
        call("POST", "/posts/" + post + "/like", cat, null);
        call("POST", "/posts/" + post + "/like", ann, null);

        LikersListDialog likers = new LikersListDialog();
        // The title passed here is the one the header shows, as checked below.
        likers.setListInfo("Likes", null, post);
        RecyclerView list = showList(likers, DialogTags.LIKERS_DIALOG);

        assertEquals("Likes", text(likers, R.id.likes_reposts_title_textview));
        // Sorted because the order of the rows is not part of the check.
        assertEquals(Arrays.asList("Ann Archer", "Bob Brown", "Cat Cole"), sorted(names(list)));
        // the logged-in user is offered no follow button
        assertEquals(View.GONE, row(list, "Ann Archer").findViewById(R.id.likes_reposts_recycler_item_user_follow_button).getVisibility());

        // The follow is confirmed by polling the server until ann appears among cat's followers.
        row(list, "Cat Cole").findViewById(R.id.likes_reposts_recycler_item_user_follow_button).performClick();
        final long catId = StubServer.userId("cat");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return followerIds(catId).contains(annId);
            }
        });
        // Lets the UI finish handling the follow response before the next tap.
        idle();

        // A tap on the row's layout opens the profile through the host, which is where the started
        // intent is read.
        row(list, "Bob Brown").findViewById(R.id.like_reposts_recycler_item_layout).performClick();
        Intent profile = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(StubServer.userId("bob"), profile.getLongExtra(IntentExtras.PROFILE_ID, 0));
    }

    @Test
    public void repostersListShowsOnlyThoseWhoReposted() throws Exception {
        String bob = StubServer.addUser("bob", "Bob Brown");
        String cat = StubServer.addUser("cat", "Cat Cole");
        String dan = StubServer.addUser("dan", "Dan Dale");
        long post = createPost(bob);
        // cat and dan repost through repost_of. bob only likes his own post, so only the two
        // reposters are expected.
        call("POST", "/posts", cat, new JSONObject().put("title", "Hike too").put("repost_of", post));
        call("POST", "/posts", dan, new JSONObject().put("title", "Hike again").put("repost_of", post));
        call("POST", "/posts/" + post + "/like", bob, null);

        RepostUsersListDialog reposters = new RepostUsersListDialog();
        reposters.setListInfo("Reposts", null, post);
        RecyclerView list = showList(reposters, "reposters");

        assertEquals(Arrays.asList("Cat Cole", "Dan Dale"), sorted(names(list)));
    }

    @Test
    public void followersListShowsAUsersFollowersAndTellsTheHostWhenClosed() throws Exception {
        StubServer.addUser("bob", "Bob Brown");
        long bobId = StubServer.userId("bob");
        // Each follower's token comes straight from addUser. cat and dan follow bob.
        call("POST", "/users/" + bobId + "/follow", StubServer.addUser("cat", "Cat Cole"), null);
        call("POST", "/users/" + bobId + "/follow", StubServer.addUser("dan", "Dan Dale"), null);
        // eve exists but follows no one, so she must stay off bob's list.
        StubServer.addUser("eve", "Eve Eden");

        FollowersListDialog followers = new FollowersListDialog();
        // A one-element array, so the anonymous listener can set a value the test reads
        // afterwards.
        final boolean[] dismissed = {false};
        followers.setListener(new DismissListener() {
            @Override
            public void onDialogDismissed() {
                dismissed[0] = true;
            }
        });
        followers.setListInfoWithId("Followers", bobId);
        RecyclerView list = showList(followers, DialogTags.FOLLOWERS_LIST_DIALOG);
        assertEquals(Arrays.asList("Cat Cole", "Dan Dale"), sorted(names(list)));

        followers.getView().findViewById(R.id.likes_reposts_back_arrow).performClick();
        // Advancing the looper one second runs any delayed dismissal work before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dismissed[0]);
        // A null lookup by tag means the dialog was removed from the host.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(DialogTags.FOLLOWERS_LIST_DIALOG));
    }

    @Test
    public void anEmptyFollowersListShowsTheEmptyScreen() throws Exception {
        final FollowersListDialog followers = new FollowersListDialog();
        // ann has no followers, so the list never gets rows, and the wait below is on the empty
        // layout instead of showList.
        followers.setListInfoWithId("Followers", annId);
        show(followers, DialogTags.FOLLOWERS_LIST_DIALOG);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return followers.getView().findViewById(R.id.custom_list_empty_users_layout).getVisibility() == View.VISIBLE;
            }
        });

        assertEquals("No followers", text(followers, R.id.empty_users_list_text));
        assertEquals(View.GONE, followers.getView().findViewById(R.id.likes_reposts_recycler).getVisibility());
        assertEquals(View.GONE, followers.getView().findViewById(R.id.likes_reposts_progress_bar).getVisibility());
    }

    @Test
    public void unfollowingAPrivateAccountFromTheFollowingsListAsksFirst() throws Exception {
        String dan = StubServer.addUser("dan", "Dan Dale");
        final long danId = StubServer.userId("dan");
        // dan turns off anyone_can_follow, so ann's follow becomes a request that dan then
        // accepts.
        call("PUT", "/users/me/settings", dan, new JSONObject().put("anyone_can_follow", false));
        call("POST", "/users/" + danId + "/follow", ann, null);
        call("PUT", "/users/me/follow_requests/" + annId, dan, new JSONObject().put("accepted", true));

        FollowingsListDialog followings = new FollowingsListDialog();
        followings.setListInfoWithId("Following", annId);
        RecyclerView list = showList(followings, DialogTags.FOLLOWINGS_LIST_DIALOG);
        assertEquals(Collections.singletonList("Dan Dale"), names(list));

        row(list, "Dan Dale").findViewById(R.id.likes_reposts_recycler_item_user_follow_button).performClick();
        idle();
        // Right after the tap ann still follows dan: the tap opened a confirmation instead of
        // unfollowing at once.
        assertTrue(followerIds(danId).contains(annId));
        // The confirmation is searched through the window of the most recently shown dialog.
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        withText(confirm, "unfollow").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !followerIds(danId).contains(annId);
            }
        });
    }

    @Test
    public void trendingListLoadsTheNextPageWhenScrolledToItsEnd() throws Exception {
        // 25 numbered users, plus star, fan and ann, make 28 users on the server.
        for (int i = 1; i <= 25; i++) {
            StubServer.addUser("user" + i, "User " + i);
        }
        String star = StubServer.addUser("star", "Star Sun");
        long starId = StubServer.userId("star");
        // fan follows star, and the check below expects star at the top of the list.
        call("POST", "/users/" + starId + "/follow", StubServer.addUser("fan", "Fan Fay"), null);

        TrendingUserListDialog trending = new TrendingUserListDialog();
        trending.setListInfo("Trending", null, 0);
        final RecyclerView list = showList(trending, DialogTags.TRENDING_USER_LIST);
        assertEquals("Star Sun", names(list).get(0));
        // 21 items are 20 users plus the spinning row at position 20.
        assertEquals(21, list.getAdapter().getItemCount());
        // a next page is there: the last row spins
        list.scrollToPosition(20);
        // Idling lets the scroll lay out the row at position 20 before it is searched.
        idle();
        assertEquals(View.VISIBLE, loadingRow(list).findViewById(R.id.progress_bar).getVisibility());

        list.scrollToPosition(0);
        idle();
        // Starting from the top, a 100000-pixel drag carries the list to its end, and that starts
        // the next load.
        list.scrollBy(0, 100000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 28 items are 27 listed users plus the trailing row, which is still present but
                // now blank.
                return list.getAdapter().getItemCount() == 28;
            }
        });
        // the end of the list: the last row stays blank
        list.scrollToPosition(27);
        idle();
        assertEquals(View.GONE, loadingRow(list).findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void suggestedUsersListShowsThoseWithTheInterest() throws Exception {
        String bob = StubServer.addUser("bob", "Bob Brown");
        String cat = StubServer.addUser("cat", "Cat Cole");
        StubServer.addUser("dan", "Dan Dale");
        // interest 3 is Music
        call("PUT", "/users/" + StubServer.userId("bob") + "/interests", bob, new JSONObject().put("interest_category_ids", new JSONArray().put(3)));
        call("PUT", "/users/" + StubServer.userId("cat") + "/interests", cat, new JSONObject().put("interest_category_ids", new JSONArray().put(2)));

        UserSearchListDialog suggested = new UserSearchListDialog();
        // Only bob has interest 3. cat has a different one and dan has none, so a single name is
        // expected.
        suggested.setListInfo("Music lovers", "Music", 0);
        RecyclerView list = showList(suggested, DialogTags.USER_SEARCH_LIST);

        assertEquals(Collections.singletonList("Bob Brown"), names(list));
    }

    @Test
    public void nearbySuggestionsListThoseWithALocationNearestFirst() throws Exception {
        // ann and near differ by 0.01 in both latitude and longitude, while far differs by 0.93 in
        // latitude. So near comes first, and nowhere, who has no location, is absent.
        call("PUT", "/users/me/profile", ann, location(12.97, 77.59));
        call("PUT", "/users/me/profile", StubServer.addUser("far", "Far Field"), location(13.90, 77.59));
        call("PUT", "/users/me/profile", StubServer.addUser("near", "Near Ness"), location(12.98, 77.60));
        StubServer.addUser("nowhere", "No Where");

        NearByUserSuggestionListDialog nearby = new NearByUserSuggestionListDialog();
        nearby.setListInfo("People nearby", null, 0);
        RecyclerView list = showList(nearby, DialogTags.NEARBY_USER_SUGGESTION_LIST_DIALOG);

        assertEquals(Arrays.asList("Near Ness", "Far Field"), names(list));
    }

    @Test
    public void doersDialogOffersTheHostToInviteMorePeople() throws Exception {
        String bob = StubServer.addUser("bob", "Bob Brown");
        long own = createPost(ann);
        long bobs = createPost(bob);
        // The local rows link each post to its author. The invite option below shows for ann's
        // post but not for bob's.
        storeFeedElement(own, annId);
        storeFeedElement(bobs, StubServer.userId("bob"));

        DoersInvitedListDialog others = new DoersInvitedListDialog();
        others.setListArgs("Doers", bobs);
        show(others, DialogTags.DOERS);
        assertEquals(View.GONE, others.getView().findViewById(R.id.doers_list_dialog_invite_text_ripple).getVisibility());
        // The first dialog is removed before the second is shown under the same tag.
        others.dismiss();
        idle();

        DoersInvitedListDialog doers = new DoersInvitedListDialog();
        doers.setListArgs("Doers", own);
        show(doers, DialogTags.DOERS);
        assertEquals("Doers", text(doers, R.id.doers_list_dialog_title_textview));
        android.support.design.widget.TabLayout tabs = doers.getView().findViewById(R.id.doers_list_dialog_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Doers", tabs.getTabAt(0).getText().toString());
        assertEquals("Invited", tabs.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, doers.getView().findViewById(R.id.doers_list_dialog_invite_text_ripple).getVisibility());
        assertEquals("Invite more people", text(doers, R.id.doers_list_dialog_invite_text));

        tap(doers.getView().findViewById(R.id.doers_list_dialog_invite_text));
        // Advances the looper so the delayed start of the form and the dialog's dismissal both run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent invite = shadowOf(host).getNextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(own, invite.getLongExtra("post_id", 0));
        assertEquals("DoersInvitedListDialog", invite.getStringExtra("cameFrom"));
        // openTagDialog is static state, set as the form is launched from this dialog.
        assertTrue(CreatePostState.openTagDialog);
        assertFalse(doers.isAdded());
    }

    // ---- helpers ----

    private void show(DialogFragment dialog, String tag) {
        // Idling runs the queued transaction, so getView() is set when the caller reads it.
        dialog.show(host.getSupportFragmentManager(), tag);
        idle();
    }

    /** Shows a list dialog and waits until its list of users is on screen. */
    private RecyclerView showList(DialogFragment dialog, String tag) throws Exception {
        show(dialog, tag);
        final RecyclerView list = dialog.getView().findViewById(R.id.likes_reposts_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
            }
        });
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.likes_reposts_progress_bar).getVisibility());
        return list;
    }

    /**
     * Reads only the rows currently laid out, in display order. Rows without a name view, such as
     * the loading row, are skipped.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.likes_reposts_recycler_item_full_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Returns the first laid-out row whose name matches exactly, and throws AssertionError if none
     * does, naming the missing person.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.likes_reposts_recycler_item_full_name);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + name);
    }

    /**
     * Finds the row that holds the progress bar, which the adapter adds at the end of the list.
     */
    private static View loadingRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.progress_bar) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no loading row");
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    /**
     * The dialog is created only so the app component can inject it. Its dataManager then gives
     * the app's own FeedElementDao, and the dialog is never shown.
     */
    private void storeFeedElement(long postId, long userId) {
        LikersListDialog injected = new LikersListDialog();
        ((DogetherApplication) RuntimeEnvironment.getApplication()).getAppComponent().inject(injected);
        FeedElement element = new FeedElement();
        element.setPostId(postId);
        element.setUserId(userId);
        injected.dataManager.getFeedElementDao().insert(element);
    }

    /**
     * Asks the server for the user's followers as ann and collects their ids from the "users"
     * array.
     */
    private List<Long> followerIds(long userId) throws Exception {
        JSONArray users = call("GET", "/users/" + userId + "/followers", ann, null).getJSONArray("users");
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            ids.add(users.getJSONObject(i).getLong("id"));
        }
        return ids;
    }

    private long createPost(String token) throws Exception {
        return call("POST", "/posts", token, new JSONObject().put("title", "Hike").put("type", "todo").put("post_privacy", "pub"))
                .getJSONObject("post").getLong("id");
    }

    /**
     * A profile body holding one location with a fixed formatted address.
     */
    private static JSONObject location(double lat, double lng) throws Exception {
        return new JSONObject().put("location", new JSONObject().put("lat", lat).put("lng", lng).put("formatted_address", "Somewhere"));
    }

}
