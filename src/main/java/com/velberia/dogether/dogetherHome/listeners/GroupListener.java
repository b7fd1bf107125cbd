package com.velberia.dogether.dogetherHome.listeners;

/**
 * Told when the user left a group chat.
 */
public interface GroupListener {

    void onGroupLeft();
}
