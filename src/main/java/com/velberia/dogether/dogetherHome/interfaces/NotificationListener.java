package com.velberia.dogether.dogetherHome.interfaces;

/**
 * Told after a join request or invitation was accepted or declined.
 */
public interface NotificationListener {

    void refreshFeed();
}
