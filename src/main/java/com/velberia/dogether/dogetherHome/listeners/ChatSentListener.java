package com.velberia.dogether.dogetherHome.listeners;

/**
 * Told when a chat message was sent.
 */
public interface ChatSentListener {

    void onChatSent();
}
