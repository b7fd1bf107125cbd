package com.velberia.dogether.createPost.models;

/**
 * An image of the device's gallery.
 */
public class GalleryItem {

    private final String path;

    public GalleryItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
