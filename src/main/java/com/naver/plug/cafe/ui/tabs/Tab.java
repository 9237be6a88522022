package com.naver.plug.cafe.ui.tabs;

import com.naver.plug.cafe.ui.parent.PlugFragmentView;

/**
 * One tab of the tab bar: its type, its icon and the page it shows. NONE only fills a slot and has
 * no icon (0) and no page (null).
 */
public class Tab {

    /**
     * The tab kinds, in no particular order; each one's page is added under its own fragment tag.
     */
    public enum Type {
        BANNERS("plug.sdk.tab.banners"),
        NOTICE("plug.sdk.tab.notice"),
        STREAMING("plug.sdk.tab.streaming"),
        ALL_MEDIA("plug.sdk.tab.allMedia"),
        SEARCH("plug.sdk.tab.search"),
        NONE("plug.sdk.tab.none"),
        PROFILE("plug.sdk.tab.profile");

        /**
         * Each type has its own tag, so a page can be found again by it.
         */
        public final String fragmentTag;

        Type(String fragmentTag) {
            this.fragmentTag = fragmentTag;
        }
    }

    public final Type type;
    public final int iconResId;
    public final PlugFragmentView fragmentView;

    /**
     * Set once the page has been added to the tab contents; afterwards it is only shown or hidden.
     */
    boolean added;

    /**
     * Shows the tab's badge: "new" for the notice tab, "live" for the streaming tab.
     */
    boolean hasNew;

    /**
     * A NONE tab takes icon 0 and a null page.
     */
    public Tab(Type type, int iconResId, PlugFragmentView fragmentView) {
        this.type = type;
        this.iconResId = iconResId;
        this.fragmentView = fragmentView;
    }
}
