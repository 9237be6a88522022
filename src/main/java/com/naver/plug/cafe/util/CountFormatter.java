package com.naver.plug.cafe.util;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Locale;

/** Counts as shown on screen. */
public final class CountFormatter {

    private CountFormatter() {
    }

    /** With grouping separators, e.g. 12,345. */
    public static String format(Context context, long count) {
        // Grouping follows the device locale, so 12345 shows as 12,345 in English and 12.345 in
        // German.
        return NumberFormat.getIntegerInstance(Locale.getDefault()).format(count);
    }

    /** Like format, but a count above the limit shows as "limit+" (e.g. 999+). */
    public static String format(Context context, long count, long limit) {
        // The limit counts as within range: with limit 999, 999 shows as 999 and 1000 as 999+.
        return count > limit ? format(context, limit) + "+" : format(context, count);
    }

    /** Null, empty or only white space. */
    public static boolean isBlank(String text) {
        // trim removes only characters up to U+0020.
        return text == null || text.trim().isEmpty();
    }
}
