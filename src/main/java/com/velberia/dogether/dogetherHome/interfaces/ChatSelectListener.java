package com.velberia.dogether.dogetherHome.interfaces;

/**
 * Told when a user was picked to chat with.
 */
public interface ChatSelectListener {

    void onChatSelected(long userId, String fullName, String profileImageUrl);
}
