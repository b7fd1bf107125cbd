/*
 * Runs a started service that uploads a post's images through ImageUploader and then creates the
 * post on the server. A start intent with the startforeground action reads the image paths and the
 * title, posts notification 10 and collects each started transfer id in the shared transferIds
 * list. Each COMPLETED transfer removes its id and refreshes the notification, and once no ids
 * remain the post is created from the payload built out of CreatePostState. An upload error pauses
 * all uploads and offers a retry that restarts the service with the stopforeground action, which
 * resumes the paused transfers. Progress and outcome go out as update_post_progress broadcasts.
 */
package com.velberia.dogether.customLibraries.imageUpload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.RequestQueue;
import com.velberia.dogether.R;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.utils.AppUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadService extends Service implements TransferListener {

    /**
     * Ids of transfers that have not completed yet. The list is static, so other code can read it,
     * and it is replaced with a new empty list at each upload start. Its size drives both the
     * progress count and the moment the post is created.
     */
    public static  ArrayList<Integer> transferIds = new ArrayList<>();
    public static String serviceTag = "image_upload_service";
    /**
     * Static flag. It is true from a start or resume until the post is created, an upload fails,
     * or the task is removed.
     */
    public static boolean isUploading = false;
    @Inject
    RequestQueue requestQueue;
    NotificationManager notificationManager;
    @Inject
    MixpanelAPI mixpanel;

    private Bundle extras;
    /**
     * Paths of the images for the current post. Its size is the total shown in the progress
     * notification.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    private String title;
    private NotificationCompat.Builder notificationBuilder;
    private PendingIntent contentIntent;
    /**
     * JSON body for the create-post request. The processing-complete callback fills it, and it is
     * sent once all transfers finish.
     */
    private JSONObject postPayload;


    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns a binder with no methods of its own, so the uploads run only through
        // started intents.
        return binder;
    }

    public class LocalBinder extends Binder {
    }

    public final IBinder binder = new LocalBinder();

    /**
     * Receives ImageUploader's reports: one call for each transfer it starts, then one call once
     * all images are handled.
     */
    public interface UploadCallback {
        void onImageProcessed(int transferId);
        void onProcessingComplete();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the two known actions do anything; any other start intent just keeps the service
        // sticky.
        if(intent!=null && intent.getAction().equals("com.velberia.dogether.CustomLibraries.action.startforeground")) {
            ((DogetherApplication) getApplication()).getAppComponent().inject(this);

            notificationBuilder = new NotificationCompat.Builder(this);
            extras = intent.getExtras();
            // The caller supplies the image list under all_images and the notification title under
            // title.
            imagePaths = extras.getStringArrayList("all_images");
            title = extras.getString("title");

            Intent contentIntent = new Intent(this, MainActivity.class);
            contentIntent.setAction("com.velberia.dogether.CustomLibraries.action.main");
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Kept for the success notification, so that tapping it opens MainActivity in a fresh
            // task.
            this.contentIntent = PendingIntent.getActivity(this, 0, contentIntent, 0);

            notificationManager
                    = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            this.notificationBuilder.setContentTitle(title);
            this.notificationBuilder.setSmallIcon(R.drawable.icon_processing);
            this.notificationBuilder.setOngoing(true);
            this.notificationBuilder.setColor(getApplicationContext().getResources().getColor(R.color.upload_status_background));
            this.notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.status_bar_do_icon));
            this.notificationBuilder.setContentText("Processing..");

            // Notification id 10 is reused by every later update, so each notify replaces this
            // notification rather than adding another.
            notificationManager.notify(10, this.notificationBuilder.build());

            isUploading = true;
            // A fresh list, so ids from an earlier post cannot count against this one.
            transferIds = new ArrayList<>();

            ImageUploader.uploadImages(ImageUploadService.this, imagePaths, ImageUploadService.this, new UploadCallback() {
                @Override
                public void onImageProcessed(int transferId) {
                    // Recording the id makes updateNotification count this image as remaining
                    // until its COMPLETED state arrives.
                    transferIds.add(transferId);
                }

                @Override
                public void onProcessingComplete() {
                    try {
                        // The payload is built first, and CreatePostState is reset only if that
                        // succeeds. On a JSON error both steps stop at the throw and postPayload
                        // keeps its previous value.
                        postPayload = CreatePostState.buildPayload();
                        CreatePostState.reset();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            Intent updateIntent = newProgressIntent();
            updateIntent.putExtra("show_snackbar", true);
            // This first broadcast sets show_snackbar before any transfer has completed.
            sendBroadcast(updateIntent);

        } else if (intent!=null && intent.getAction().equals("com.velberia.dogether.CustomLibraries.action.stopforeground")) {
            // The retry action of the failure notification restarts the paused transfers
            resumeUploads();
        }

        // START_STICKY asks the system to restart the service if it is killed. A restart with a
        // null intent matches neither branch above.
        return START_STICKY;
    }

    @Override
    public void onStateChanged(int id, TransferState newState) {
        if(newState.equals(TransferState.COMPLETED)){
            // Boxing the id makes this call remove(Object), which deletes the matching id;
            // remove(int) would treat the id as a list index.
            transferIds.remove(new Integer(id));
            // Each completion recomputes the notification, which also triggers post creation when
            // this was the last pending id.
            notificationManager.notify(10, updateNotification());
        }
    }

    /**
     * Byte-level progress is ignored; the notification counts whole images instead.
     */
    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
    }

    @Override
    public void onError(int id, Exception ex) {
        // Drops foreground status but keeps the notification, so the failure message stays
        // visible.
        stopForeground(false);

        TransferUtility transferUtility = ImageUploader.getTransferUtility(this);
        // Pauses every upload, not just the failed one, so a single retry resumes all ids still in
        // transferIds.
        transferUtility.pauseAllWithType(TransferType.UPLOAD);

        Intent updateIntent = new Intent(this, ImageUploadService.class);
        updateIntent.setAction("com.velberia.dogether.CustomLibraries.action.stopforeground");
        // Tapping the failure notification starts this service with the stopforeground action,
        // which onStartCommand routes to resumeUploads.
        PendingIntent retryIntent = PendingIntent.getService(this, 0, updateIntent, 0);

        notificationBuilder.setSmallIcon(R.drawable.icon_error);
        notificationBuilder.setContentText("Image upload failed. Tap to retry");
        notificationBuilder.setOngoing(false);
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentIntent(retryIntent);
        notificationManager.notify(10, notificationBuilder.build());

        isUploading = false;

        // Listeners receive show_snackbar set to false once the upload has failed.
        Intent updateIntent1 = newProgressIntent();
        updateIntent1.putExtra("show_snackbar", false);
        sendBroadcast(updateIntent1);
    }

    /**
     * Builds the notification for the current count and creates the post when nothing remains.
     * With 3 image paths and 1 id left in transferIds, uploadedCount is 3 - 1 = 2, which gives
     * "Uploading 2 of 3 photos" and a 2/3 bar. When the last id is removed, uploadedCount reaches
     * 3 and the else branch runs.
     */
    public Notification updateNotification(){
        int uploadTotal = imagePaths.size();
        int remainingTransfers = transferIds.size();
        int uploadedCount = imagePaths.size() - remainingTransfers;

        if(uploadedCount< uploadTotal){
            notificationBuilder.setSmallIcon(R.drawable.icon_uploading);
            notificationBuilder.setProgress(uploadTotal, uploadedCount, false);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setContentText("Uploading " + uploadedCount + " of " + uploadTotal + " photos");

            Intent updateIntent = newProgressIntent();
            updateIntent.putExtra("show_snackbar", true);
            updateIntent.putExtra("progress_value", "(" + uploadedCount + "/" + uploadTotal + ") Images uploaded...");
            sendBroadcast(updateIntent);
        } else{
            // All images are uploaded, so the post itself can be created now
            notificationBuilder.setProgress(0, 0, false);

            // The request is only queued here. The success text below is set before the server
            // replies, and a later failure response overwrites it.
            createPost();

            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setSmallIcon(R.drawable.icon_tick);
            notificationBuilder.setContentText("Your post has been created.");
            notificationBuilder.setOngoing(false);
            isUploading = false;
            CreatePostState.isPostCreated =true;

            Intent updateIntent = newProgressIntent();
            updateIntent.putExtra("show_snackbar", true);
            updateIntent.putExtra("progress_value", "Post created");
            sendBroadcast(updateIntent);
        }

        return notificationBuilder.build();
    }

    private Intent newProgressIntent() {
        // All progress broadcasts share the update_post_progress action, with show_snackbar and an
        // optional progress_value text as extras.
        return new Intent("update_post_progress");
    }

    @Override
    public void sendBroadcast(Intent intent) {
        // Every broadcast, including those sent from the Volley callbacks, goes out through the
        // application context.
        getApplicationContext().sendBroadcast(intent);
    }

    private void createPost() {
        // Method 1 is POST in Volley's numbering. The body is whatever the processing-complete
        // callback stored in postPayload.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(1, AppUtils.getCreatePostUrl(), postPayload,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject postNode = response.getJSONObject("post");
                            // The new post's id is stored in CreatePostState before the
                            // post_created broadcast, so receivers of that broadcast can read it.
                            CreatePostState.postId = postNode.getLong("id");

                            sendBroadcast(new Intent("post_created"));

                            Bundle bundle = new Bundle();
                            bundle.putLong("user_id", AppUtils.getUserId(ImageUploadService.this));

                            HashMap<String, Object> props = new HashMap<>();
                            props.put("Post Type", CreatePostState.isTodo ? "Todo" : "Experience");
                            mixpanel.trackMap("Create Post Ended", props);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error with no networkResponse skips the status checks but still
                        // reaches the failure handling below.
                        if (error.networkResponse != null) {
                            if(error.networkResponse.statusCode == 501) {
                                AppUtils.handleServiceUnavailable(ImageUploadService.this);
                            }
                            else if(error.networkResponse.statusCode == 401) {
                                AppUtils.logout(ImageUploadService.this);
                            }
                            else if(error.networkResponse.statusCode == 403) {
                                sendBroadcast(new Intent("post_create_disabled"));
                            }
                        }

                        // Every error, whatever its status, marks the post as not created and
                        // replaces the success text with a failure message.
                        CreatePostState.isPostCreated = false;
                        notificationBuilder.setSmallIcon(R.drawable.icon_error);
                        notificationBuilder.setContentText("Post creation failed.");
                        notificationManager.notify(10, notificationBuilder.build());

                        Intent updateIntent1 = newProgressIntent();
                        updateIntent1.putExtra("show_snackbar", false);
                        sendBroadcast(updateIntent1);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getHeaders(ImageUploadService.this);
            }
        };
        // The shared retry policy from AppUtils governs timeouts and repeats before the error
        // listener is called.
        jsObjRequest.setRetryPolicy(AppUtils.retryPolicy);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Puts notification 10 back into its processing state and reattaches this service as listener
     * for each id left in transferIds, so completions flow into onStateChanged again.
     */
    public void resumeUploads() {
        try {
            isUploading = true;
            this.notificationBuilder.setSmallIcon(R.drawable.icon_processing);
            this.notificationBuilder.setOngoing(true);
            this.notificationBuilder.setContentText("Resuming..");
            notificationManager.notify(10, this.notificationBuilder.build());

            for(int i=0; i<transferIds.size(); i++) {
                ImageUploader.getTransferUtility(this).resume(transferIds.get(i)).setTransferListener(this);
            }
        } catch(NullPointerException ex) {
            ex.printStackTrace();
            stopForeground(false);
            isUploading = false;

            Intent retry = new Intent(this, MainActivity.class);
            retry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, retry, 0);

            if(notificationBuilder!=null && notificationManager!=null) {
                notificationBuilder.setSmallIcon(R.drawable.icon_error);
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setContentText("Image upload failed.");

                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setOngoing(false);
                notificationManager.notify(10, notificationBuilder.build());

                Intent updateIntent1 = newProgressIntent();
                updateIntent1.putExtra("show_snackbar", false);
                sendBroadcast(updateIntent1);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopForeground(false);
        isUploading = false;

        Intent retry = new Intent(this, MainActivity.class);
        retry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, retry, 0);

        // With no pending ids, or no notification set up, the flag is cleared but the notification
        // is left as it is.
        if(transferIds.size()==0 || notificationBuilder==null || notificationManager==null){
            return;
        }

        notificationBuilder.setSmallIcon(R.drawable.icon_error);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setContentText("Image upload failed.");

        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setOngoing(false);
        notificationManager.notify(10, notificationBuilder.build());

        Intent updateIntent1 = newProgressIntent();
        updateIntent1.putExtra("show_snackbar", false);
        sendBroadcast(updateIntent1);
    }
}
