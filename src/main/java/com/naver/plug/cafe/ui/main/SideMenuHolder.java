package com.naver.plug.cafe.ui.main;

import android.content.Context;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.configure.LayoutScaler;
import com.naver.plug.cafe.util.DensityUtils;

/**
 * The strip of the main screen beside the glink panel (the toolbar and the tab area). It takes the
 * rest of the screen width (none when the panel is as wide as the screen) and keeps the touches
 * that land on it.
 */
class SideMenuHolder {

    final View sideMenu;

    SideMenuHolder(View contentView) {
        sideMenu = contentView.findViewById(R.id.side_menu);
    }

    void bind(Context context, LayoutScaler layoutScaler) {
        // The screen width minus the panel width, never below 0. For example, 1920 - 1280 = 640
        // px, while a panel 2000 px wide gives 0.
        int width = Math.max(0, layoutScaler.getScreenSize().x - layoutScaler.glinkWidth);
        DensityUtils.setSize(sideMenu, width, layoutScaler.glinkHeight);
        // Clickable, so touches on the strip end here rather than reaching the views beneath it.
        sideMenu.setClickable(true);
    }
}
