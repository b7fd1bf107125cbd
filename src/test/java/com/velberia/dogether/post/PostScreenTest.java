/*
 * Robolectric tests of the post screen, its full comments list, who is doing or invited to a post,
 * the join-request sheet and a tag invitation opened from the feed, all as ann against the stub
 * server. setUp starts the server, adds and logs in ann, and takes a host activity from
 * TestSupport.host; dialogs are shown on its fragment manager, and the activities it starts are
 * read from its shadow. Tests seed posts, comments, follows and joins with call, open the post
 * screen with openPost, drive views by id, poll with waitFor, and finally query the server to
 * confirm what was stored. The "h2000dp" qualifier gives a tall screen, so more list rows are
 * bound as children, and the helpers read only bound children.
 */
package com.velberia.dogether.post;

import static com.velberia.dogether.TestSupport.call;
import static com.velberia.dogether.TestSupport.host;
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

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberia.dogether.R;
import com.velberia.dogether.createPost.activities.CreatePostActivity;
import com.velberia.dogether.customLibraries.optionsDialog.OptionsDialog;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.dialogFragments.CommentsDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.DedicatedPostDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.DoersInvitedListDialog;
import com.velberia.dogether.dogetherHome.fragments.DoersListFragment;
import com.velberia.dogether.dogetherHome.fragments.InvitedUsersFragment;
import com.velberia.dogether.dogetherHome.fragments.JoinRequestFragment;
import com.velberia.dogether.server.StubServer;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The post screen, the full comments list, who is doing a post and answering
 * join requests, as the logged-in ann against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PostScreenTest {

    private String ann;
    /**
     * ann's numeric id, used to follow her and to tag her on posts.
     */
    private long annId;
    /**
     * The activity every dialog is attached to and every started activity is read from.
     */
    private AppCompatActivity host;

    @Before
    public void setUp() {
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
    public void postScreenShowsThePostAndItsCommentsAndSendsACommentMentioningAPickedUser() throws Exception {
        String bob = StubServer.addUser("bob", "Bob Brown");
        StubServer.addUser("cat", "Cat Cole");
        long catId = StubServer.userId("cat");
        long post = createPost(bob, "Climb the hill", "pub");
        comment(post, bob, "Who is coming?");

        // openPost returns only once the post list is visible and has rows, so the title and
        // comments can be read right away.
        final DedicatedPostDialog dialog = openPost(post);
        assertEquals("Climb the hill", text(dialog.getView(), R.id.dedicated_activity_title));
        assertEquals(Arrays.asList("Who is coming?"), comments(dialog));

        // an "@" starts a search for people to mention; picking one puts the name in the comment
        EditText field = dialog.getView().findViewById(R.id.dedicated_post_new_comment);
        // Typing "@" plus letters starts the mention search whose results fill the tagging list.
        field.setText("@ca");
        final RecyclerView tagging = dialog.getView().findViewById(R.id.dedicated_post_tagging_users_recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Moves the main looper clock 300 ms forward on each poll so tasks posted with a
                // delay get to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                // The test waits for more than one adapter item and at least one bound child, then
                // expects Cat Cole as the first child.
                return tagging.getAdapter() != null && tagging.getAdapter().getItemCount() > 1 && tagging.getChildCount() > 0;
            }
        });
        assertEquals("Cat Cole", text(tagging.getChildAt(0), R.id.tagging_users_full_name));
        tagging.getChildAt(0).findViewById(R.id.tagging_users_layout).performClick();
        idle();
        field.append("see you there");
        // Picking Cat replaces "@ca" with "Cat Cole " (trailing space), so appending "see you
        // there" gives exactly this text.
        assertEquals("Cat Cole see you there", field.getText().toString());

        dialog.getView().findViewById(R.id.dedicated_post_comment_send_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments(dialog).size() == 2;
            }
        });
        assertEquals("Cat Cole see you there", comments(dialog).get(1));
        // After a send, the field is expected to be cleared.
        assertEquals("", field.getText().toString());
        JSONArray stored = call("GET", "/posts/" + post + "/comments", ann, null).getJSONArray("comments");
        // The server stores the mention as "@[id:name]"; if cat's id were 3 the message would read
        // "@[3:Cat Cole] see you there". Index 0 is the newest comment, the one just sent.
        assertEquals("@[" + catId + ":Cat Cole] see you there", stored.getJSONObject(0).getString("message"));
    }

    @Test
    public void replyTappedBeforeAnythingIsTypedStartsTheCommentWithTheName() throws Exception {
        String bob = StubServer.addUser("bob", "Bob Brown");
        long post = createPost(bob, "Climb the hill", "pub");
        comment(post, bob, "Who is coming?");

        DedicatedPostDialog dialog = openPost(post);
        // Reply on bob's comment, with the field still empty, fills it with his name and a
        // trailing space.
        tap(commentRow(dialog, "Who is coming?").findViewById(R.id.comments_reply_text));
        assertEquals("Bob Brown ", ((EditText) dialog.getView().findViewById(R.id.dedicated_post_new_comment)).getText().toString());
    }

    @Test
    public void ownCommentIsDeletedFromThePostScreen() throws Exception {
        String bob = StubServer.addUser("bob", "Bob Brown");
        long post = createPost(bob, "Climb the hill", "pub");
        comment(post, bob, "Who is coming?");
        comment(post, ann, "Me!");

        final DedicatedPostDialog dialog = openPost(post);
        assertEquals(Arrays.asList("Who is coming?", "Me!"), comments(dialog));

        // Only ann's own comment is used here, since the delete option is looked for in the menu
        // its long-press opens.
        pickOption(commentRow(dialog, "Me!"), "Delete");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments(dialog).size() == 1;
            }
        });
        assertEquals(Arrays.asList("Who is coming?"), comments(dialog));
        assertEquals(1, call("GET", "/posts/" + post + "/comments", ann, null).getJSONArray("comments").length());
    }

    @Test
    public void deletedPostShowsContentUnavailable() throws Exception {
        String bob = StubServer.addUser("bob", "Bob Brown");
        long post = createPost(bob, "Climb the hill", "pub");
        call("DELETE", "/posts/" + post, bob, null);

        // Opened by hand instead of through openPost, which waits for the post list to become
        // visible; for a deleted post that list stays GONE.
        final DedicatedPostDialog dialog = new DedicatedPostDialog();
        dialog.init(post, host);
        show(dialog, DialogTags.POST);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.getView().findViewById(R.id.dedicated_post_no_internet_layout).getVisibility() == View.VISIBLE;
            }
        });
        ImageView image = dialog.getView().findViewById(R.id.no_internet_image);
        // getCreatedFromResId tells which drawable resource the image was loaded from, here
        // content_unavailable.
        assertEquals(R.drawable.content_unavailable, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.dedicated_post_progress_bar).getVisibility());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.dedicated_post_recycler_view).getVisibility());
    }

    @Test
    public void commentFromADisabledAccountEndsTheSession() throws Exception {
        String bob = StubServer.addUser("bob", "Bob Brown");
        long post = createPost(bob, "Climb the hill", "pub");
        // From here the stub server refuses ann's comments.
        StubServer.disableCommenting("ann");

        DedicatedPostDialog dialog = openPost(post);
        ((EditText) dialog.getView().findViewById(R.id.dedicated_post_new_comment)).setText("Hello");
        dialog.getView().findViewById(R.id.dedicated_post_comment_send_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refused comment logs ann out; the loop polls the session until it is gone.
                return !SessionManager.getInstance(host).isLoggedIn();
            }
        });
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals("com.velberia.dogether.signUp.activities.LoginActivity", login.getComponent().getClassName());
        assertNull(SessionManager.getInstance(host).getAuthToken());
        // bob's query confirms the refused comment was never stored.
        assertEquals(0, call("GET", "/posts/" + post + "/comments", bob, null).getJSONArray("comments").length());
    }

    @Test
    public void fullCommentsListPagesOlderCommentsAndPostsANewOne() throws Exception {
        String bob = StubServer.addUser("bob", "Bob Brown");
        long post = createPost(bob, "Climb the hill", "pub");
        // Twenty-two comments is more than ten, so the post screen offers "View all comments", and
        // more than one page of twenty in the full list.
        for (int i = 1; i <= 22; i++) {
            comment(post, bob, "Comment " + i);
        }

        DedicatedPostDialog postDialog = openPost(post);
        // more than ten comments: the post screen offers the full list
        viewAllComments(postDialog);
        // Gives the comments dialog one second of looper time to be shown and attached before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final CommentsDialog dialog = (CommentsDialog) host.getSupportFragmentManager().findFragmentByTag(DialogTags.COMMENTS);
        assertNotNull(dialog);
        final RecyclerView list = dialog.getView().findViewById(R.id.comments_recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 21 items are the 20 newest comments plus one row that loads older ones.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 21;
            }
        });
        // the newest twenty come first, under a row that loads the older ones
        list.scrollToPosition(0);
        idle();
        View loadMore = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.load_more_comments_text);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        tap(loadMore);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 22 items after loading are all 22 comments, with "Comment 1" at position 0, so
                // the load-more row is no longer in the list.
                return list.getAdapter().getItemCount() == 22;
            }
        });
        list.scrollToPosition(0);
        idle();
        // Oldest at the top: position 0 holds the first comment seeded.
        assertEquals("Comment 1", text(list.getLayoutManager().findViewByPosition(0), R.id.comments_content));

        EditText field = dialog.getView().findViewById(R.id.new_comment);
        field.setText("Count me in");
        dialog.getView().findViewById(R.id.send_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 22 comments plus the new one gives 23.
                return list.getAdapter().getItemCount() == 23;
            }
        });
        JSONArray stored = call("GET", "/posts/" + post + "/comments", bob, null).getJSONArray("comments");
        // Server order is newest first, so index 0 is the comment just sent, and its user is ann.
        assertEquals("Count me in", stored.getJSONObject(0).getString("message"));
        assertEquals(StubServer.userId("ann"), stored.getJSONObject(0).getJSONObject("user").getLong("id"));
    }

    @Test
    public void fullCommentsListTellsADisabledAccountThatCommentingIsOff() throws Exception {
        long post = createPost(ann, "Climb the hill", "pub");
        // Eleven comments is just over ten, enough for the full list link, and fits in one page
        // with no load-more row, hence the 11 items below.
        for (int i = 1; i <= 11; i++) {
            comment(post, ann, "Comment " + i);
        }
        // Commenting is disabled only after seeding, so the seeded comments exist but ann's new
        // one is refused.
        StubServer.disableCommenting("ann");

        DedicatedPostDialog postDialog = openPost(post);
        viewAllComments(postDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final CommentsDialog dialog = (CommentsDialog) host.getSupportFragmentManager().findFragmentByTag(DialogTags.COMMENTS);
        final RecyclerView list = dialog.getView().findViewById(R.id.comments_recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 11;
            }
        });
        ((EditText) dialog.getView().findViewById(R.id.new_comment)).setText("Hello");
        dialog.getView().findViewById(R.id.send_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Commenting is disabled for your account.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the refusal the list and server keep 11 comments, and the send button is clickable
        // again.
        assertEquals(11, list.getAdapter().getItemCount());
        assertTrue(dialog.getView().findViewById(R.id.send_button).isClickable());
        assertEquals(11, call("GET", "/posts/" + post + "/comments", ann, null).getJSONArray("comments").length());
    }

    @Test
    public void doersLineOpensWhoIsDoingAndWhoIsInvited() throws Exception {
        String bob = StubServer.addUser("bob", "Bob Brown");
        StubServer.addUser("dan", "Dan Dale");
        StubServer.addUser("hal", "Hal Hill");
        // bob's post tags dan and hal, who become the invited users.
        long post = call("POST", "/posts", bob, new JSONObject().put("title", "Climb the hill").put("type", "todo")
                .put("post_privacy", "pub").put("tagged_user_ids", new JSONArray().put(StubServer.userId("dan")).put(StubServer.userId("hal"))))
                .getJSONObject("post").getLong("id");
        for (String name : new String[]{"Cat Cole", "Eve Eng", "Fay Fox", "Gus Gray"}) {
            // Each name gets a user whose login is its lowercased first name ("Cat Cole" gives
            // "cat"), and that user joins the post with the token addUser returns.
            call("POST", "/posts/" + post + "/join", StubServer.addUser(name.split(" ")[0].toLowerCase(), name), null);
        }

        DedicatedPostDialog dialog = openPost(post);
        RecyclerView postList = dialog.getView().findViewById(R.id.dedicated_post_recycler_view);
        // the strip shows five of the six on the post besides its author (four joined, two invited) and the rest as a count
        assertNotNull(withText(postList.getChildAt(0).findViewById(R.id.dedicated_post_doers_recycler), "+1"));
        // The line names the first joiner and counts the other three of the four.
        View doersLine = withText(postList, "Cat Cole and 3 others are doing this");
        assertEquals(R.id.dedicated_post_doers_text, doersLine.getId());
        doersLine.performClick();
        idle();

        final DoersInvitedListDialog doers = (DoersInvitedListDialog) host.getSupportFragmentManager().findFragmentByTag(DialogTags.DOERS);
        assertNotNull(doers);
        final Fragment[] tabs = new Fragment[2];
        for (Fragment tab : doers.getChildFragmentManager().getFragments()) {
            // Child tabs are sorted by type: the DoersListFragment into slot 0, any other into
            // slot 1, which the next line expects to be the InvitedUsersFragment.
            tabs[tab instanceof DoersListFragment ? 0 : 1] = tab;
        }
        assertTrue(tabs[1] instanceof InvitedUsersFragment);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The doers tab lists bob and the four joiners, five names; the invited tab is
                // expected to list six.
                return userNames(tabs[0]).size() == 5 && userNames(tabs[1]).size() == 6;
            }
        });
        // The author comes first, then the joiners in the order they joined.
        assertEquals(Arrays.asList("Bob Brown", "Cat Cole", "Eve Eng", "Fay Fox", "Gus Gray"), userNames(tabs[0]));
        assertTrue(userNames(tabs[1]).contains("Dan Dale"));
    }

    // on a todo with nobody on it, the author's "people doing" line opens the post's form with the invite dialog up
    @Test
    public void authorsPeopleDoingLineOpensTheFormWithTheInviteDialog() throws Exception {
        long post = createPost(ann, "Climb the hill", "pub");

        DedicatedPostDialog dialog = openPost(post);
        View line = withText(dialog.getView(), "Invite people to do this with you");
        assertEquals(R.id.post_people_doing_text, line.getId());
        tap(line);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(), open.getComponent().getClassName());
        // The "cameFrom" extra marks the start as coming from the post screen; the form built from
        // this intent is expected to show the invite dialog.
        assertEquals("DedicatedPostDialog", open.getStringExtra("cameFrom"));
        CreatePostActivity form = Robolectric.buildActivity(CreatePostActivity.class, open).setup().get();
        // Runs posted work so the invite dialog the form opens is added before it is looked up.
        idle();
        DialogFragment invite = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag(DialogTags.TAG_USERS);
        assertTrue(invite.getDialog().isShowing());
        assertEquals("Invite to todo", text(invite.getView(), R.id.tag_users_title_text));
    }

    @Test
    public void ownerAcceptsAndDeclinesJoinRequestsFromThePostScreen() throws Exception {
        // A "fol" post can be joined by ann's followers, so bob and cat follow her before asking.
        long post = createPost(ann, "Private climb", "fol");
        String bob = StubServer.addUser("bob", "Bob Brown");
        String cat = StubServer.addUser("cat", "Cat Cole");
        // the post is for ann's followers, so they follow her and ask to join
        call("POST", "/users/" + annId + "/follow", bob, null);
        call("POST", "/users/" + annId + "/follow", cat, null);
        call("POST", "/posts/" + post + "/join", bob, null);
        call("POST", "/posts/" + post + "/join", cat, null);

        final DedicatedPostDialog dialog = openPost(post);
        final RecyclerView requests = dialog.getView().findViewById(R.id.join_request_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Advances the looper 100 ms per poll so the request sheet can be added and its
                // rows bound.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The sheet is registered in the dialog's child fragment manager under the tag
                // String.valueOf(R.id.get_request_bottom_sheet).
                return dialog.getChildFragmentManager().findFragmentByTag(String.valueOf(R.id.get_request_bottom_sheet)) != null
                        && requestRow(dialog, "Cat Cole") != null;
            }
        });
        TextView requestText = dialog.getView().findViewById(R.id.dedicated_post_request_text);
        // The header counts both open requests.
        assertEquals("View 2 pending requests", requestText.getText().toString());

        tap(requestRow(dialog, "Bob Brown").findViewById(R.id.join_request_accept_button));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An accepted request drops out of the sheet's list.
                return requestRow(dialog, "Bob Brown") == null;
            }
        });
        tap(requestRow(dialog, "Cat Cole").findViewById(R.id.join_request_decline_button));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once both requests are answered the sheet is removed, so its tag no longer
                // resolves.
                return dialog.getChildFragmentManager().findFragmentByTag(String.valueOf(R.id.get_request_bottom_sheet)) == null;
            }
        });

        JSONObject stored = call("GET", "/posts/" + post, ann, null).getJSONObject("post");
        // One accepted and none pending; the doers list holds two users, ann as author and bob at
        // index 1.
        assertEquals(0, stored.getJSONObject("with_count").getInt("pending_requested"));
        assertEquals(1, stored.getJSONObject("with_count").getInt("accepted"));
        JSONArray doers = call("GET", "/posts/" + post + "/doers", ann, null).getJSONArray("users");
        assertEquals(2, doers.length());
        assertEquals("Bob Brown", doers.getJSONObject(1).getString("full_name"));
    }

    @Test
    public void tagInvitationOpenedFromTheFeedIsAcceptedOnThePostScreen() throws Exception {
        String bob = StubServer.addUser("bob", "Bob Brown");
        call("POST", "/users/" + StubServer.userId("bob") + "/follow", ann, null);
        final long post = call("POST", "/posts", bob, new JSONObject().put("title", "Climb the hill").put("type", "todo")
                .put("post_privacy", "pub").put("tagged_user_ids", new JSONArray().put(annId))).getJSONObject("post").getLong("id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = main.homeFragment.homeFeedsFragment.recyclerView;
        // The feed loads asynchronously, so the test waits until the post's title shows in it.
        waitFor(() -> withText(feed, "Climb the hill") != null);

        // the feed's invite bar opens the post screen, which offers Accept and Decline
        tap(feed.findViewById(R.id.home_post_invite_layout));
        final DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(DialogTags.DEDICATED_POST_DIALOG);
        waitFor(() -> dialog.getView().findViewById(R.id.dedicated_post_invite_layout) != null
                && dialog.getView().findViewById(R.id.dedicated_post_invite_layout).isShown());
        tap(dialog.getView().findViewById(R.id.dedicated_post_tag_accept_ripple));
        // Accepting is confirmed on the server first, where do_status turns true for ann.
        waitFor(() -> call("GET", "/posts/" + post, ann, null).getJSONObject("post").getBoolean("do_status"));
        waitFor(() -> !dialog.getView().findViewById(R.id.dedicated_post_invite_layout).isShown());

        // back on the feed, the joined todo's options offer to opt out
        dialog.getDialog().onBackPressed();
        idle();
        tap(feed.findViewById(R.id.post_options_button));
        assertNotNull(withText(main.getSupportFragmentManager().findFragmentByTag("options_dialog").getView(), "Opt out"));
    }

    // ---- helpers ----

    private DedicatedPostDialog openPost(long postId) throws Exception {
        // Shows the post screen for postId on the host and blocks until the post list is visible
        // with at least one bound row.
        final DedicatedPostDialog dialog = new DedicatedPostDialog();
        dialog.init(postId, host);
        show(dialog, DialogTags.POST);
        final RecyclerView list = dialog.getView().findViewById(R.id.dedicated_post_recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
            }
        });
        return dialog;
    }

    /** Taps the row under the post that opens the full comments list. */
    private static void viewAllComments(DialogFragment postDialog) {
        RecyclerView list = postDialog.getView().findViewById(R.id.dedicated_post_recycler_view);
        // Scrolling to position 1 binds the row that carries "View all comments" before it is
        // searched for.
        list.scrollToPosition(1);
        idle();
        tap(withText(list, "View all comments"));
    }

    private void show(DialogFragment dialog, String tag) {
        // The looper is idled so the dialog's view exists before any caller calls getView.
        dialog.show(host.getSupportFragmentManager(), tag);
        idle();
    }

    /** The comment texts the post screen shows, top to bottom. */
    private static List<String> comments(DialogFragment dialog) {
        RecyclerView list = dialog.getView().findViewById(R.id.dedicated_post_recycler_view);
        List<String> texts = new ArrayList<>();
        // Only bound children are read, so comments scrolled out of the laid-out area are not
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.comments_content);
            if (content != null) {
                texts.add(content.getText().toString());
            }
        }
        return texts;
    }

    private static View commentRow(DialogFragment dialog, String text) {
        RecyclerView list = dialog.getView().findViewById(R.id.dedicated_post_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.comments_content);
            if (content != null && content.getText().toString().equals(text)) {
                // Returns the inner comments_recycler_item view, the target for reply lookups and
                // the long-press in pickOption.
                return list.getChildAt(i).findViewById(R.id.comments_recycler_item);
            }
        }
        // Fails the test when no bound row shows the text.
        throw new AssertionError("no comment " + text);
    }

    /** Long-presses a row and picks an option of the menu it opens. */
    private void pickOption(View row, String option) {
        row.performLongClick();
        idle();
        // The long-press adds the menu under "options_dialog"; each child of its root view is cast
        // to TextView and matched by exact text.
        OptionsDialog options = (OptionsDialog) host.getSupportFragmentManager().findFragmentByTag("options_dialog");
        ViewGroup items = (ViewGroup) options.getView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(option)) {
                items.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // Fails the test when the menu has no such option.
        throw new AssertionError("no option " + option);
    }

    private static View requestRow(DialogFragment dialog, String name) {
        Fragment sheet = dialog.getChildFragmentManager().findFragmentByTag(String.valueOf(R.id.get_request_bottom_sheet));
        // Returns null while the sheet is absent or has no view yet, so a waitFor loop can keep
        // polling.
        if (!(sheet instanceof JoinRequestFragment) || sheet.getView() == null) {
            return null;
        }
        RecyclerView list = sheet.getView().findViewById(R.id.join_request_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView fullName = list.getChildAt(i).findViewById(R.id.join_request_full_name);
            // Matches on the exact full name; null when no bound row shows it.
            if (fullName != null && fullName.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> userNames(Fragment tab) {
        List<String> names = new ArrayList<>();
        // An empty list while the tab has no view lets the caller's waitFor keep polling.
        if (tab.getView() == null) {
            return names;
        }
        RecyclerView list = tab.getView().findViewById(R.id.doers_invited_users_list_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.likes_reposts_recycler_item_full_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static String text(View root, int id) {
        // Throws a ClassCastException if the id belongs to a view that is not a TextView, and a
        // NullPointerException if root has no view with that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private long createPost(String token, String title, String privacy) throws Exception {
        return call("POST", "/posts", token, new JSONObject().put("title", title).put("type", "todo").put("post_privacy", privacy))
                .getJSONObject("post").getLong("id");
    }

    private void comment(long post, String token, String message) throws Exception {
        call("POST", "/posts/" + post + "/comments", token, new JSONObject().put("message", message));
    }

}
