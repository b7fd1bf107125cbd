package com.velberia.dogether.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velberia.dogether.CalendarPrompt;
import com.velberia.dogether.R;
import com.velberia.dogether.createPost.PostForm;
import com.velberia.dogether.createPost.activities.CreatePostActivity;
import com.velberia.dogether.customLibraries.cropView.CropView;
import com.velberia.dogether.customLibraries.headerGridView.HeaderGridView;
import com.velberia.dogether.customLibraries.imageUpload.ProfileAndCoverPictureUploadService;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.dialogFragments.BlockedUserListDialog;
import com.velberia.dogether.dogetherHome.fragments.InterestFragment;
import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.server.StubServer;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

/** A profile and its posts, follow from the profile card, block and unblock, the interests sheet, the camera, the calendar prompt after a todo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends ProfileTestBase {

    /**
     * Covers a public account, which is followed directly, and a private one, which gets a
     * request.
     */
    @Test
    public void profileShowsTheUserAndPostsAndFollowsOrRequests() throws Exception {
        String bob = StubServer.addUser("bob", "Bob Brown");
        // dated as the create form sends it
        call("POST", "/posts", bob, new JSONObject().put("title", "Hike the ridge").put("type", "todo").put("post_privacy", "pub")
                .put("date", "10/10/2030").put("time", "18:30"));
        final long bobId = StubServer.userId("bob");

        // open returns only once bob's feed is visible with rows, so the counts below are not read
        // from an empty list.
        ProfileActivity profile = open(bobId);
        final RecyclerView feed = profile.findViewById(R.id.other_profile_recycler_view);
        assertEquals("Bob Brown", ((TextView) profile.findViewById(R.id.profile_title)).getText().toString());
        // the card, the post and the load-more row
        assertEquals(3, feed.getAdapter().getItemCount());
        assertEquals("@bob", ((TextView) profile.findViewById(R.id.profile_card_username_textfield)).getText().toString());
        // The create button is hidden on another user's profile; the own-profile test checks the
        // reverse.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_fab_plus_button).getVisibility());

        profile.findViewById(R.id.profile_card_follow_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "following".equals(user(bobId, ann).getString("follow_status"));
            }
        });
        // the post with its date, month and weekday
        feed.scrollToPosition(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(feed, "Oct'30") != null && withText(feed, "Thu") != null;
            }
        });

        // a private account gets a request instead
        String cat = StubServer.addUser("cat", "Cat Cole");
        // With anyone_can_follow off, the same follow button sends a request.
        call("PUT", "/users/me/settings", cat, new JSONObject().put("anyone_can_follow", false));
        final long catId = StubServer.userId("cat");
        ProfileActivity catProfile = open(catId);
        catProfile.findViewById(R.id.profile_card_follow_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "requested".equals(user(catId, ann).getString("follow_status"));
            }
        });
        // A pending request adds no follower.
        assertEquals(0, call("GET", "/users/" + catId + "/followers", ann, null).getJSONArray("users").length());
    }

    /**
     * Covers sharing and blocking from the options menu, a repeated block, and unblocking from the
     * blocked list.
     */
    @Test
    public void optionsShareTheProfileAndBlockItThenTheBlockedListUnblocks() throws Exception {
        StubServer.addUser("bob", "Bob Brown");
        final long bobId = StubServer.userId("bob");
        final ProfileActivity profile = open(bobId);

        option(profile, "Share profile URL");
        Intent share = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the shared text is checked, so the host part of the link is not pinned.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/users/bob"));

        option(profile, "Block");
        clickDialogButton("BLOCK");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both conditions must hold: the server lists one blocked user, and the profile
                // has switched to the layout it shows after the block.
                return blocked().length() == 1 && profile.findViewById(R.id.other_user_no_internet_connection_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(bobId, blocked().getJSONObject(0).getLong("id"));

        // blocking again is refused with 422, which only reloads the profile
        call("POST", "/users/" + bobId + "/block", ann, null, 422);
        // blockUser is called directly against the 422 answer; the sleep and idle let its response
        // come back before the toast count is read, and no toast means the refusal was not
        // reported.
        profile.blockUser();
        Thread.sleep(300);
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        // The blocked list dialog is built and shown directly under its tag; the unblock is done
        // from its first row.
        BlockedUserListDialog list = new BlockedUserListDialog();
        list.setListInfo("Blocked users", null, -1L);
        list.show(profile.getSupportFragmentManager(), DialogTags.BLOCKED_USERS_DIALOG);
        final RecyclerView rows = waitForList(list);
        assertEquals("Bob Brown", ((TextView) rows.getChildAt(0).findViewById(R.id.likes_reposts_recycler_item_full_name)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.likes_reposts_recycler_item_unblock_button).performClick();
        // The unblock needs a second confirmation, clicked by the button's text.
        clickDialogButton("unblock");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return blocked().length() == 0;
            }
        });
    }

    /**
     * Ann's interests are set through the API before the profile opens, so the card shows stored
     * data.
     */
    @Test
    public void ownProfileShowsTheFabAndTheInterestsSheet() throws Exception {
        call("PUT", "/users/" + annId + "/interests", ann, new JSONObject().put("interest_category_ids", new JSONArray().put(2).put(3)));
        ProfileActivity profile = open(annId);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_fab_plus_button).getVisibility());
        TextView interests = profile.findViewById(R.id.profile_card_interests_textfield);
        // The card joins the two category names with a comma and a space.
        assertEquals("Food, Music", interests.getText().toString());

        interests.performClick();
        idle();
        InterestFragment sheet = null;
        // The sheet is found by type among the fragment manager's fragments; if several matched,
        // the last one would be used.
        for (android.support.v4.app.Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (f instanceof InterestFragment) {
                sheet = (InterestFragment) f;
            }
        }
        assertNotNull(sheet);
        HeaderGridView grid = sheet.getView().findViewById(R.id.interests_recycler_view);
        // The HeaderGridView's adapter wraps the cells and adds a header. The wrapped adapter
        // counts only the two categories, while position 0 of the outer adapter is the header
        // holding the title checked below.
        ListAdapter cells = ((HeaderGridView.HeaderItemAdapter) grid.getAdapter()).getWrappedAdapter();
        assertEquals(2, cells.getCount());
        assertEquals("Food", ((InterestCategory) cells.getItem(0)).getName());
        assertNotNull(withText(grid.getAdapter().getView(0, null, grid), "Ann Archer's interests"));
    }

    /**
     * Covers picking the Camera tile, answering the capture with a photo, cropping it, and
     * starting the upload service.
     */
    @Test
    public void ownProfilePicturesCameraPhotoIsCroppedAndUploaded() throws Exception {
        // the phone: its storage, a camera app, and the permissions the app asks for granted
        ShadowEnvironment.setExternalStorageDirectory(new File(AppUtils.IMAGE_DIRECTORY).getParentFile().toPath());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity that handles ACTION_IMAGE_CAPTURE, so the capture intent resolves
        // in the shadow package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ProfileActivity profile = open(annId);
        tap(profile.findViewById(R.id.profile_card_profile_picture));
        final DialogFragment picture = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(DialogTags.PROFILE_PICTURE_DIALOG);
        tap(picture.getView().findViewById(R.id.profile_picture_edit_button));
        GridView tiles = find(picture.getView(), GridView.class);
        View cameraTile = withText(tiles, "Camera");
        assertTrue(cameraTile.isShown());
        // performItemClick passes the tile's position, so the grid's item click listener fires as
        // it would for a real tap.
        tiles.performItemClick(cameraTile, tiles.getPositionForView(cameraTile), 0);

        // The photo is requested for result with EXTRA_OUTPUT set; that URI must be a content URI
        // from the app's own provider.
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.velberia.dogether.provider", output.getAuthority());

        // the camera app writes its photo there and returns; the photo shows in the crop
        try (OutputStream out = profile.getContentResolver().openOutputStream(output)) {
            // Writes a 40 by 40 bitmap as JPEG at quality 90 into the output URI, as a camera app
            // would.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the app has to read the photo from the URI it
        // passed.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        // The crop view returns a cropped bitmap only after the photo has been loaded into it.
        waitFor(() -> ((CropView) picture.getView().findViewById(R.id.profile_picture_crop_view)).getCroppedBitmap() != null);
        assertTrue(picture.getView().findViewById(R.id.profile_picture_crop_layout).isShown());
        // its tick saves the cropped picture and hands it to the upload
        tap(picture.getView().findViewById(R.id.profile_picture_edit_button));
        // A one-element array lets the lambda keep the started service intent.
        final Intent[] upload = new Intent[1];
        waitFor(() -> (upload[0] = shadowOf(profile).getNextStartedService()) != null);
        assertEquals(ProfileAndCoverPictureUploadService.class.getName(), upload[0].getComponent().getClassName());
        // The image_path extra must name a file that exists, which is the cropped picture saved
        // before the upload starts.
        assertTrue(new File(upload[0].getStringExtra("image_path")).isFile());
    }

    // the calendar prompt from the profile's create button; with no Google account chosen, the prompt asks for one
    @Test
    public void aTodoCreatedFromTheProfileShowsOnItAndItsCalendarPromptAsksForAnAccount() throws Exception {
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setTutorialCompleted(true);
        ActivityController<ProfileActivity> profile = screen(annId);
        profile.get().findViewById(R.id.profile_fab_create_todos).performClick();
        idle(400);
        Intent create = shadowOf(profile.get()).getNextStartedActivityForResult().intent;
        // The profile is paused while the form runs and resumed once the form finishes.
        profile.pause();
        CreatePostActivity form = Robolectric.buildActivity(CreatePostActivity.class, create).setup().get();
        PostForm.publishTodo(form, "Hike the ridge", 2030, Calendar.OCTOBER, 10, 18, 30);
        waitFor(form::isFinishing);
        profile.resume();

        final RecyclerView feed = profile.get().findViewById(R.id.other_profile_recycler_view);
        // The scroll is repeated on each poll because the feed may rebuild after resume and lose
        // its position.
        waitFor(() -> {
            feed.scrollToPosition(1);
            return withText(feed, "Hike the ridge") != null && withText(feed, "Oct'30") != null;
        });
        // The prompt is taken from the fragment manager, and add is called with null as its third
        // argument; the status text must then ask for an account, and no event may reach the stub
        // server.
        Fragment sheet = CalendarPrompt.shown(profile.get().getSupportFragmentManager());
        CalendarPrompt.add(profile.get(), sheet, null);
        assertEquals("Please select an account before creating an event.",
                ((TextView) sheet.getView().findViewById(R.id.create_calendar_event_status_text)).getText().toString());
        assertEquals(0, StubServer.calendarEvents().length());
    }

    /**
     * Opening cat's profile and backing out of it must not make bob's feed load cat's next page.
     */
    @Test
    public void aProfileScrolledToItsEndAfterAnotherWasOpenedLoadsItsOwnNextPage() throws Exception {
        String bob = StubServer.addUser("bob", "Bob Brown");
        String cat = StubServer.addUser("cat", "Cat Cole");
        // one more post each than a page holds
        for (int i = 1; i <= 21; i++) {
            call("POST", "/posts", bob, new JSONObject().put("title", "Bob's walk " + i).put("type", "todo").put("post_privacy", "pub"));
            call("POST", "/posts", cat, new JSONObject().put("title", "Cat's swim " + i).put("type", "todo").put("post_privacy", "pub"));
        }
        ProfileActivity bobProfile = open(StubServer.userId("bob"));
        // Cat's profile is opened on top of bob's and then closed with back.
        open(StubServer.userId("cat")).onBackPressed();

        final RecyclerView feed = bobProfile.findViewById(R.id.other_profile_recycler_view);
        // A large scroll takes bob's feed to its end so that it asks for the next page.
        feed.scrollBy(0, 100000);
        // The wait ends when either user's first post shows. The assertion then requires it to be
        // bob's, so a page meant for cat's profile appearing in bob's feed fails the test.
        waitFor(() -> {
            feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
            return withText(feed, "Bob's walk 1") != null || withText(feed, "Cat's swim 1") != null;
        });
        assertNotNull(withText(feed, "Bob's walk 1"));
    }

    // ---- helpers ----

    private ProfileActivity open(long userId) throws Exception {
        // Returns the built activity once screen's wait is over.
        return screen(userId).get();
    }

    /**
     * Builds, starts and resumes ProfileActivity for userId and returns the controller, so tests
     * can pause and resume it. It returns only once the feed is visible with at least one child.
     */
    private ActivityController<ProfileActivity> screen(long userId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        intent.putExtra(IntentExtras.PROFILE_ID, userId);
        final ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView feed = screen.get().findViewById(R.id.other_profile_recycler_view);
                return feed.getVisibility() == View.VISIBLE && feed.getChildCount() > 0;
            }
        });
        return screen;
    }

    /**
     * Opens the options dialog from the ripple button and clicks the row showing the given text;
     * the idle after each click lets the dialog appear and the choice take effect.
     */
    private void option(ProfileActivity profile, String option) {
        profile.findViewById(R.id.profile_options_button_ripple).performClick();
        idle();
        DialogFragment options = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("others_profile_post_dialog");
        withText(options.getView(), option).performClick();
        idle();
    }

    /**
     * The users ann has blocked, as the server lists them.
     */
    private JSONArray blocked() throws Exception {
        return call("GET", "/users/me/blocked", ann, null).getJSONArray("users");
    }

    /**
     * Waits until the dialog's list is visible with at least one row, then looks the list up again
     * from the dialog's view.
     */
    private static RecyclerView waitForList(final DialogFragment dialog) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = dialog.getView().findViewById(R.id.likes_reposts_recycler);
                return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
            }
        });
        return dialog.getView().findViewById(R.id.likes_reposts_recycler);
    }
}
