package com.velberia.dogether.dogetherHome.helpers;

import com.velberia.dogether.dogetherHome.parsers.UserParser;

/**
 * Formats a moment as the time elapsed since; the same text as UserParser's.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static String getTimeAgo(long time) {
        return UserParser.getTimeAgo(time);
    }
}
