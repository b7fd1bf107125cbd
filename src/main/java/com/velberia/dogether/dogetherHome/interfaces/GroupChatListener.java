package com.velberia.dogether.dogetherHome.interfaces;

/**
 * Told when a group chat was saved, so its settings reload.
 */
public interface GroupChatListener {

    void onGroupUpdated();
}
