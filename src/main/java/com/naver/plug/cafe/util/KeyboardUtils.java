/*
 * Shows or hides the soft keyboard for a view through the system input method manager, and does
 * nothing when the context or the view is null.
 */
package com.naver.plug.cafe.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = inputMethodManager(context);
        if (imm != null && view != null) {
            // Focus comes first because showSoftInput acts on the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = inputMethodManager(context);
        if (imm != null && view != null) {
            // Hiding goes by the view's window token, so the view must be attached to a window;
            // flags of 0 set no conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static InputMethodManager inputMethodManager(Context context) {
        return context == null ? null
                : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
