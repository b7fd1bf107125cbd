package com.velberia.dogether.createPost.listeners;

/**
 * Told when the tagged users of the post draft changed.
 */
public interface CreatePostListener {

    void onTaggedUsersUpdated();
}
