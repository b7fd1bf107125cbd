package com.velberia.dogether.customLibraries.imageUpload;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.velberia.dogether.BuildConfig;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.dogetherHome.session.SessionState;
import com.velberia.dogether.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Uploads images to the image bucket (BuildConfig.S3_BUCKET_URL) through the AWS TransferUtility.
 * The bucket is addressed path-style on the app's server (AppUtils.getServerUrl()), which stands in
 * for it.
 */
public final class ImageUploader {

    private static AmazonS3Client s3Client;
    private static TransferUtility transferUtility;
    private static String endpoint;

    private ImageUploader() {
    }

    public static synchronized TransferUtility getTransferUtility(Context context) {
        String server = AppUtils.getServerUrl();
        if (transferUtility == null || !server.equals(endpoint)) {
            s3Client = new AmazonS3Client(new AnonymousAWSCredentials());
            s3Client.setEndpoint(server);
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            transferUtility = new TransferUtility(s3Client, context.getApplicationContext());
            endpoint = server;
        }
        return transferUtility;
    }

    /**
     * Starts the upload of one image and returns the URL it will have, which is also kept in
     * SessionState.uploadedImageUrl for the listener to read once the transfer completes.
     */
    public static String upload(Context context, String filePath, TransferListener listener) {
        String url = urlOf(start(context, "images", filePath, listener).getKey());
        SessionState.uploadedImageUrl.setLength(0);
        SessionState.uploadedImageUrl.append(url);
        return url;
    }

    /** Starts the upload of a profile picture; its URL is kept in SessionState.profilePictureUrl. */
    public static void uploadProfilePicture(Context context, String filePath, TransferListener listener) {
        SessionState.profilePictureUrl = urlOf(start(context, "profile_pictures", filePath, listener).getKey());
    }

    /**
     * Starts the upload of a post's images, reporting each transfer id, and adds their URLs to the
     * post draft.
     */
    public static void uploadImages(Context context, ArrayList<String> filePaths, TransferListener listener,
                                    ImageUploadService.UploadCallback callback) {
        CreatePostState.imageUrls.clear();
        for (String path : filePaths) {
            TransferObserver observer = start(context, "posts", path, listener);
            CreatePostState.imageUrls.add(urlOf(observer.getKey()));
            callback.onImageProcessed(observer.getId());
        }
        callback.onProcessingComplete();
    }

    private static TransferObserver start(Context context, String folder, String filePath, TransferListener listener) {
        File file = new File(filePath);
        String name = file.getName();
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String key = folder + "/" + UUID.randomUUID() + extension;
        TransferObserver observer = getTransferUtility(context).upload(BuildConfig.S3_BUCKET_URL, key, file);
        observer.setTransferListener(listener);
        return observer;
    }

    private static String urlOf(String key) {
        return s3Client.getResourceUrl(BuildConfig.S3_BUCKET_URL, key);
    }
}
