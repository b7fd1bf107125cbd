package com.velberia.dogether.dogetherHome.listeners;

/**
 * Told when an image was picked in the viewer's strip.
 */
public interface ImageSelectionListener {

    void onImageSelected(int position);
}
