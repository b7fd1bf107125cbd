/*
 * Opens the editor from ann's own profile and sets each field through its own input path: typing
 * into the bio, a picker result for the location, a Facebook work list, and the interests dialog.
 * The profile activity is paused while the editor is in front and resumed afterwards. The last
 * check then waits for the profile card to show what the save stored. Stored values are read back
 * through the inherited user helper, so the assertions compare what the server kept with what was
 * entered. SessionState and the Facebook token are static and shared between tests, so both are
 * reset.
 */
package com.velberia.dogether.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.headerGridView.HeaderGridView;
import com.velberia.dogether.dogetherHome.activities.EditProfileActivity;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.session.SessionState;
import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.signUp.dialogFragments.ChooseInterestsDialog;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.IntentExtras;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

/** Edit the profile (bio, location, work from Facebook) and choose its interests. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends ProfileTestBase {

    /**
     * Runs after each test so the Facebook token, the canned Graph response and the linked flag
     * set here do not carry into the next test, since all three are static.
     */
    @After
    public void signOutOfFacebook() {
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.setMeForTest(null);
        SessionState.facebookLinked = false;
    }

    /**
     * Covers one full edit-and-save round trip; each section works on the editor left by the one
     * before, so the order of the sections matters.
     */
    @Test
    public void editedBioLocationWorkAndInterestsAreSavedAndShownOnTheProfile() throws Exception {
        // The selected interests live in static SessionState; clearing them leaves Food as the
        // only chosen category, so the stored array has exactly one entry.
        SessionState.selectedInterestIds.clear();
        SessionState.selectedInterestCategories.clear();
        // the editor opens from ann's own profile
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra(IntentExtras.PROFILE_ID, annId)).setup();
        final ProfileActivity own = profile.get();
        // The edit button is looked for only once it exists, because the profile card may be bound
        // after setup returns.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return own.findViewById(R.id.profile_card_edit_profile_button) != null;
            }
        });
        tap(own.findViewById(R.id.profile_card_edit_profile_button));
        // Pausing puts the profile in the background while the editor runs; the later resume is
        // what the final card check waits on.
        profile.pause();
        // The editor is built from the intent the profile started, so it gets the extras the
        // profile put on it.
        final EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(own).getNextStartedActivity()).setup().get();
        // the bio stops at 200 characters
        String tail = new String(new char[240]).replace('\0', 'x');
        EditText bio = edit.findViewById(R.id.edit_profile_card_bio_textfield);
        bio.setText("Climber\n\n\nand cook " + tail);
        assertEquals(200, bio.getText().length());

        // location: the picker's answer
        tap(edit.findViewById(R.id.edit_profile_card_location_textfield));
        // The location tap must start an activity for result with the asserted request code; the
        // test answers it itself instead of running a picker.
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(10002, picker.requestCode);
        // The result carries the place name and its coordinates; only the name is checked on
        // screen.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("results", "Pune, India").putExtra("lat", 18.52).putExtra("lng", 73.85));
        assertEquals("Pune, India", text(edit, R.id.edit_profile_card_location_textfield));
        idle();

        // work: read from Facebook, then picked from the list
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-ann", Collections.singleton("user_work_history"),
                Collections.<String>emptySet(), new Date(System.currentTimeMillis() + 3600000)));
        GraphRequest.setMeForTest(new JSONObject().put("work", new JSONArray().put(new JSONObject()
                .put("employer", new JSONObject().put("name", "Acme")).put("position", new JSONObject().put("name", "Engineer")))));
        tap(edit.findViewById(R.id.edit_profile_card_work_textfield));
        DialogFragment works = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("work_list_dialog");
        // The list row shows the employer name, and the field takes "Acme", while the saved value
        // later combines position and employer as "Engineer, Acme".
        withText(works.getView(), "Acme").performClick();
        idle();
        assertEquals("Acme", text(edit, R.id.edit_profile_card_work_textfield));

        // interests: Food picked in the interests dialog
        tap(edit.findViewById(R.id.edit_profile_card_interests_textfield));
        // Looked up by its tag because the editor shows the dialog itself.
        final ChooseInterestsDialog choose = (ChooseInterestsDialog) edit.getSupportFragmentManager().findFragmentByTag(DialogTags.CHOOSE_INTERESTS);
        // Waits until the grid has an adapter holding more than two items before searching it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                HeaderGridView grid = choose.getView().findViewById(R.id.choose_interests_recycler_view);
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 2;
            }
        });
        HeaderGridView grid = choose.getView().findViewById(R.id.choose_interests_recycler_view);
        int position = 0;
        // Walks the positions until it reaches an InterestCategory named Food; the instanceof
        // check skips items of other types in the adapter.
        while (!(grid.getAdapter().getItem(position) instanceof InterestCategory)
                || !"Food".equals(((InterestCategory) grid.getAdapter().getItem(position)).getName())) {
            position++;
        }
        // getView builds the row directly so its label can be checked and the row passed to
        // onItemClick, in place of a tap on the grid.
        View food = grid.getAdapter().getView(position, null, grid);
        assertEquals("Food", ((TextView) food.findViewById(R.id.interests_category_item_name)).getText().toString());
        choose.onItemClick(grid, food, position, grid.getAdapter().getItemId(position));
        choose.getView().findViewById(R.id.choose_interests_continue_button).performClick();
        // Advances the main looper's clock by two seconds so that delayed work posted by the
        // continue button runs before the field is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Food", text(edit, R.id.edit_profile_card_interests_textfield));

        edit.findViewById(R.id.save_edit_profile_button).performClick();
        // The wait ends only when the save has made the editor finish.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("Your profile is updated.", ShadowToast.getTextOfLatestToast());
        JSONObject stored = user(annId, ann);
        // Worked numbers: the field kept 200 characters, a 19-character prefix and 181 x's. The
        // stored bio has the three newlines collapsed to one, so it is 17 prefix characters plus
        // the same 181 x's, 198 in all.
        assertEquals("Climber\nand cook " + tail.substring(0, 181), stored.getString("bio"));
        assertEquals("Pune, India", stored.getString("location"));
        assertEquals("Engineer, Acme", stored.getString("work"));
        JSONArray interests = stored.getJSONArray("interest_categories");
        assertEquals(1, interests.length());
        assertEquals("Food", interests.getJSONObject(0).getString("name"));

        // back on the profile, its card shows what was saved
        profile.resume();
        // Polls because the refreshed card arrives after resume, not during it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ("Climber\nand cook " + tail.substring(0, 181)).equals(text(own, R.id.profile_card_bio_textfield));
            }
        });
        assertEquals("Food", text(own, R.id.profile_card_interests_textfield));
    }

    /**
     * Reads the text of a TextView, EditText included, by id; a missing id fails with a null
     * pointer.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
