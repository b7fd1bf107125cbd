/*
 * Drives the search screen, the discover feed and the suggested-section dialogs under Robolectric
 * against the stub server, and checks both what the lists show and what the app writes to its
 * local database. Each test starts the server with two users and logs in as the first. Posts go
 * straight to the server through post(). A screen is then built, and waitFor polls until its
 * asynchronous loads have landed. texts() lays a list out at a fixed large size so that rows below
 * a real screen also become views whose text can be read. daoSession() opens the same database
 * file the app writes, so stored rows can be queried.
 */
package com.velberia.dogether.discover;

import static com.velberia.dogether.TestSupport.call;
import static com.velberia.dogether.TestSupport.find;
import static com.velberia.dogether.TestSupport.host;
import static com.velberia.dogether.TestSupport.idle;
import static com.velberia.dogether.TestSupport.logIn;
import static com.velberia.dogether.TestSupport.startServer;
import static com.velberia.dogether.TestSupport.tap;
import static com.velberia.dogether.TestSupport.waitFor;
import static com.velberia.dogether.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velberia.dogether.CalendarPrompt;
import com.velberia.dogether.R;
import com.velberia.dogether.TestSupport;
import com.velberia.dogether.createPost.PostForm;
import com.velberia.dogether.createPost.activities.CreatePostActivity;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.activities.UniversalSearchActivity;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.adapters.FeedAdapter;
import com.velberia.dogether.dogetherHome.adapters.SearchResultsAdapter;
import com.velberia.dogether.dogetherHome.adapters.UniversalSearchUsersListAdapter;
import com.velberia.dogether.dogetherHome.dialogFragments.AllSuggestedSectionDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.DedicatedSuggestedSectionDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.SuggestedSectionDetailDialog;
import com.velberia.dogether.dogetherHome.fragments.DiscoverFragment;
import com.velberia.dogether.hive.DaoMaster;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.FeedElementDao;
import com.velberia.dogether.hive.SuggestedCard;
import com.velberia.dogether.server.StubServer;
import com.velberia.dogether.utils.IntentExtras;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Discover, search, suggested sections, a suggestion's details and its calendar prompt, as ann. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * Tokens returned by StubServer.addUser. They are passed as the caller to call() and post(),
     * and ann's token is also the one logged in.
     */
    private String ann;
    private String bob;

    /**
     * The server must be running before addUser. logIn needs both ann's token and the server's id
     * for her, so the users are created first.
     */
    @Before
    public void setUp() {
        startServer();
        ann = StubServer.addUser("ann", "Ann Archer");
        bob = StubServer.addUser("bob", "Bob Brown");
        logIn(ann, StubServer.userId("ann"));
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started, once for each test.
        StubServer.stop();
    }

    @Test
    public void searchingAStoredUsernameFindsThatUser() throws Exception {
        // bob's post carries the #trail hashtag, which the search screen then offers before
        // anything is typed.
        post(bob, new JSONObject().put("title", "Hike").put("description", "up the hill #trail"));
        final UniversalSearchActivity search = Robolectric.buildActivity(UniversalSearchActivity.class).setup().get();
        final RecyclerView list = search.findViewById(R.id.universal_search_recycler_view);
        // the pre-suggestions come from the hashtags the server holds
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Until the first load returns there is no adapter, so the text scan would find no
                // rows.
                return list.getAdapter() != null && texts(list).contains("#trail");
            }
        });

        // while typing, the matching users are listed and a row opens the profile
        ((EditText) search.findViewById(R.id.universal_search_autocomplete_textview)).setText("bo");
        // Typing swaps in the users adapter. The poll waits both for that swap and for bob's row,
        // because the swap can happen before the rows arrive.
        waitFor(() -> list.getAdapter() instanceof UniversalSearchUsersListAdapter && texts(list).contains("Bob Brown"));
        assertFalse(texts(list).contains("Ann Archer"));
        // The tap goes to the view that holds the name text, not to the text view itself.
        tap((View) withText(list, "Bob Brown").getParent());
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check instead of passing silently.
        assertEquals(StubServer.userId("bob"), profile.getLongExtra(IntentExtras.PROFILE_ID, 0));
        // the list's footer holds no user: a tap on it opens nothing
        tap((View) withText(list, "Refine your search to see more.").getParent());
        // The profile intent was already taken from the queue above, so a null here means the
        // footer tap started nothing new.
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        // blank text is no search: nothing is recorded and the screen stays
        submit(search, "  ");
        // Only the blank query has been submitted so far, so any stored entry would have come from
        // it.
        assertTrue(SessionManager.getInstance(search).getRecentSearches().isEmpty());
        // Submitting with the search key replaces the users adapter with SearchResultsAdapter. The
        // wait below keys on that type.
        submit(search, "bob");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() instanceof SearchResultsAdapter && texts(list).contains("Bob Brown");
            }
        });
        assertFalse(texts(list).contains("Ann Archer"));
        // The blank query left nothing behind, so "bob" is the first and only recorded search.
        assertEquals("bob", SessionManager.getInstance(search).getRecentSearches().get(0));
    }

    @Test
    public void theSeeAllOfASearchsPeopleCardOpensAFilledList() throws Exception {
        // Two users share "Dunn" in their names and a post has it in its title, so one query finds
        // both people and posts.
        StubServer.addUser("dave", "Dave Dunn");
        StubServer.addUser("don", "Don Dunn");
        post(bob, new JSONObject().put("title", "Picnic at Dunn park"));
        UniversalSearchActivity search = Robolectric.buildActivity(UniversalSearchActivity.class).setup().get();
        final RecyclerView list = search.findViewById(R.id.universal_search_recycler_view);
        submit(search, "dunn");
        // containsAll leaves the order of the people and the post open.
        waitFor(() -> list.getAdapter() instanceof SearchResultsAdapter && texts(list).containsAll(Arrays.asList("Dave Dunn", "Don Dunn", "Picnic at Dunn park")));

        // The see-all link is looked up in the first row, which the test expects to be the people
        // card.
        tap(list.getChildAt(0).findViewById(R.id.user_search_see_all_text));
        // The dialog is found by its tag. Its view is read again on each poll, because the rows
        // fill in after it opens.
        final Fragment all = search.getSupportFragmentManager().findFragmentByTag(DialogTags.TRENDING_USER_LIST);
        waitFor(() -> withText(all.getView(), "Dave Dunn") != null && withText(all.getView(), "Don Dunn") != null);
        // The query itself also appears inside the opened list.
        assertNotNull(withText(all.getView(), "dunn"));
    }

    @Test
    public void aHashtagSearchFindsThePostsCarryingIt() throws Exception {
        post(bob, new JSONObject().put("title", "Hike").put("description", "up the hill #trail"));
        // This tag differs from the first post's only in case, and the count of 2 below expects
        // both posts to match.
        post(bob, new JSONObject().put("title", "Run").put("description", "along the #Trail"));
        post(bob, new JSONObject().put("title", "Swim").put("description", "in the lake #lake"));
        // The query arrives as an intent extra, so the screen searches on start without anything
        // being typed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UniversalSearchActivity.class).putExtra("hashtag_query", "#trail");
        UniversalSearchActivity search = Robolectric.buildActivity(UniversalSearchActivity.class, intent).setup().get();
        final RecyclerView list = search.findViewById(R.id.universal_search_recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() instanceof SearchResultsAdapter && ((SearchResultsAdapter) list.getAdapter()).getResultCount() == 2;
            }
        });
        // the rows shown are the search results the app stored
        DaoSession daoSession = daoSession(search);
        List<String> found = new ArrayList<>();
        // SearchFeeds marks the rows the app stored as search results. Reading them checks what
        // was persisted, not only what is drawn.
        for (FeedElement element : daoSession.getFeedElementDao().queryBuilder().where(FeedElementDao.Properties.SearchFeeds.eq(true)).list()) {
            found.add(element.getPost().getTitle());
        }
        // Sorted because the order in which rows are stored is not part of the check.
        Collections.sort(found);
        assertEquals(Arrays.asList("Hike", "Run"), found);
    }

    @Test
    public void aSearchThatMatchesNothingShowsTheEmptyScreen() throws Exception {
        // The server holds one post, and it does not match the query below.
        post(bob, new JSONObject().put("title", "Hike"));
        final UniversalSearchActivity search = Robolectric.buildActivity(UniversalSearchActivity.class).setup().get();
        submit(search, "zebra");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.findViewById(R.id.empty_search_layout).getVisibility() == View.VISIBLE;
            }
        });
        // The list is hidden, not just left empty, while the empty layout shows.
        assertEquals(View.GONE, search.findViewById(R.id.universal_search_recycler_view).getVisibility());
    }

    @Test
    public void theDiscoverFeedShowsOthersPostsAndLoadsTheNextPage() throws Exception {
        // bob posts 21 times, one more than the 20 that the first page holds below.
        for (int i = 1; i <= 21; i++) {
            post(bob, new JSONObject().put("title", "Walk " + i));
        }
        // ann's own post, which must stay out of her discover feed.
        post(ann, new JSONObject().put("title", "Mine"));
        final DiscoverFragment discover = new DiscoverFragment();
        AppCompatActivity host = host();
        // commitNow attaches the fragment at once, so its view and recyclerView exist before the
        // first poll.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, discover).commitNow();
        final DaoSession daoSession = daoSession(host);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first page holds Walk 1 to Walk 20, so the arrival of "Walk 20" marks that
                // page as stored.
                return discover.recyclerView.getAdapter() instanceof FeedAdapter && discoverTitles(daoSession).contains("Walk 20");
            }
        });
        // the first page holds the 20 oldest of the others' posts, never the user's own
        List<String> firstPage = discoverTitles(daoSession);
        assertFalse(firstPage.contains("Walk 21"));
        assertFalse(firstPage.contains("Mine"));
        assertEquals(20, firstPage.size());

        // The next page is requested directly instead of by scrolling.
        discover.onLoadMore();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The second condition waits for the adapter's count to match the stored rows.
                // Otherwise the database can be ahead of the list.
                return discoverTitles(daoSession).contains("Walk 21")
                        && ((FeedAdapter) discover.recyclerView.getAdapter()).getFeedCount() == discoverTitles(daoSession).size();
            }
        });
        // 20 from the first page plus the one remaining "Walk 21" makes 21. ann's post is still
        // left out.
        assertEquals(21, discoverTitles(daoSession).size());
    }

    /** The titles of the posts the app keeps as its discover feed. */
    private static List<String> discoverTitles(DaoSession daoSession) {
        daoSession.clear();
        List<String> titles = new ArrayList<>();
        // DiscoverFeeds marks the rows the app stored as its discover feed.
        for (FeedElement element : daoSession.getFeedElementDao().queryBuilder().where(FeedElementDao.Properties.DiscoverFeeds.eq(true)).list()) {
            titles.add(element.getPost().getTitle());
        }
        return titles;
    }

    @Test
    public void suggestedSectionsListTheirSectionsAndASectionItsCards() throws Exception {
        // card() gives each post an interest category and an image, in the form the suggestion
        // sections read.
        post(bob, card("Climb"));
        post(bob, card("Boulder"));
        AppCompatActivity host = host();
        AllSuggestedSectionDialog all = new AllSuggestedSectionDialog();
        all.show(host.getSupportFragmentManager(), "all");
        // show() only queues the fragment transaction. Idling runs it, so the dialog has a view to
        // search.
        idle();
        final RecyclerView sections = find(all.getView(), RecyclerView.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only once the list holds at least two items.
                return sections.getAdapter() != null && sections.getAdapter().getItemCount() > 1;
            }
        });
        // The sections are fetched from the server directly as ann, to get a title and id to
        // compare with the dialog.
        JSONObject section = call("GET", "/sections", ann, null).getJSONArray("feed_objects").getJSONObject(0);
        // Only the title's first word is compared, against all shown texts joined by spaces. The
        // failure message prints every text that was found.
        assertTrue(texts(sections).toString(), String.join(" ", texts(sections)).contains(section.getString("title").split(" ")[0]));

        DedicatedSuggestedSectionDialog dedicated = new DedicatedSuggestedSectionDialog();
        // The id comes from the server's answer, so the dialog opens the same section that was
        // just checked.
        dedicated.setSectionId(section.getString("id"));
        dedicated.show(host.getSupportFragmentManager(), "section");
        idle();
        final RecyclerView cards = find(dedicated.getView(), RecyclerView.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = texts(cards);
                // Both cards must be laid out, not just one of them.
                return shown.contains("Climb") && shown.contains("Boulder");
            }
        });
    }

    @Test
    public void aSuggestionBecomesATodoThatIsAddedToTheChosenCalendar() throws Exception {
        // ann's record and the completed tutorial flag go into the session before MainActivity is
        // built, so they are in place when it starts.
        TestSupport.storeUser(ann, StubServer.userId("ann"));
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setTutorialCompleted(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SuggestedSectionDetailDialog detail = new SuggestedSectionDetailDialog();
        // storedCard posts the card and returns it as read back from the database the dialogs
        // fill.
        detail.setSection(storedCard(main.get(), "Climb"));
        detail.show(main.get().getSupportFragmentManager(), DialogTags.SUGGESTED_SECTION_DETAIL);
        idle();
        detail.getView().findViewById(R.id.suggested_section_detail_create_todo_button).performClick();
        // Advancing the main looper by half a second runs work posted with a delay, so the form's
        // start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent create = shadowOf(main.get()).getNextStartedActivity();
        // main is paused while the form is in front and resumed afterwards, as when returning from
        // another screen.
        main.pause();
        CreatePostActivity form = Robolectric.buildActivity(CreatePostActivity.class, create).setup().get();
        // The form opens with the suggestion's title already in its title field.
        assertEquals("Climb", ((EditText) PostForm.field(form.findViewById(R.id.create_experience_recycler_view), R.id.create_post_title_text)).getText().toString());
        // Calendar months count from zero, so Calendar.MARCH (2) shows as month 03 in the event's
        // start time checked below.
        PostForm.publishTodo(form, "Climb", 2027, Calendar.MARCH, 5, 18, 30);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The form finishes once publishing is done, which is the signal to return to
                // main.
                return form.isFinishing();
            }
        });

        // back on the suggestion, which offers the todo for a calendar
        main.resume();
        // The calendar prompt lives among the detail dialog's child fragments, not the activity's.
        Fragment sheet = CalendarPrompt.shown(detail.getChildFragmentManager());
        CalendarPrompt.add(main.get(), sheet, "ann@example.com");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one event must reach the stub calendar.
                return StubServer.calendarEvents().length() == 1;
            }
        });
        JSONObject event = StubServer.calendarEvents().getJSONObject(0).getJSONObject("event");
        assertEquals("Climb", event.getString("summary"));
        assertEquals("Red Rocks", event.getString("location"));
        // startsWith leaves out whatever follows the seconds in the start value. The message shows
        // that value on failure.
        assertTrue(event.getJSONObject("start").getString("dateTime"), event.getJSONObject("start").getString("dateTime").startsWith("2027-03-05T18:30:00"));
    }

    @Test
    public void aSuggestionsDetailsAreShownAgainWhenTheScreenIsRecreated() throws Exception {
        // A bare AppCompatActivity is used, so only the dialog's own state has to survive
        // recreation.
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        SuggestedSectionDetailDialog detail = new SuggestedSectionDetailDialog();
        detail.setSection(storedCard(screen.get(), "Climb"));
        detail.show(screen.get().getSupportFragmentManager(), DialogTags.SUGGESTED_SECTION_DETAIL);
        idle();
        // recreate() destroys the activity and builds a new one. The fragment manager restores the
        // dialog from saved state.
        screen.recreate();
        idle();
        // It is looked up again by tag because the restored dialog is a new instance, and `detail`
        // still points at the old one.
        Fragment shown = screen.get().getSupportFragmentManager().findFragmentByTag(DialogTags.SUGGESTED_SECTION_DETAIL);
        assertEquals("Climb", ((TextView) shown.getView().findViewById(R.id.suggested_section_detail_title)).getText().toString());
    }

    /** Types the query and presses the keyboard's search key. */
    private static void submit(UniversalSearchActivity search, String query) {
        EditText box = search.findViewById(R.id.universal_search_autocomplete_textview);
        box.setText(query);
        // Sends IME_ACTION_SEARCH to the box, which is the action the keyboard's search key
        // produces.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Builds the body for a suggestion-card post: a title, interest category 1, and one image
     * entry whose name is built from the title.
     */
    private static JSONObject card(String title) throws Exception {
        return new JSONObject().put("title", title).put("interest_category_id", 1)
                .put("images", new JSONArray().put(new JSONObject().put("url", "http://127.0.0.1:1/" + title + ".jpg")));
    }

    /** A suggestion's card as the sections dialog stores it from the server. */
    private SuggestedCard storedCard(AppCompatActivity host, String title) throws Exception {
        // The card is posted as bob, and section "1" is then opened so the dialog fetches it and
        // stores it.
        post(bob, card(title));
        DedicatedSuggestedSectionDialog dedicated = new DedicatedSuggestedSectionDialog();
        dedicated.setSectionId("1");
        dedicated.show(host.getSupportFragmentManager(), "section");
        idle();
        final DaoSession daoSession = daoSession(host);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Clearing the cache makes count() reflect rows the dialog has written since the
                // last poll.
                daoSession.clear();
                return daoSession.getSuggestedCardDao().count() > 0;
            }
        });
        // The dialog is dismissed and the looper idled so it is gone before the caller shows its
        // own dialog.
        dedicated.dismiss();
        idle();
        // Returns the first stored card, read back from the database.
        return daoSession.getSuggestedCardDao().loadAll().get(0);
    }

    /** The app's database, opened the way the app opens it. */
    private static DaoSession daoSession(Activity host) {
        // Uses the same database name the app opens. A new session each time avoids entities
        // cached by an earlier session.
        return new DaoMaster(new DaoMaster.DevOpenHelper(host.getApplication(), "dogether-db").getWritableDb()).newSession();
    }

    private JSONObject post(String token, JSONObject body) throws Exception {
        return call("POST", "/posts", token, body.put("type", "todo").put("post_privacy", "pub")).getJSONObject("post");
    }

    /** The texts a list shows once laid out on a phone-sized screen, nested lists included. */
    private static List<String> texts(RecyclerView list) {
        // An exact 1080 by 20000 size lets RecyclerView create a view for every row that fits in
        // that height. This includes rows below where a real screen would end.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A nested list that has not been laid out yet has zero width. It gets full width and a
        // height of at most 2000, so its rows exist before they are walked.
        if (view instanceof RecyclerView && view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1080, view.getMeasuredHeight());
        }
        // Only a view's own visibility is checked, not its parents'. Texts are trimmed before
        // being compared.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        // The walk goes depth first through children in order, so texts come out in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

}
