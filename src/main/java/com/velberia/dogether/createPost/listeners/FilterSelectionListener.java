package com.velberia.dogether.createPost.listeners;

import android.graphics.Bitmap;

/**
 * Told when a photo filter was picked.
 */
public interface FilterSelectionListener {

    void onFilterSelected(Bitmap preview, int position);
}
