package com.velberia.dogether.dogetherHome.listeners;

import org.json.JSONArray;

/**
 * Told when a post's comments count or recent comments change.
 */
public interface CommentCountListener {

    void onCommentsCountChanged(int count);

    void onCommentsLoaded(JSONArray recentComments, int count);
}
