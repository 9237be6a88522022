package com.naver.plug.cafe.util;

import android.util.Log;

/**
 * Debug log of the screens, plus the orientation the main screen had when it last left its window
 * (kept for the whole process, so a re-created screen can compare with it).
 */
public class DebugLogger {

    private static final String TAG = "glink";
    /**
     * Created with the class, so getInstance never returns null.
     */
    private static final DebugLogger INSTANCE = new DebugLogger();

    /**
     * One instance lives for the whole process, so this value outlives any screen that sets it.
     */
    private String lastOrientation = "";
    private boolean debugMode;

    public static DebugLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void info(String message) {
        Log.i(TAG, message);
    }

    public void logForum(Object forumId) {
        Log.d(TAG, "forum: " + forumId);
    }

    /** Never null: "" until the first setLastOrientation. */
    public String getLastOrientation() {
        return lastOrientation;
    }

    public void setLastOrientation(String lastOrientation) {
        // Null is stored as "", which keeps the getter's never-null rule.
        this.lastOrientation = lastOrientation == null ? "" : lastOrientation;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
