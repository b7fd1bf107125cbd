package com.velberia.dogether.dogetherHome.listeners;

import com.velberia.dogether.utils.EndlessScrollListener;

/**
 * The host of a profile's feed: pages it as the user scrolls.
 */
public interface FeedPageListener extends EndlessScrollListener.ScrollCallback {
}
