/*
 * Drives the profile-picture upload end to end under Robolectric. A PNG is written to the cache
 * and the upload service is started with its path, and every service start it causes is drained,
 * with only the transfer service actually run. The test waits until the service's static refresh
 * listener fires, then checks three things: the picture URL and size on the stub server, the user
 * row in the local database, and the notification with its tap target. The static listener is set
 * before the upload and reset to null at the end of the test.
 */
package com.velberia.dogether.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.velberia.dogether.customLibraries.imageUpload.ProfileAndCoverPictureUploadService;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.dialogFragments.BlockedUserListDialog;
import com.velberia.dogether.dogetherHome.listeners.InterestSelectionListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.utils.IntentExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** The new profile picture uploaded in the background, the profile updated and the user told. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureUploadTest extends ProfileTestBase {

    @Test
    public void pictureIsUploadedAndBecomesTheProfilePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty dialog serves only as a target for the app's dependency injection, which fills
        // in the DaoSession it exposes as dataManager.
        BlockedUserListDialog injected = new BlockedUserListDialog();
        ((DogetherApplication) app).getAppComponent().inject(injected);
        final DaoSession daoSession = injected.dataManager;
        // The user is stored locally as the server returns it, so the local database already holds
        // the row before the upload starts.
        daoSession.getUserDao().insertOrReplace(UserParser.parseUser(user(annId, ann)));
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals yet must still flip the flag.
        final boolean[] told = new boolean[1];
        ProfileAndCoverPictureUploadService.profileRefreshListener = new InterestSelectionListener() {
            @Override
            public void onProfileUpdated() {
                told[0] = true;
            }
        };

        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File picture = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file's absolute path travels under the image_path extra; startCommand(0, 1) delivers
        // it with flags 0 and start id 1.
        Robolectric.buildService(ProfileAndCoverPictureUploadService.class,
                new Intent(app, ProfileAndCoverPictureUploadService.class).putExtra("image_path", picture.getAbsolutePath()))
                .create().startCommand(0, 1);
        // Android would start the transfer service the upload asks for: run it
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            // Every started service is taken off the queue, but only the transfer service is built
            // and handed the same intent; any others are dropped.
            if (TransferService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(TransferService.class, started).create().get().onStartCommand(started, 0, 1);
            }
        }

        // Blocks until the refresh listener has set the flag, which marks the end of the upload.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return told[0];
            }
        });
        // The URL is read back from the server rather than from the app, so it shows what the
        // upload actually stored.
        String url = user(annId, ann).getJSONObject("profile_picture").getString("url");
        assertTrue(url, url.contains("/profile_pictures/"));
        HttpURLConnection stored = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, stored.getResponseCode());
        // The stored object's content length must equal the written file's length, in bytes.
        assertEquals(picture.length(), stored.getContentLength());
        // The session is cleared before the load, so the comparison is not made against the object
        // inserted at the start.
        daoSession.clear();
        assertEquals(url, daoSession.getUserDao().load(annId).getProfilePicture());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished notification is looked up by its id, 11.
        Notification done = shadowOf(notifications).getNotification(11);
        assertEquals("Your profile picture is updated.", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent unwraps the PendingIntent, so the tap target can be checked: the profile
        // screen, opened for this user's id.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(annId, open.getLongExtra(IntentExtras.PROFILE_ID, 0));
        ProfileAndCoverPictureUploadService.profileRefreshListener = null;
    }
}
