/*
 * Formats a duration for display, always with Western digits whatever the default locale.
 */
package com.naver.plug.cafe.util;

import java.util.Locale;

public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** A duration in ms as m:ss, or h:mm:ss from one hour. */
    public static String formatDuration(long millis) {
        // A negative input counts as zero, and parts of a second are dropped. For example,
        // 3,725,000 ms gives "1:02:05" and 65,000 ms gives "1:05".
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
