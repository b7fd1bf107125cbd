package com.velberia.dogether.createPost.listeners;

/**
 * Asked to open the location picker.
 */
public interface LocationPickerListener {

    void openLocationPicker();
}
