package com.naver.plug.ui.media.tabs;

import android.view.ViewGroup;

import com.naver.plug.ui.media.AllMediaFragmentView;

/**
 * One sub-tab of the media tab: its type, the radio button that selects it and, once shown, the
 * media page it holds.
 */
public class MediaTab {

    /**
     * PHOTOS and VIDEOS become the all-images and all-videos menus in MediaTabs.restoreTab.
     */
    public enum Type {
        PHOTOS,
        VIDEOS
    }

    public final Type type;
    /** Id of the radio button that selects this tab. */
    public final int menuId;
    /** Created the first time the tab shows; dropped by MediaTabs.loadMedia. */
    AllMediaFragmentView fragmentView;
    /** The media tab's root, whose R.id.media_tab_contents holds the page; set by selectTab. */
    ViewGroup root;

    /**
     * Package-private: MediaTabs.createTabs makes one tab of each type.
     */
    MediaTab(Type type, int menuId) {
        this.type = type;
        this.menuId = menuId;
    }
}
