package com.velberia.dogether.dogetherHome.listeners;

import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.utils.EndlessScrollListener;

import java.util.List;

/**
 * The host of a profile's feed: pages it as the user scrolls, and shows a user's interests.
 */
public interface FeedPageListener extends EndlessScrollListener.ScrollCallback {

    void showInterests(List<InterestCategory> categories, String forId);
}
