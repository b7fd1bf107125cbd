/*
 * Drives the post-creation screens under Robolectric against a stub HTTP server, then checks what
 * reached the server, the local database and the screen. setUp starts the server, registers one
 * user and logs in as them, seeds the local database with that user and two interest categories,
 * and clears the static draft in CreatePostState; tearDown releases any frozen Joda clock and
 * stops the server. Each test works a screen through the PostForm and TestSupport helpers, then
 * polls with waitFor until the server or the views catch up. Much of the shared state is static,
 * chiefly the draft in CreatePostState and the Gallery's photo list, so tests set the draft's type
 * and images before building a screen.
 */
package com.velberia.dogether.createPost;

import static com.velberia.dogether.TestSupport.answer;
import static com.velberia.dogether.TestSupport.find;
import static com.velberia.dogether.TestSupport.logIn;
import static com.velberia.dogether.TestSupport.send;
import static com.velberia.dogether.TestSupport.startServer;
import static com.velberia.dogether.TestSupport.tap;
import static com.velberia.dogether.createPost.PostForm.click;
import static com.velberia.dogether.createPost.PostForm.confirmDate;
import static com.velberia.dogether.createPost.PostForm.confirmTime;
import static com.velberia.dogether.createPost.PostForm.field;
import static com.velberia.dogether.createPost.PostForm.idle;
import static com.velberia.dogether.createPost.PostForm.laidOut;
import static com.velberia.dogether.createPost.PostForm.pickCategory;
import static com.velberia.dogether.createPost.PostForm.pickDate;
import static com.velberia.dogether.createPost.PostForm.pickLocation;
import static com.velberia.dogether.createPost.PostForm.pickMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.view.MenuItem;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.velberia.dogether.R;
import com.velberia.dogether.TestSupport;
import com.velberia.dogether.createPost.activities.CreatePostActivity;
import com.velberia.dogether.createPost.activities.PhotoFiltersActivity;
import com.velberia.dogether.createPost.activities.SelectGalleryCamera;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.todoTutorial.TodoTutorialActivity;
import com.velberia.dogether.customLibraries.imageUpload.ImageUploadService;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoMaster;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.server.StubServer;
import com.velberia.dogether.signUp.activities.LoginActivity;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** Creating, tagging, filtering, uploading and editing posts, as the logged-in ann against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {

    /**
     * The Robolectric application, used for building intents, granting permissions, registering
     * receivers, reading started services and locating the cache directory for photo files.
     */
    private Application app;
    /**
     * Auth token returned by StubServer.addUser in setUp; passed to call() so that server reads
     * are made as the logged-in user.
     */
    private String ann;
    /**
     * Server id of that user, used both for logging in and as the key of the local User row.
     */
    private long annId;
    /**
     * Session on the local database named in setUp; it is seeded there and read back by tests to
     * check what the app stored.
     */
    private DaoSession db;

    /** The device's media store, holding the photos a test put in it. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the provider instance that Robolectric creates and the test share one list;
         * setUp clears it, so a photo added in one test never shows in the next.
         */
        static final List<String> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Reports a successful start; nothing needs preparing because every query reads the
            // static list.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One column, the media store's file-path column, with one row per path in photos;
            // uri, projection, selection and sort order are all ignored, so every query sees the
            // whole list in insertion order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String photo : photos) {
                cursor.addRow(new Object[]{photo});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as PNG, which matches the files that photoFile writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported here: insert returns null, and delete and update report
            // zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Another app's photos, whose rows carry only a name, no file path. */
    public static class SharedPhotos extends Gallery {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the display-name column exists, so a reader asking for the file-path column
            // gets a column index of -1; every query returns the same single row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{"beach.jpg"});
            return cursor;
        }
    }

    /** The device's camera, remembering the one opened last. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static so the test can reach the camera that the activity opened; each open overwrites
         * it with the newest one.
         */
        static Camera opened;

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to Robolectric's own shadow and records its result before returning it, so
            // the activity still receives a normally shadowed camera.
            return opened = ShadowCamera.open(cameraId);
        }
    }

    @Before
    public void setUp() {
        // Cleared first because the list is static and outlives each test.
        Gallery.photos.clear();
        app = RuntimeEnvironment.getApplication();
        // The server must be running before any user can be added to it.
        startServer();
        // addUser returns the token used both for logging in and for later server calls.
        ann = StubServer.addUser("ann", "Ann Archer");
        annId = StubServer.userId("ann");
        // Logs in with that token and id before any activity is built.
        logIn(ann, annId);
        // what sign-up stored: the user and the interest categories
        db = new DaoMaster(new DaoMaster.DevOpenHelper(app, "dogether-db").getWritableDb()).newSession();
        // The local User row is keyed by the server id, so it agrees with the logged-in session.
        User me = new User(annId);
        me.setUsername("ann");
        me.setFullName("Ann Archer");
        db.getUserDao().insertOrReplace(me);
        // Ids 3 and 4 are the ones that pickCategory and the tutorial's menu pick, together with
        // these names.
        db.getInterestCategoryDao().insertOrReplace(new InterestCategory(3L, "Music", 3));
        db.getInterestCategoryDao().insertOrReplace(new InterestCategory(4L, "Sports", 4));
        // The draft is static; clearing it stops fields, images and flags from one test leaking
        // into the next.
        CreatePostState.clearDraft();
    }

    @After
    public void tearDown() {
        // Tests that freeze Joda time with setCurrentMillisFixed depend on this to undo it, even
        // when they fail partway through.
        DateTimeUtils.setCurrentMillisSystem();
        // Stops this test's server so that the next setUp starts its own.
        StubServer.stop();
    }

    @Test
    public void todoIsPublishedWithItsDetailsLocationDateCategoryAndPrivacy() throws Exception {
        // The tutorial is marked done inside openTodoForm, so this is the form itself rather than
        // the tutorial.
        CreatePostActivity screen = openTodoForm();
        // Every field sits in a row of this list and is looked up through it with field().
        RecyclerView form = screen.findViewById(R.id.create_experience_recycler_view);

        ((EditText) field(form, R.id.create_post_title_text)).setText("Jam session in the park");
        ((EditText) field(form, R.id.create_post_content_text)).setText("Bring a guitar");
        // pickLocation hands the form an address together with its latitude and longitude.
        pickLocation(screen, form, "Golden Gate Park, San Francisco", 37.77, -122.45);
        pickDate(screen, form, 2030, Calendar.JUNE, 20);
        pickCategory(form, 3, "Music");
        // Choosing the privacy also retitles the screen, as the next assertion checks.
        pickPrivacy(screen, "Followers");
        assertEquals("Post todo to followers", ((TextView) screen.findViewById(R.id.create_todo_experience_title)).getText().toString());
        // The form shows the date in long form, while the server stores it compactly with the
        // weekday, as in 20#Jun'30#Thu below.
        assertEquals("20 June 2030", ((TextView) field(form, R.id.create_post_on_date_text)).getText().toString());

        click(screen.findViewById(R.id.create_todo_accept_button));
        // waitForPostId takes the first home-feed entry once the feed is non-empty, and serverPost
        // then reads that post back.
        JSONObject post = serverPost(waitForPostId());
        assertEquals("Jam session in the park", post.getString("title"));
        assertEquals("Bring a guitar", post.getString("description"));
        assertEquals("20#Jun'30#Thu", post.getString("activity_on_date"));
        assertEquals("Golden Gate Park, San Francisco", post.getString("formatted_address"));
        // The Followers choice reaches the server as fol.
        assertEquals("fol", post.getString("post_privacy"));
        assertEquals(0, post.getJSONArray("images").length());
        // The database is read only after the screen has finished, which gives the app time to
        // store the post.
        waitFor(finished(screen));
        // stored locally for the feeds
        assertEquals("Jam session in the park", db.getPostDao().load(post.getLong("id")).getTitle());
    }

    // after a log-in, not a sign-up: the first form already offers the server's categories
    @Test
    public void afterALogInTheFirstFormOffersTheCategoriesAndPublishes() throws Exception {
        // With no stored categories, any category the form offers must have arrived during the
        // log-in below.
        db.getInterestCategoryDao().deleteAll();
        // Registers a second account on the server carrying a social id; no token is needed for
        // this call.
        call("POST", "/users", null, new JSONObject().put("username", "jane").put("email", "jane@mail.test")
                .put("full_name", "Jane Doe").put("facebook_id", "fb-jane"));
        // Supplies the profile that the Facebook log-in button will receive; its id equals the
        // registered facebook_id, so the log-in matches that account.
        TestSupport.facebookAnswers(new JSONObject().put("id", "fb-jane").put("name", "Jane Doe").put("email", "jane@mail.test")
                .put("picture", new JSONObject().put("data", new JSONObject().put("is_silhouette", true))));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The log-in runs in the background, so the test waits until the activity finishes.
        click(login.findViewById(R.id.login_facebook_button));
        waitFor(finished(login));

        CreatePostActivity screen = openTodoForm();
        RecyclerView form = screen.findViewById(R.id.create_experience_recycler_view);
        assertEquals("Invite people", ((TextView) field(form, R.id.create_post_with_text)).getHint().toString());
        ((EditText) field(form, R.id.create_post_title_text)).setText("Jam session");
        pickLocation(screen, form, "Golden Gate Park, San Francisco", 37.77, -122.45);
        pickDate(screen, form, 2030, Calendar.JUNE, 20);
        // Tapping the category field opens a popup; its ListView is found inside the latest popup
        // window, and each of its items is a MenuItem.
        click(field(form, R.id.create_post_category_text));
        ListView menu = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        List<String> offered = new ArrayList<>();
        // Collects every offered title so that Music is picked by its actual position rather than
        // by a fixed index.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            offered.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        }
        assertTrue(offered.contains("Music"));
        menu.performItemClick(null, offered.indexOf("Music"), 0);
        click(screen.findViewById(R.id.create_todo_accept_button));
        waitFor(finished(screen));
        // The session now holds the newly logged-in user's token rather than the one from setUp,
        // so the reads below are made as that user.
        String jane = SessionManager.getInstance(app).getAuthToken();
        // The new post is taken to be the first entry of that user's home feed.
        long id = call("GET", "/feeds/home", jane, null).getJSONArray("feed_objects").getJSONObject(0).getLong("id");
        assertEquals("Music", call("GET", "/posts/" + id, jane, null).getJSONObject("post").getJSONObject("interest_category").getString("name"));
    }

    // the form's checks
    @Test
    public void emptyTitleIsRefusedWithAHintAndNothingIsSent() throws Exception {
        CreatePostActivity screen = openTodoForm();
        RecyclerView form = screen.findViewById(R.id.create_experience_recycler_view);
        // Location is filled so that the title is the only required field left empty.
        pickLocation(screen, form, "Golden Gate Park, San Francisco", 37.77, -122.45);

        click(screen.findViewById(R.id.create_todo_accept_button));
        // Runs queued work so that the form's check has shown its result.
        idle();
        // The refusal replaces the title field's hint rather than showing a separate message, and
        // the location field keeps its text.
        assertEquals("Title cannot be empty!", ((EditText) field(form, R.id.create_post_title_text)).getHint().toString());
        assertEquals("Golden Gate Park, San Francisco", ((EditText) field(form, R.id.create_post_at_text)).getText().toString());
        assertFalse(screen.isFinishing());
        // Sleeps and then idles again, so any post sent in the background would have reached the
        // server before the feed is checked.
        Thread.sleep(300);
        idle();
        assertEquals(0, call("GET", "/feeds/home", ann, null).getJSONArray("feed_objects").length());
    }

    @Test
    public void invitedUsersPickedInTheTagDialogAreInvitedToTheTodo() throws Exception {
        // Two more users give the tag dialog several people to list, and give the search someone
        // to leave out.
        StubServer.addUser("bob", "Bob Brown");
        StubServer.addUser("cat", "Cat Cole");
        CreatePostActivity screen = openTodoForm();
        RecyclerView form = screen.findViewById(R.id.create_experience_recycler_view);
        // Fills every required field so that the save at the end is accepted.
        fillRequired(screen, form);

        click(field(form, R.id.create_post_with_text));
        // Makes the tag dialog fragment, opened by tapping the invite field, findable by its tag
        // straight away.
        screen.getSupportFragmentManager().executePendingTransactions();
        final DialogFragment tag = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(DialogTags.TAG_USERS);
        final RecyclerView people = tag.getView().findViewById(R.id.tag_users_list_recyclerview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // People load from the server, so the test waits until the list is visible and at
                // least two rows are laid out.
                return people.getVisibility() == View.VISIBLE && laidOut(people).getChildCount() >= 2;
            }
        });
        assertEquals("Invite to todo", ((TextView) tag.getView().findViewById(R.id.tag_users_title_text)).getText().toString());
        // typing in the search field narrows the list
        ((EditText) tag.getView().findViewById(R.id.tag_users_search_button)).setText("bob");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return people.getVisibility() == View.VISIBLE && TestSupport.withText(laidOut(people), "Cat Cole") == null
                        && TestSupport.withText(people, "Bob Brown") != null;
            }
        });
        // row() finds the laid-out row that shows the name, and that row's select button marks the
        // person.
        click(row(people, "Bob Brown").findViewById(R.id.search_users_list_select_button));
        assertEquals("Selected (1)", ((TextView) tag.getView().findViewById(R.id.tag_users_selected_count_textview)).getText().toString());
        // Saving the dialog is what hands the selection to the post that is published next.
        click(tag.getView().findViewById(R.id.tag_users_save_button));
        idle();

        click(screen.findViewById(R.id.create_todo_accept_button));
        // Reads the post's invited list from the server; only the selected user should appear,
        // with the status invited.
        JSONObject invited = call("GET", "/posts/" + waitForPostId() + "/invited", ann, null);
        assertEquals(1, invited.getJSONArray("users").length());
        assertEquals(StubServer.userId("bob"), invited.getJSONArray("users").getJSONObject(0).getLong("id"));
        assertEquals("invited", invited.getJSONArray("users").getJSONObject(0).getString("do_tag_status"));
    }

    @Test
    public void theTagDialogLoadsTheNextPageOfPeopleAtTheEndOfItsList() throws Exception {
        // Twenty-five more users give the dialog more people than its first load shows.
        for (int i = 1; i <= 25; i++) {
            StubServer.addUser("user" + i, "User " + i);
        }
        CreatePostActivity screen = openTodoForm();
        click(field((RecyclerView) screen.findViewById(R.id.create_experience_recycler_view), R.id.create_post_with_text));
        screen.getSupportFragmentManager().executePendingTransactions();
        final DialogFragment tag = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(DialogTags.TAG_USERS);
        final RecyclerView people = tag.getView().findViewById(R.id.tag_users_list_recyclerview);
        // The first load ends with 21 items in the adapter.
        waitFor(() -> people.getAdapter() != null && laidOut(people).getAdapter().getItemCount() == 21);
        // Scrolling far past the end brings the last row into view, and that is what makes the
        // dialog load the next page.
        people.scrollBy(0, 100000);
        // After the next page arrives, the adapter holds 26 items.
        waitFor(() -> people.getAdapter().getItemCount() == 26);
    }

    @Test
    public void tutorialOffersTheServersSuggestionsAndFillsTheDraftPageByPage() throws Exception {
        String bob = StubServer.addUser("bob", "Bob Brown");
        for (String title : new String[]{"Sunrise hike", "Board games", "Salsa class"}) {
            call("POST", "/posts", bob, new JSONObject().put("post", new JSONObject().put("title", title).put("type", "todo")));
        }

        Intent open = new Intent(app, CreatePostActivity.class);
        // isTodo is set while the tutorial is still unmarked, so building the form starts the
        // tutorial instead.
        CreatePostState.isTodo = true;
        ActivityController<CreatePostActivity> form = Robolectric.buildActivity(CreatePostActivity.class, open).setup();
        // Robolectric records activity starts without launching them, so the tutorial is built
        // from the intent that the form recorded.
        Intent tutorialIntent = shadowOf(form.get()).getNextStartedActivity();
        assertEquals(TodoTutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());
        final TodoTutorialActivity tutorial = Robolectric.buildActivity(TodoTutorialActivity.class, tutorialIntent).setup().get();

        final RecyclerView suggestions = tutorial.findViewById(R.id.fragment_todo_tutorial_title_suggestions_recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until a suggestion row shows one of the titles posted above, which means
                // the server's suggestions have loaded.
                return TestSupport.withText(laidOut(suggestions), "Salsa class") != null;
            }
        });
        // Tapping a suggestion writes its title straight into the static draft.
        click(withText(suggestions, "Sunrise hike"));
        assertEquals("Sunrise hike", CreatePostState.title);
        // Each next() moves the pager on by one page; page() and pageFragment() then read the page
        // now shown.
        next(tutorial);
        ((EditText) page(tutorial).findViewById(R.id.todo_tutorial_text_field)).setText("Meet at the trailhead");
        next(tutorial);
        click(page(tutorial).findViewById(R.id.todo_tutorial_text_field));
        // Tapping the location field started an activity for a result; the test answers it with an
        // address and coordinates under the extras results, lat and lng.
        shadowOf(tutorial).receiveResult(shadowOf(tutorial).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("results", "Twin Peaks").putExtra("lat", 37.75).putExtra("lng", -122.44));
        next(tutorial);
        // at 19:46, today's date moves an earlier time of day up to now; a later date keeps it
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(19, 46, 0, 0).getMillis());
        DateTime today = new DateTime();
        click(page(tutorial).findViewById(R.id.todo_tutorial_text_field));
        // confirmDate takes a zero-based month, hence getMonthOfYear() - 1.
        confirmDate(tutorial.getFragmentManager(), today.getYear(), today.getMonthOfYear() - 1, today.getDayOfMonth());
        click(page(tutorial).findViewById(R.id.todo_tutorial_text_field_2));
        confirmTime(tutorial.getFragmentManager(), 19, 30);
        // 19:30 on today's date is earlier than the frozen 19:46, so the field shows 07:46 PM
        // instead.
        assertEquals("07:46 PM", ((TextView) page(tutorial).findViewById(R.id.todo_tutorial_text_field_2)).getText().toString());
        click(page(tutorial).findViewById(R.id.todo_tutorial_text_field));
        confirmDate(tutorial.getFragmentManager(), 2030, Calendar.JULY, 1);
        click(page(tutorial).findViewById(R.id.todo_tutorial_text_field_2));
        confirmTime(tutorial.getFragmentManager(), 19, 30);
        // On 1 July 2030 the same 19:30 is kept and shown as 07:30 PM.
        assertEquals("07:30 PM", ((TextView) page(tutorial).findViewById(R.id.todo_tutorial_text_field_2)).getText().toString());
        // Releases the clock so that the remaining pages run on real time.
        DateTimeUtils.setCurrentMillisSystem();
        next(tutorial);
        click(page(tutorial).findViewById(R.id.todo_tutorial_text_field));
        // The category popup is answered by calling the page fragment's menu listener directly
        // with item id 4, Sports.
        pickMenuItem((android.support.v7.widget.PopupMenu.OnMenuItemClickListener) pageFragment(tutorial), 4, "Sports");
        next(tutorial);
        click(page(tutorial).findViewById(R.id.todo_tutorial_text_field));
        // The privacy dialog is answered with Tagged and then Done; the page then shows that
        // choice together with a visibility note.
        choose(ShadowDialog.getLatestDialog(), "Tagged");
        assertEquals("Tagged, Visible to all", ((TextView) page(tutorial).findViewById(R.id.todo_tutorial_text_field)).getText().toString());
        // On the last page, next() finishes the tutorial rather than moving on.
        next(tutorial);

        assertTrue(tutorial.isFinishing());
        assertEquals("Meet at the trailhead", CreatePostState.description);
        assertEquals("Twin Peaks", CreatePostState.location);
        // The draft keeps the date as day/month/year and the time in 24-hour form, unlike the
        // 12-hour text shown on the page.
        assertEquals("01/07/2030", CreatePostState.date);
        assertEquals("19:30", CreatePostState.time);
        assertEquals("Sports", CreatePostState.categoryName);
        // The Tagged choice is stored in the draft as tag.
        assertEquals("tag", CreatePostState.privacy);
    }

    @Test
    public void photosPickedFromTheGalleryOpenTheExperienceForm() throws Exception {
        // Writes a real PNG into the cache directory; the Gallery provider will list its path.
        String photo = photoFile("beach.png", Color.BLUE);
        Gallery.photos.add(photo);
        // Registers Gallery under the media store's authority, so the picker's media queries reach
        // it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // false marks the draft as an experience, which decides the screen title checked below.
        CreatePostState.isTodo = false;
        final SelectGalleryCamera picker = Robolectric.buildActivity(SelectGalleryCamera.class,
                new Intent(app, SelectGalleryCamera.class).putExtra("first_time", true)).setup().get();
        final RecyclerView grid = picker.findViewById(R.id.gallery_fragment_recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one tile is expected, matching the single row that the provider returns.
                return grid.getAdapter() != null && laidOut(grid).getChildCount() == 1;
            }
        });
        click(grid.getChildAt(0));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.select_gallery_camera_accept_button).getVisibility());
        click(picker.findViewById(R.id.select_gallery_camera_accept_button));
        // Accepting finishes the picker and records a start of the form, whose intent is then used
        // to build it.
        assertTrue(picker.isFinishing());

        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(), next.getComponent().getClassName());
        CreatePostActivity screen = Robolectric.buildActivity(CreatePostActivity.class, next).setup().get();
        assertEquals("Post experience to public", ((TextView) screen.findViewById(R.id.create_todo_experience_title)).getText().toString());
        // With one photo chosen, the form's list holds two items.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.create_experience_recycler_view)).getAdapter().getItemCount());
        // The picked path is kept in the static draft as its first selected image.
        assertEquals(photo, CreatePostState.selectedImages.get(0));
    }

    // at noon, an experience dated exactly a week ago keeps an evening time
    @Test
    public void anExperienceDatedAWeekAgoKeepsATimeLaterInTheDayThanNow() throws Exception {
        // Freezing the clock at noon makes 6:30 PM later in the day than now.
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(12, 0, 0, 0).getMillis());
        // minusWeeks(1) reads the frozen clock, so the date is exactly seven days before it, also
        // at noon.
        DateTime weekAgo = new DateTime().minusWeeks(1);
        CreatePostActivity screen = openExperienceForm();
        RecyclerView form = screen.findViewById(R.id.create_experience_recycler_view);
        // The month is passed zero-based, hence getMonthOfYear() - 1.
        pickDate(screen, form, weekAgo.getYear(), weekAgo.getMonthOfYear() - 1, weekAgo.getDayOfMonth());
        PostForm.pickTime(screen, form, 18, 30);
        // The date is not today, so the time is kept rather than moved up to now as in the
        // tutorial test.
        assertEquals("06:30 PM", ((TextView) field(form, R.id.create_post_on_time_text)).getText().toString());
    }

    @Test
    public void aPhotoSharedFromAnAppThatGivesNoFilePathLeavesThePickerAndTheFormOpen() {
        // Registers the name-only provider under the authority that the shared uri below points
        // to.
        Robolectric.setupContentProvider(SharedPhotos.class, "com.example.photos");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.photos/1"));
        List<String> targets = new ArrayList<>();
        // Resolves which of the app's activities accept an image share; the list must be exactly
        // the form and then the picker, in that order.
        for (ResolveInfo target : app.getPackageManager().queryIntentActivities(share, 0)) targets.add(target.activityInfo.name);
        assertEquals(Arrays.asList(CreatePostActivity.class.getName(), SelectGalleryCamera.class.getName()), targets);
        // Keeps the share intent with its stream extra, but aims it straight at the picker class.
        SelectGalleryCamera picker = openPicker(new Intent(share).setClass(app, SelectGalleryCamera.class)).get();
        // With no file path available, the picker stays open instead of finishing, and it still
        // shows its accept button.
        assertFalse(picker.isFinishing());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.select_gallery_camera_accept_button).getVisibility());
        // The form, opened with the same share, stays open as well.
        CreatePostActivity form = Robolectric.buildActivity(CreatePostActivity.class, new Intent(share).setClass(app, CreatePostActivity.class)).setup().get();
        assertFalse(form.isFinishing());
    }

    @Test
    public void theFlashButtonTogglesWhileNoCameraIsOpen() {
        // No camera info is registered in this test, so the toggle runs with no camera open.
        SelectGalleryCamera picker = openPhotoTab().get();
        ImageView flash = picker.findViewById(R.id.select_gallery_camera_flash_icon);
        tap(flash);
        // getCreatedFromResId tells which drawable resource the icon came from; a second tap
        // returns it to the plain flash icon.
        assertEquals(R.drawable.btn_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        tap(flash);
        assertEquals(R.drawable.btn_flash, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void theCameraIsLetGoWhenThePickerGoesToTheBackground() {
        // Registers one back-facing camera at index 0 so that there is a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<SelectGalleryCamera> picker = openPhotoTab();
        // the preview's surface never gets ready here, so the camera is opened by switching to it
        tap(picker.get().findViewById(R.id.select_gallery_camera_change_camera));
        // After the switch, a camera is open and not yet released.
        assertFalse(shadowOf(DeviceCamera.opened).isReleased());
        // Pausing the activity is what must release it.
        picker.pause();
        assertTrue(shadowOf(DeviceCamera.opened).isReleased());
    }

    @Test
    public void aPickerOpenWhenTheScreenTurnsClosesAndTheFieldOpensAWorkingOneAgain() throws Exception {
        // The tutorial is marked done, so the form itself opens.
        SessionManager.getInstance(app).setTutorialCompleted(true);
        CreatePostState.isTodo = true;
        ActivityController<CreatePostActivity> screen = Robolectric.buildActivity(CreatePostActivity.class, new Intent(app, CreatePostActivity.class)).setup();
        // For each of the date and time fields: open its picker, recreate the activity as a
        // rotation would, and check that no picker dialog survives under either tag.
        for (int field : new int[]{R.id.create_post_on_date_text, R.id.create_post_on_time_text}) {
            click(field((RecyclerView) screen.get().findViewById(R.id.create_experience_recycler_view), field));
            screen.recreate();
            // Idling and then executing pending transactions lets any fragment restore finish
            // before the lookups.
            idle();
            screen.get().getFragmentManager().executePendingTransactions();
            assertNull(screen.get().getFragmentManager().findFragmentByTag("DatePickerDialog"));
            assertNull(screen.get().getFragmentManager().findFragmentByTag("TimePickerDialog"));
        }
        RecyclerView form = screen.get().findViewById(R.id.create_experience_recycler_view);
        // Pickers opened after the recreation still set the fields, and 18:30 on a 2030 date shows
        // as 06:30 PM.
        pickDate(screen.get(), form, 2030, Calendar.JUNE, 20);
        PostForm.pickTime(screen.get(), form, 18, 30);
        assertEquals("06:30 PM", ((TextView) field(form, R.id.create_post_on_time_text)).getText().toString());
    }

    @Test
    public void filteredPhotoIsSavedAndReturnedToTheForm() throws Exception {
        // The editor works on the draft's image at current_position 0, so one image is added
        // first.
        CreatePostState.selectedImages.add(photoFile("street.png", Color.rgb(200, 120, 60)));
        Intent open = new Intent(app, PhotoFiltersActivity.class).putExtra("current_position", 0);
        final PhotoFiltersActivity editor = Robolectric.buildActivity(PhotoFiltersActivity.class, open).setup().get();
        final RecyclerView strip = editor.findViewById(R.id.photo_filter_recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return strip.getAdapter() != null && laidOut(strip).getChildCount() > 0;
            }
        });
        // The filter strip holds 21 entries, and the first is named by the normal-filter string.
        assertEquals(21, strip.getAdapter().getItemCount());
        assertEquals(editor.getString(R.string.text_filter_normal),
                ((TextView) strip.getChildAt(0).findViewById(R.id.photo_filter_type)).getText().toString());

        // Picking the third entry highlights its row with the selected-background colour; laidOut
        // refreshes the rows before the check.
        click(strip.getChildAt(2));
        idle();
        assertEquals(editor.getResources().getColor(R.color.photoFilterSelectedBackground),
                ((android.graphics.drawable.ColorDrawable) laidOut(strip).getChildAt(2).getBackground()).getColor());
        // Rotate, then crop; the crop opens as a dialog fragment under CROP_TAG.
        click(editor.findViewById(R.id.photo_filter_rotate_image));
        click(editor.findViewById(R.id.photo_filter_crop_image));
        idle();
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(DialogTags.CROP_TAG));
        // Back right after cancel: the crop closes once and the filters stay
        editor.findViewById(R.id.cancel_button).performClick();
        // Back arrives while the crop may still be closing; the crop must close once and the
        // editor must not finish.
        editor.onBackPressed();
        TestSupport.idle(300);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(DialogTags.CROP_TAG));
        assertFalse(editor.isFinishing());

        // Accepting saves the filtered photo and returns it to the caller.
        click(editor.findViewById(R.id.photo_filter_accept_button));
        waitFor(finished(editor));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // The result carries the image's position, 0 here, and the path of a new file that is not
        // empty.
        assertEquals(0, result.getIntExtra("position", -1));
        assertTrue(new File(result.getStringExtra("new_image_path")).length() > 0);
    }

    @Test
    public void experiencePhotosAreUploadedThenThePostIsCreated() throws Exception {
        // Listens for both outcomes so the test can tell which one the upload ends in.
        final List<String> broadcasts = listen("post_created", "post_create_disabled");
        publishExperienceWithAPhoto();
        // upload() builds the main screen and runs the services; the home feed's list is reached
        // through the main activity's fields.
        final RecyclerView feed = upload().homeFragment.homeFeedsFragment.recyclerView;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcasts.contains("post_created");
            }
        });
        // The post is read by the id that the draft recorded for it.
        JSONObject post = serverPost(CreatePostState.postId);
        assertEquals("Sunset at the beach", post.getString("title"));
        assertEquals("experience", post.getString("type"));
        assertEquals(1, post.getJSONArray("images").length());
        // The notification with id 10 carries the confirmation text.
        assertEquals("Your post has been created.", shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10)).getContentText().toString());
        // the main screen's home feed refreshes to show it, with its date
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.withText(feed, "Sunset at the beach") != null;
            }
        });
        // The feed row shows the month and year of the 2 May 2030 date that fillRequired sets.
        assertEquals("May'30", ((TextView) row(feed, "Sunset at the beach").findViewById(R.id.post_month_year_text)).getText().toString());
    }

    // from the own profile's + button: the upload starts there and the post shows on the profile while it stays open
    @Test
    public void anExperienceSharedFromTheProfileIsUploadedAndShowsOnIt() throws Exception {
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra(IntentExtras.PROFILE_ID, annId)).setup();
        final ViewGroup plus = profile.get().findViewById(R.id.profile_fab_plus_button);
        // Waits until the + button is actually shown before tapping it.
        waitFor(plus::isShown);
        // the menu's own button follows the two it opens
        tap(plus.getChildAt(2));
        // Lets the menu finish opening before its share item is tapped.
        TestSupport.idle(400);
        tap(profile.get().findViewById(R.id.profile_fab_share_exp));
        TestSupport.idle(400);
        // Sharing records a start of the picker; the test skips the picker itself and publishes
        // through the form directly.
        assertEquals(SelectGalleryCamera.class.getName(), shadowOf(profile.get()).getNextStartedActivity().getComponent().getClassName());
        // The profile is paused while the form is in front and resumed afterwards, as when the
        // user returns to it; runUpload then runs whatever services were started.
        profile.pause();
        publishExperienceWithAPhoto();
        profile.resume();
        runUpload();
        final RecyclerView feed = profile.get().findViewById(R.id.other_profile_recycler_view);
        waitFor(() -> {
            // Each poll scrolls to position 1 before looking, so that the row is laid out when it
            // arrives.
            feed.scrollToPosition(1);
            return TestSupport.withText(feed, "Sunset at the beach") != null;
        });
    }

    // the server refuses the post
    @Test
    public void disabledPostCreationIsBroadcastAfterTheUpload() throws Exception {
        // Tells the server to refuse posts from the logged-in user.
        StubServer.disablePosting("ann");
        final List<String> broadcasts = listen("post_created", "post_create_disabled");
        publishExperienceWithAPhoto();
        // The photos are still uploaded; only the post itself is refused.
        upload();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcasts.contains("post_create_disabled");
            }
        });
        assertFalse(broadcasts.contains("post_created"));
        // Nothing reached the feed.
        assertEquals(0, call("GET", "/feeds/home", ann, null).getJSONArray("feed_objects").length());
    }

    @Test
    public void editedPostIsSavedOverTheStoredOne() throws Exception {
        JSONObject body = new JSONObject().put("post", new JSONObject().put("title", "Chess night").put("type", "todo")
                .put("date", "10/10/2030").put("time", "19:00").put("privacy", "pub").put("interest_category_id", 4)
                .put("location", new JSONObject().put("lat", 37.7).put("lng", -122.4).put("formatted_address", "Cafe Royale")));
        JSONObject created = call("POST", "/posts", ann, body).getJSONObject("post");
        // as the feed stores it
        db.getPostDao().insertOrReplace(UserParser.parsePost(created, null, app));
        // The tutorial is marked done so that the form opens directly.
        SessionManager.getInstance(app).setTutorialCompleted(true);

        CreatePostState.isTodo = true;
        // post_id opens the form on that stored post for editing.
        CreatePostActivity screen = Robolectric.buildActivity(CreatePostActivity.class,
                new Intent(app, CreatePostActivity.class).putExtra("post_id", created.getLong("id"))).setup().get();
        RecyclerView form = screen.findViewById(R.id.create_experience_recycler_view);
        idle();
        // While editing, the add-more button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.create_experience_todo_add_more_ripple_button).getVisibility());
        EditText title = (EditText) field(form, R.id.create_post_title_text);
        assertEquals("Chess night", title.getText().toString());
        assertEquals("Cafe Royale", ((EditText) field(form, R.id.create_post_at_text)).getText().toString());
        // The stored 10/10/2030 and 19:00 show as 10 October 2030 and 07:00 PM.
        assertEquals("10 October 2030", ((EditText) field(form, R.id.create_post_on_date_text)).getText().toString());
        assertEquals("07:00 PM", ((EditText) field(form, R.id.create_post_on_time_text)).getText().toString());
        title.setText("Chess and pizza night");

        click(screen.findViewById(R.id.create_todo_accept_button));
        waitFor(finished(screen));
        JSONObject post = serverPost(created.getLong("id"));
        assertEquals("Chess and pizza night", post.getString("title"));
        // Only the title changed; the date, time, address and coordinates come back as they were
        // created.
        assertEquals("10#Oct'30#Thu", post.getString("activity_on_date"));
        assertEquals("07:00 PM", post.getString("activity_on_time"));
        assertEquals("Cafe Royale", post.getString("formatted_address"));
        assertEquals(37.7, post.getJSONObject("location").getDouble("lat"), 1e-9);
        // The feed still holds one post, so the edit replaced the post rather than adding another.
        assertEquals(1, call("GET", "/feeds/home", ann, null).getJSONArray("feed_objects").length());
    }

    // the screens, as the user works them

    private CreatePostActivity openTodoForm() {
        // the tutorial was done before; MainActivity's create-todo button sets the draft's type
        SessionManager.getInstance(app).setTutorialCompleted(true);
        CreatePostState.isTodo = true;
        // setup() takes the activity through create, start and resume before returning.
        CreatePostActivity screen = Robolectric.buildActivity(CreatePostActivity.class, new Intent(app, CreatePostActivity.class)).setup().get();
        // Runs work queued during start-up so the form is filled in before the caller uses it.
        idle();
        return screen;
    }

    private ActivityController<SelectGalleryCamera> openPicker(Intent open) {
        // Grants camera and storage permissions before the picker starts; every picker built here
        // gets them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(SelectGalleryCamera.class, open).setup();
    }

    /** The picker as the + button opens it, on the photo tab, whose camera buttons show after a moment. */
    private ActivityController<SelectGalleryCamera> openPhotoTab() {
        ActivityController<SelectGalleryCamera> picker = openPicker(new Intent(app, SelectGalleryCamera.class).putExtra("first_time", true));
        TabLayout tabs = picker.get().findViewById(R.id.select_gallery_camera_tablayout);
        // Taps the second tab; idle(400) then lets the delayed camera buttons appear before the
        // caller looks for them.
        tap(tabs.getTabAt(1).view);
        TestSupport.idle(400);
        return picker;
    }

    /**
     * Fills the title, the location, the date of 2 May 2030 and category 3, the fields the
     * publishing tests need.
     */
    private void fillRequired(CreatePostActivity screen, RecyclerView form) throws Exception {
        ((EditText) field(form, R.id.create_post_title_text)).setText("Sunset at the beach");
        pickLocation(screen, form, "Ocean Beach, San Francisco", 37.76, -122.51);
        pickDate(screen, form, 2030, Calendar.MAY, 2);
        pickCategory(form, 3, "Music");
    }

    private void pickPrivacy(Activity screen, String choice) {
        // Opens the privacy dialog from the screen's button, then picks the choice with choose().
        click(screen.findViewById(R.id.create_experience_todo_privacy_change_button));
        choose(ShadowDialog.getLatestDialog(), choice);
    }

    private static void choose(Dialog dialog, String choice) {
        // Taps the view showing the choice and then Done, both inside the dialog's window;
        // withText fails the test if either is missing.
        click(withText(dialog.getWindow().getDecorView(), choice));
        click(withText(dialog.getWindow().getDecorView(), "Done"));
        idle();
    }

    private static void next(TodoTutorialActivity tutorial) {
        // Presses the tutorial's next button, then runs queued work so the pager has moved.
        click(tutorial.findViewById(R.id.todo_tutorial_next_button));
        idle();
    }

    private static View page(TodoTutorialActivity tutorial) {
        return pageFragment(tutorial).getView();
    }

    private static android.support.v4.app.Fragment pageFragment(TodoTutorialActivity tutorial) {
        android.support.v4.view.ViewPager pager = tutorial.findViewById(R.id.todo_tutorial_viewpager);
        // Returns the fragment for the pager's current position, as the adapter's getItem gives
        // it.
        return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** The experience form with one photo, as the picker opens it. */
    private CreatePostActivity openExperienceForm() throws Exception {
        SessionManager.getInstance(app).setTutorialCompleted(true);
        CreatePostState.isTodo = false;
        // Adds a red 64×48 PNG as the only selected image before the form starts, as the picker
        // would have done.
        CreatePostState.selectedImages.add(photoFile("sunset.png", Color.RED));
        CreatePostActivity screen = Robolectric.buildActivity(CreatePostActivity.class,
                new Intent(app, CreatePostActivity.class).putExtra("first_time", true)).setup().get();
        idle();
        return screen;
    }

    /** Shares an experience with one photo (as if picked from the gallery) and publishes it: the upload is handed to the service. */
    private void publishExperienceWithAPhoto() throws Exception {
        CreatePostActivity screen = openExperienceForm();
        RecyclerView form = screen.findViewById(R.id.create_experience_recycler_view);
        fillRequired(screen, form);
        click(screen.findViewById(R.id.create_todo_accept_button));
        // Publishing an experience does not wait for the server: the form finishes and only flags
        // the upload in the draft.
        assertTrue(screen.isFinishing());
        assertTrue(CreatePostState.uploadRequested);
    }

    /** Back on the main screen, whose onResume hands the requested upload to ImageUploadService; then the transfer service runs the transfers. */
    private MainActivity upload() throws Exception {
        // setup() runs onResume, which hands the requested upload to ImageUploadService.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUpload();
        return main;
    }

    /** Runs the services the app started: ImageUploadService with the draft, then the transfers it hands over. */
    private void runUpload() throws Exception {
        ServiceController<TransferService> transfers = null;
        // Drains every service start that the app recorded, in order, including any made while
        // earlier ones run.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            // An intent without a component is treated as an empty name and matches neither
            // service.
            String service = started.getComponent() == null ? "" : started.getComponent().getClassName();
            if (service.equals(ImageUploadService.class.getName())) {
                // The upload service receives a single start command with start id 1.
                Robolectric.buildService(ImageUploadService.class, started).create().startCommand(0, 1);
            } else if (service.equals(TransferService.class.getName())) {
                // The transfer service is created once and reused for each transfer intent, as one
                // running instance would receive them.
                if (transfers == null) {
                    transfers = Robolectric.buildService(TransferService.class, started).create();
                }
                transfers.get().onStartCommand(started, 0, 1);
            }
        }
        // Fails if no transfer service was ever started, meaning the upload handed nothing over.
        assertNotNull(transfers);
    }

    private List<String> listen(String... actions) {
        // The list fills as broadcasts arrive, in order of receipt; the caller polls it while
        // waiting.
        final List<String> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Registered on the application, so it hears the given actions whichever screen sends
        // them.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);
        return received;
    }

    private String photoFile(String name, int color) throws Exception {
        // A 64×48 bitmap filled with one colour and written as PNG at quality 100 to the cache
        // directory; its absolute path is what the app receives as a picked photo.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    // views

    private static View withText(View root, String text) {
        // TestSupport.withText returns null when nothing matches; this wrapper fails the test
        // instead, naming the missing text.
        View found = TestSupport.withText(root, text);
        if (found == null) {
            throw new AssertionError("nothing shows " + text);
        }
        return found;
    }

    /** The list row that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only rows laid out as children are searched, so a row scrolled off the screen is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    // the server

    private long waitForPostId() throws Exception {
        // A one-element array lets the callable pass the id back out.
        final long[] id = new long[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll re-reads the logged-in user's home feed; once it has entries, the
                // first one's id is kept.
                JSONArray feed = CreatePostTest.call("GET", "/feeds/home", ann, null).getJSONArray("feed_objects");
                if (feed.length() > 0) {
                    id[0] = feed.getJSONObject(0).getLong("id");
                }
                return feed.length() > 0;
            }
        });
        return id[0];
    }

    private JSONObject serverPost(long id) throws Exception {
        // Fetches the post by id as the logged-in user and unwraps its post object.
        return call("GET", "/posts/" + id, ann, null).getJSONObject("post");
    }

    private static Callable<Boolean> finished(final Activity screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled by waitFor until the activity has begun finishing.
                return screen.isFinishing();
            }
        };
    }

    private static JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        // The server's address comes from the dogether.server system property; send makes the
        // request, and answer turns the reply into the JSONObject that is returned.
        return answer(send(System.getProperty("dogether.server"), method, path, token, body));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Every wait in this class goes through TestSupport.waitFor with 100 as its first
        // argument.
        TestSupport.waitFor(100, condition);
    }
}
