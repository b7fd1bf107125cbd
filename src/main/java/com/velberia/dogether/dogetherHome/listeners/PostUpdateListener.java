package com.velberia.dogether.dogetherHome.listeners;

import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.Post;

import org.json.JSONArray;

/**
 * Told when the post shown in a post's dialog was updated, with its comments count, or with its
 * recent comments.
 */
public interface PostUpdateListener {

    void onPostUpdated(FeedElement feedElement, Post post, int totalComments);

    void onCommentsUpdated(FeedElement feedElement, Post post, JSONArray comments, int totalComments);
}
