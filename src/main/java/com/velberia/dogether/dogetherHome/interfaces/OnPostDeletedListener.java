package com.velberia.dogether.dogetherHome.interfaces;

/**
 * Told when a post was deleted.
 */
public interface OnPostDeletedListener {

    void onPostDeleted(long postId);
}
