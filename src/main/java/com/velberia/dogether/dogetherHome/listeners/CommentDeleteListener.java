package com.velberia.dogether.dogetherHome.listeners;

/**
 * Told when the join requests of a post were answered (accepted or not, and the pending count).
 */
public interface CommentDeleteListener {

    void onWithCountChanged(boolean accepted, int pendingCount);
}
