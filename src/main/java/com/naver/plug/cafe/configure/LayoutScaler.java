package com.naver.plug.cafe.configure;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

/**
 * Turns design units (dp) into px for the screen, and gives the size of the community area
 * ("glink"): the whole width, and the window height (screen height - 1) less the 48-unit toolbar.
 */
public class LayoutScaler {

    public static final int TOOLBAR_HEIGHT = 48;

    public final int glinkWidth;
    public final int glinkHeight;
    private final Point screenSize;
    private final boolean landscape;
    private final float density;

    public LayoutScaler(Point screenSize, boolean landscape) {
        // Copied so that later changes to the caller's Point leave this scaler as it was;
        // getScreenSize hands out copies for the same reason.
        this.screenSize = new Point(screenSize);
        this.landscape = landscape;
        this.density = Resources.getSystem().getDisplayMetrics().density;
        this.glinkWidth = screenSize.x;
        // Example at density 2 on 1080x1920: 1920 - 1 - 96 = 1823. Clamped at 0 for very short
        // screens.
        this.glinkHeight = Math.max(0, screenSize.y - 1 - scale(TOOLBAR_HEIGHT));
    }

    public Point getScreenSize() {
        return new Point(screenSize);
    }

    public boolean isLandscape() {
        return landscape;
    }

    /** Design units to px; MATCH_PARENT and WRAP_CONTENT pass unchanged. */
    public int scale(int units) {
        // MATCH_PARENT and WRAP_CONTENT are negative flags, not sizes, so they must not be
        // multiplied.
        if (units == ViewGroup.LayoutParams.MATCH_PARENT || units == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return units;
        }
        // Rounded to the nearest px, so 15 units at density 1.5 give 23.
        return Math.round(units * density);
    }

    /** Sets the view's layout size from design units. */
    public void scale(View view, int width, int height) {
        setSize(view, width, height);
    }

    /** Sets the view's layout size from design units. */
    public void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view not yet laid out may have no params; plain ViewGroup ones are made for it.
        if (lp == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(scale(width), scale(height)));
            return;
        }
        lp.width = scale(width);
        lp.height = scale(height);
        view.setLayoutParams(lp);
    }
}
