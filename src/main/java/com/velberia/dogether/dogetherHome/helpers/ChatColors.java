package com.velberia.dogether.dogetherHome.helpers;

/**
 * Hands out the avatar colours of new chats in turn.
 */
public final class ChatColors {

    private static final int COLOR_COUNT = 5;

    /** The colour handed out last; -1 once a chat has taken it, so the next call moves on. */
    public static int lastColorId = -1;

    private static int next;

    private ChatColors() {
    }

    public static int nextColorId() {
        if (lastColorId < 0) {
            lastColorId = next;
            next = (next + 1) % COLOR_COUNT;
        }
        return lastColorId;
    }
}
