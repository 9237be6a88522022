package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat (support-v4 r7, the version served here, does
 * not have it): the platform calls it wraps.
 */
public class ContextCompat {

    protected ContextCompat() {
    }

    /**
     * This always calls Context.getColor, which needs API 23; the support class falls back to
     * Resources.getColor on older versions.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
