/*
 * Reads the file paths of the device's images from MediaStore on a background thread, newest added
 * first, and wraps each in a GalleryItem. The last list is cached: starting again delivers it at
 * once and reloads only if content changed or nothing was cached, stopping cancels a running load,
 * and reset drops the cache.
 */
package com.velberia.dogether.createPost;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velberia.dogether.createPost.models.GalleryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the device's gallery images from MediaStore, newest first.
 */
public class MediaLoader extends AsyncTaskLoader<List<GalleryItem>> {

    /**
     * Null until a load delivers; a null here makes onStartLoading force a load.
     */
    private List<GalleryItem> galleryItems;

    public MediaLoader(Context context) {
        super(context);
    }

    @Override
    public List<GalleryItem> loadInBackground() {
        List<GalleryItem> items = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty list, not an error.
        if (cursor != null) {
            try {
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    items.add(new GalleryItem(cursor.getString(dataColumn)));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public void deliverResult(List<GalleryItem> data) {
        // Cached even while stopped, so the next start can hand it over without querying again.
        galleryItems = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (galleryItems != null) {
            deliverResult(galleryItems);
        }
        if (takeContentChanged() || galleryItems == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        // Cleared so that the next start queries MediaStore again.
        galleryItems = null;
    }
}
