package com.naver.plug.ui.media.tabs;

import android.view.ViewGroup;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.ui.media.AllMediaFragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and switches the photo and video sub-tabs of the media tab. Each tab's page is an
 * AllMediaFragmentView added into R.id.media_tab_contents of the media tab the first time it shows;
 * only the selected tab's page is visible.
 */
public class MediaTabs {

    /**
     * The tab type is appended to give each page its tag, e.g. plug.sdk.media.VIDEOS.
     */
    private static final String TAG_PREFIX = "plug.sdk.media.";

    public static List<MediaTab> createTabs() {
        List<MediaTab> tabs = new ArrayList<>();
        // Photos come first, then videos, each tied to its radio button id.
        tabs.add(new MediaTab(MediaTab.Type.PHOTOS, R.id.media_menu_image));
        tabs.add(new MediaTab(MediaTab.Type.VIDEOS, R.id.media_menu_video));
        return tabs;
    }

    /**
     * Shows the tab of the checked radio button and hides the others; the pages go into root's
     * R.id.media_tab_contents.
     */
    public static void selectTab(List<MediaTab> tabs, ViewGroup root, int checkedId) {
        for (MediaTab tab : tabs) {
            // Every tab gets the root, so restoreTab can later build any of them.
            tab.root = root;
        }
        restoreTab(tabs, checkedId);
    }

    /**
     * Makes the page of the tab with menuId the shown (resumed) one and hides (pauses) the others,
     * creating it if it is not there (first show, or dropped by loadMedia).
     */
    public static void restoreTab(List<MediaTab> tabs, int menuId) {
        for (MediaTab tab : tabs) {
            // A tab with no root yet is not built. Pages that already exist are still shown or
            // hidden below.
            if (tab.menuId == menuId && tab.fragmentView == null && tab.root != null) {
                tab.fragmentView = AllMediaFragmentView.newInstance(tab.root.getContext(),
                        tab.type == MediaTab.Type.VIDEOS ? Menu.allVideos(null) : Menu.allImages(null));
                // The new page is committed in its own transaction before the show and hide pass,
                // so that pass also shows it.
                FragmentManagerHolder.getInstance().beginTransaction()
                        .add(tab.fragmentView, TAG_PREFIX + tab.type, tab.root, R.id.media_tab_contents)
                        .commit();
            }
        }
        FragmentManagerHolder.Transaction transaction = FragmentManagerHolder.getInstance().beginTransaction();
        // A menuId that matches no tab hides every page.
        for (MediaTab tab : tabs) {
            if (tab.fragmentView != null) {
                if (tab.menuId == menuId) {
                    transaction.show(tab.fragmentView);
                } else {
                    transaction.hide(tab.fragmentView);
                }
            }
        }
        transaction.commit();
    }

    /**
     * Drops every tab's page, so the next selectTab builds it again: with the presenter for the
     * current sign-in state, loading its media from the first page.
     */
    public static void loadMedia(List<MediaTab> tabs) {
        for (MediaTab tab : tabs) {
            if (tab.fragmentView != null) {
                // Clearing the field lets restoreTab build the page again. Nothing shows until it
                // runs.
                FragmentManagerHolder.getInstance().remove(tab.fragmentView);
                tab.fragmentView = null;
            }
        }
    }
}
