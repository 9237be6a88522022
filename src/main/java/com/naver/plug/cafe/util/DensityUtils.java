/*
 * Adjusts a view's size, margins and RelativeLayout rules in place, and each method hands the
 * changed params back through setLayoutParams so that the view lays out again. dpToPx converts
 * with the system display density.
 */
package com.naver.plug.cafe.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(float dp) {
        // Uses the system resources, so no Context is needed. For example, 16 dp at density 2.75
        // is 44 px after rounding.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Sets the view's layout size in px (creating layout params if it has none). */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            return;
        }
        lp.width = width;
        lp.height = height;
        // Setting the same params object again is what makes the view request a new layout after
        // its fields were changed.
        view.setLayoutParams(lp);
    }

    /** Sets the margins in px; -1 keeps that side's margin. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // A view whose params carry no margins is left unchanged without any signal.
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // For example, setMargins(v, 8, -1, 8, -1) sets the left and right margins to 8 and keeps
        // the top and bottom margins.
        lp.setMargins(left == -1 ? lp.leftMargin : left,
                top == -1 ? lp.topMargin : top,
                right == -1 ? lp.rightMargin : right,
                bottom == -1 ? lp.bottomMargin : bottom);
        view.setLayoutParams(lp);
    }

    /** Adds RelativeLayout rule verbs (e.g. 10 = ALIGN_PARENT_TOP, 11 = ALIGN_PARENT_RIGHT). */
    public static void addRules(View view, List<Integer> verbs) {
        // Only RelativeLayout params hold rules, so any other view is left as it is.
        if (!(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        for (Integer verb : verbs) {
            // The one-argument addRule sets the verb with no anchor view, so it suits
            // parent-relative verbs; a null element in the list throws when it is unboxed.
            lp.addRule(verb);
        }
        view.setLayoutParams(lp);
    }
}
