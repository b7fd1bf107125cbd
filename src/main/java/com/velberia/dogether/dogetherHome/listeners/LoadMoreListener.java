package com.velberia.dogether.dogetherHome.listeners;

/**
 * Asked to load the next page.
 */
public interface LoadMoreListener {

    void onLoadMore();
}
