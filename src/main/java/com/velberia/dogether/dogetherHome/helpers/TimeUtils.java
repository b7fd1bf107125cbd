package com.velberia.dogether.dogetherHome.helpers;

import android.text.format.DateUtils;

/**
 * Formats a moment as the time elapsed since, such as "5 minutes ago".
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static String getTimeAgo(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
