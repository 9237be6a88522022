package com.naver.plug.cafe.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;

import com.naver.glink.android.sdk.GlinkScreenHelper;

/**
 * Device capabilities and the small state kept on the device (widget position, notice check time).
 */
public final class DeviceUtils {

    private static final String PREFS = "com.naver.glink.device";
    private static final String KEY_WIDGET_SIDE = "widget_side";
    private static final String KEY_WIDGET_Y = "widget_y";
    private static final String KEY_NOTICE_CHECKED = "notice_checked_time";

    private DeviceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        // Uses the application context, so no activity is held. The same file is used whichever
        // context is passed.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveWidgetPosition(Context context, int side, int y) {
        // Both values go in one edit, so the side and y are always saved together.
        prefs(context).edit().putInt(KEY_WIDGET_SIDE, side).putInt(KEY_WIDGET_Y, y).apply();
    }

    /** x is the saved side (-1 when nothing was saved yet), y the saved y position. */
    public static Point getWidgetPosition(Context context) {
        SharedPreferences prefs = prefs(context);
        // Because side and y are saved together, y's default of 0 only appears alongside side -1.
        return new Point(prefs.getInt(KEY_WIDGET_SIDE, -1), prefs.getInt(KEY_WIDGET_Y, 0));
    }

    /** The widget's first position from the settings (side and percent of the free height). */
    public static Bundle getWidgetFirstPosition(Context context) {
        Bundle bundle = new Bundle();
        // Read from the current settings on each call, not from the stored preferences.
        bundle.putBoolean("pref_widget_first_position_isleft", GlinkScreenHelper.getSettings().widgetFirstPositionLeft);
        bundle.putInt("pref_widget_first_position_percent", GlinkScreenHelper.getSettings().widgetFirstPositionPercent);
        return bundle;
    }

    /** Collapsing shrinks the window, which needs API 24 or later. */
    public static boolean isCollapseSupported(Context context) {
        // The context is not read; only the OS version decides.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isChannelChangeSupported(Context context) {
        // True on every device and OS version.
        return true;
    }

    public static long getNoticeCheckedTime(Context context) {
        // 0 until setNoticeCheckedTime is first called.
        return prefs(context).getLong(KEY_NOTICE_CHECKED, 0L);
    }

    public static void setNoticeCheckedTime(Context context, long time) {
        // apply writes to disk later, but a read in the same process sees the new value at once.
        prefs(context).edit().putLong(KEY_NOTICE_CHECKED, time).apply();
    }
}
