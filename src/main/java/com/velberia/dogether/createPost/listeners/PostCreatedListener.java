package com.velberia.dogether.createPost.listeners;

/**
 * The host of the nearby feed: asked to change the location that the feed is built around.
 */
public interface PostCreatedListener {

    void onChangeLocationClicked();
}
