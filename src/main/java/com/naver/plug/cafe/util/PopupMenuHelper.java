package com.naver.plug.cafe.util;

import android.view.View;
import android.widget.PopupMenu;

/** Shows a popup menu from a menu resource at an anchor view. */
public final class PopupMenuHelper {

    private PopupMenuHelper() {
    }

    public static PopupMenu show(View anchor, int menuRes, PopupMenu.OnMenuItemClickListener listener) {
        // Built from the anchor's context, so the menu belongs to the anchor's window.
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        popupMenu.inflate(menuRes);
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
        // Returned so the caller can dismiss the menu or change its items.
        return popupMenu;
    }
}
