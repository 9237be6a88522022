package com.naver.plug.cafe.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click within 500 ms of the last one it passed on
 * (guards against double taps opening a page twice).
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 500L;
    /**
     * Starts one interval back, so the first click passes even when uptime is still below 500 ms.
     */
    private long lastClickTime = -MIN_INTERVAL_MS;

    public abstract void onSafeClick(View v);

    @Override
    public final void onClick(View v) {
        // Uptime does not jump when the wall clock is changed.
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        // Only clicks that pass move the window, so steady tapping still gets one click through
        // every 500 ms.
        lastClickTime = now;
        onSafeClick(v);
    }
}
