package com.naver.plug.cafe.util;

import android.view.KeyEvent;

public final class KeyEventUtils {

    private KeyEventUtils() {
    }

    /** True for the release of the Back key (one press is one back step). */
    public static boolean isBackPressed(KeyEvent event) {
        // A null event, a press (including key repeats from holding) or a canceled release all
        // give false.
        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled();
    }
}
