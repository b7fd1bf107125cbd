/*
 * Runs a started service that uploads one profile picture through ImageUploader and then saves it
 * to the user's profile. Each non-null start intent posts notification 11, starts the upload for
 * the image_path extra and acts as that transfer's listener. When the transfer reaches COMPLETED,
 * a PUT request sends SessionState.profilePictureUrl to the profile endpoint. Its response updates
 * the local User record, turns the notification into a success that opens ProfileActivity, and
 * calls profileRefreshListener. Upload errors and request errors other than 401 end in the same
 * failure notification.
 */
package com.velberia.dogether.customLibraries.imageUpload;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.session.SessionState;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.listeners.InterestSelectionListener;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.IntentExtras;

import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAndCoverPictureUploadService extends Service implements TransferListener {
    private NotificationManager notificationManager;
    /**
     * Tap target for the notification. It is set only after a successful update, so the failure
     * notification uses whatever value it holds at that moment.
     */
    private PendingIntent contentIntent;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * An instance flag, unlike the static one in ImageUploadService. It is true from start until
     * success or failure.
     */
    public boolean isUploading = false;
    /**
     * A static hook set from elsewhere and called after the profile update succeeds; when it is
     * null, no one is told.
     */
    public static InterestSelectionListener profileRefreshListener;

    /**
     * Not injected. onStartCommand creates it once and reuses it on later starts.
     */
    RequestQueue requestQueue;
    @Inject
    DaoSession database;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, which starts nothing.
        if(intent !=null){
            ((DogetherApplication) getApplication()).getAppComponent().inject(this);

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            notificationBuilder = new NotificationCompat.Builder(this);

            Bundle extras = intent.getExtras();
            String imgPath = extras.getString("image_path");

            notificationManager
                    = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationBuilder.setContentTitle("Uploading profile picture");
            notificationBuilder.setSmallIcon(R.drawable.icon_processing);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setColor(getApplicationContext().getResources().getColor(R.color.upload_status_background));
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.status_bar_do_icon));
            notificationBuilder.setContentText("Processing..");
            // Notification id 11 keeps profile uploads apart from post uploads, which use 10.
            notificationManager.notify(11, notificationBuilder.build());

            isUploading = true;

            ImageUploader.uploadProfilePicture(this, imgPath, this);
            Toast.makeText(this, "Uploading", Toast.LENGTH_SHORT).show();
        }

        return START_STICKY;
    }

    @Override
    public void onStateChanged(int id, TransferState newState) {
        if(newState.equals(TransferState.COMPLETED)){
            try {
                // Only COMPLETED leads to the server update; a JSON error while building the body
                // is just logged.
                sendProfilePictureUpdate();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        notificationBuilder.setSmallIcon(R.drawable.icon_uploading);
        // Byte counts are ignored. The bar is indeterminate (max 100, value 0, indeterminate
        // true), and it is reposted on every progress event.
        notificationBuilder.setProgress(100, 0, true);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSubText("Uploading");
        notificationManager.notify(11, notificationBuilder.build());
    }

    @Override
    public void onError(int id, Exception ex) {
        this.notificationBuilder.setSmallIcon(R.drawable.icon_error);
        this.notificationBuilder.setContentText("Image upload failed. Tap to retry");
        this.notificationBuilder.setOngoing(false);
        // Clearing the subtext removes the Uploading label set during progress.
        this.notificationBuilder.setSubText("");
        this.notificationBuilder.setProgress(0, 0, false);
        this.notificationBuilder.setContentIntent(contentIntent);
        this.notificationManager.notify(11, this.notificationBuilder.build());
        isUploading = false;
    }

    // Sends the uploaded picture's URL to the server and stores the returned URL for the current user
    private void sendProfilePictureUpdate() throws JSONException {
        JSONObject jsonBody = new JSONObject();
        // The body carries only the URL currently held in SessionState.profilePictureUrl.
        jsonBody.put("profile_picture_url", SessionState.profilePictureUrl);

        // Method 2 is PUT in Volley's numbering, sent to the profile URL for the logged-in user
        // id.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(2, AppUtils.getProfileUrl(AppUtils.getUserId(this)), jsonBody,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        User user = database.getUserDao().load(Long.valueOf(AppUtils.getUserId(ProfileAndCoverPictureUploadService.this)));
                        try {
                            // Picks url_360 when it is present and falls back to url when url_360
                            // is null. It stores null when profile_picture itself is null. A
                            // missing key throws, so the update is skipped after logging.
                            user.setProfilePictureUrl(response.isNull("profile_picture")?null:
                                    response.getJSONObject("profile_picture").isNull("url_360")?
                                            response.getJSONObject("profile_picture").getString("url"):
                                            response.getJSONObject("profile_picture").getString("url_360"));
                            user.update();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The success notification opens the user's own profile in a new task and
                        // is dismissed when tapped.
                        Intent retry = new Intent(ProfileAndCoverPictureUploadService.this, ProfileActivity.class);
                        retry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        retry.putExtra(IntentExtras.PROFILE_ID, AppUtils.getUserId(ProfileAndCoverPictureUploadService.this));
                        contentIntent = PendingIntent.getActivity(ProfileAndCoverPictureUploadService.this, 0, retry, 0);

                        notificationBuilder.setProgress(0, 0, false);
                        notificationBuilder.setContentIntent(contentIntent);
                        notificationBuilder.setSmallIcon(R.drawable.icon_tick);
                        notificationBuilder.setContentText("Your profile picture is updated.");
                        notificationBuilder.setSubText("");
                        notificationBuilder.setAutoCancel(true);

                        notificationBuilder.setOngoing(false);
                        notificationManager.notify(11, notificationBuilder.build());
                        isUploading = false;

                        if(profileRefreshListener!=null){
                            profileRefreshListener.onProfileUpdated();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A 401 logs the user out. Other errors post the failure notification.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            AppUtils.logout(ProfileAndCoverPictureUploadService.this);
                        } else {
                            // Reuses the upload-failure path with id 0, since this error has no
                            // transfer id.
                            onError(0, error);
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getHeaders(ProfileAndCoverPictureUploadService.this);
            }
        };
        jsObjRequest.setRetryPolicy(AppUtils.retryPolicy);
        // The shared retry policy from AppUtils applies before either listener runs.
        requestQueue.add(jsObjRequest);
    }
}
