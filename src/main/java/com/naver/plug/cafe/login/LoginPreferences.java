/*
 * Reads and writes the sign-in data kept on the device in one private SharedPreferences file: the
 * signed-in user's id and the last lounge number. Each getter returns a fixed default when nothing
 * is saved: null for the user and NO_LOUNGE for the lounge.
 */
package com.naver.plug.cafe.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What is kept on the device about the sign-in: the signed-in user, and the lounge (channel)
 * chosen last.
 */
public final class LoginPreferences {

    /** No lounge saved. */
    public static final int NO_LOUNGE = Integer.MIN_VALUE;

    private static final String PREFS = "com.naver.glink.login";
    private static final String KEY_LOUNGE_NO = "lounge_no";
    private static final String KEY_USER_ID = "user_id";

    private LoginPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        // Goes through the application context, so every caller gets the same file whatever
        // Context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveLoungeNo(Context context, int loungeNo) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        prefs(context).edit().putInt(KEY_LOUNGE_NO, loungeNo).apply();
    }

    public static int getLoungeNo(Context context) {
        // Gives NO_LOUNGE (Integer.MIN_VALUE) when no lounge is saved.
        return prefs(context).getInt(KEY_LOUNGE_NO, NO_LOUNGE);
    }

    public static void saveUser(Context context, String userId) {
        prefs(context).edit().putString(KEY_USER_ID, userId).apply();
    }

    public static String getUserId(Context context) {
        // null means no user is signed in; LoginHelper.isLogin tests exactly this.
        return prefs(context).getString(KEY_USER_ID, null);
    }

    public static void clearUser(Context context) {
        // Removes the key rather than storing an empty value, so getUserId returns null
        // afterwards.
        prefs(context).edit().remove(KEY_USER_ID).apply();
    }
}
