package com.velberia.dogether.dogetherHome.b;

/**
 * Removes an item from the feed.
 */
public interface FeedActions {

    void removeItem(int position);
}
