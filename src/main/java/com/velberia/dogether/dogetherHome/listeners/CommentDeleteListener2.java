package com.velberia.dogether.dogetherHome.listeners;

/**
 * Asked to delete the comment at a position.
 */
public interface CommentDeleteListener2 {

    void onCommentDelete(int position, int realPosition);
}
