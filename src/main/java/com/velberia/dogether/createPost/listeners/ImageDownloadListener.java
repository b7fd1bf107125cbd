package com.velberia.dogether.createPost.listeners;

/**
 * Told when an image finished downloading.
 */
public interface ImageDownloadListener {

    void onImageDownloaded(boolean success);
}
