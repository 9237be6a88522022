/*
 * Builds the tab bar's tabs in two steps: a subclass gives the tab types in display order for a
 * given live-streaming flag, and then builds one Tab for each type. createTabs maps a type list to
 * tabs in the same order and returns them as an unmodifiable list, and createDefaultTabs applies
 * this to the layout without a live tab. DefaultTabFactory chooses the order from the live flag
 * and the screen orientation. It gives each tab an icon drawable and a newly created content view
 * built from the plug context, except the NONE type, which gets no icon and no view.
 */
package com.naver.plug.cafe.ui.tabs;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticlesMainFragmentView;
import com.naver.plug.cafe.ui.streaming.streamings.StreamingsFragmentView;
import com.naver.plug.moot.ui.articles.MootArticlesMainFragmentView;
import com.naver.plug.ui.banner.BannersFragmentView;
import com.naver.plug.ui.media.MediaTabFragmentView;
import com.naver.plug.ui.media.tabs.MediaTab;
import com.naver.plug.ui.profile.ProfileMainFragmentView;
import com.naver.plug.ui.samsung.SamsungHomeFragmentView;
import com.naver.plug.ui.search.SearchArticlesFragmentView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class TabFactory {

    /**
     * Returns the tab types in display order; passing true adds a STREAMING tab to the layout.
     */
    public abstract List<Tab.Type> getTabTypes(final boolean hasLiveTab);

    /**
     * Builds the Tab for one type, with its icon and content view; createTabs calls it once per
     * listed type.
     */
    public abstract Tab createTab(final Tab.Type type);

    /**
     * Asks for the no-live-tab layout, so the DefaultTabFactory result never includes a STREAMING
     * tab.
     */
    List<Tab> createDefaultTabs() {
        return createTabs(getTabTypes(false));
    }

    List<Tab> createTabs(List<Tab.Type> tabTypes) {
        List<Tab> tabs = new ArrayList<>();
        for (Tab.Type type : tabTypes) {
            tabs.add(createTab(type));
        }
        // Callers get tabs in the same order as tabTypes and cannot change the list; an empty type
        // list gives an empty tab list.
        return Collections.unmodifiableList(tabs);
    }

    public static class DefaultTabFactory extends TabFactory {

        @Override
        public List<Tab.Type> getTabTypes(final boolean hasLiveTab) {
            if (hasLiveTab) {
                // Arrays.asList returns a fixed-size list, so callers that need to change it copy
                // it first.
                return Arrays.asList(Tab.Type.BANNERS, Tab.Type.NOTICE, Tab.Type.STREAMING, Tab.Type.ALL_MEDIA, Tab.Type.SEARCH, Tab.Type.PROFILE);
            }
            else {
                if (GlinkScreenHelper.isLandscape()) {
                    // Without a live tab, landscape still lists six entries, with an empty NONE
                    // slot just before PROFILE; portrait lists five.
                    return Arrays.asList(Tab.Type.BANNERS, Tab.Type.NOTICE, Tab.Type.ALL_MEDIA, Tab.Type.SEARCH, Tab.Type.NONE, Tab.Type.PROFILE);
                }

                return Arrays.asList(Tab.Type.BANNERS, Tab.Type.NOTICE, Tab.Type.ALL_MEDIA, Tab.Type.SEARCH, Tab.Type.PROFILE);
            }
        }

        @Override
        public Tab createTab(final Tab.Type type) {
            Tab tab;
            switch (type) {
                case BANNERS:
                    // A device check from GlinkScreenHelper chooses which home view backs the
                    // banners tab; both cases share the same icon.
                    if (GlinkScreenHelper.isSamsung()) {
                        tab = new Tab(type, R.drawable.cf_btn_navi1, SamsungHomeFragmentView.newInstance(GlinkScreenHelper.getPlugContext()));
                    }
                    else {
                        tab = new Tab(type, R.drawable.cf_btn_navi1, BannersFragmentView.newInstance(GlinkScreenHelper.getPlugContext()));
                    }
                    break;
                case NOTICE:
                    // The lounge settings choose between the Moot article view and the cafe
                    // article view for the notice tab.
                    if (GlinkScreenHelper.getLoungeSettings().isMoot()) {
                        tab = new Tab(type, R.drawable.cf_btn_navi2, MootArticlesMainFragmentView.newInstance(GlinkScreenHelper.getPlugContext(), 0));
                    }
                    else {
                        tab = new Tab(type, R.drawable.cf_btn_navi2, ArticlesMainFragmentView.newInstance(GlinkScreenHelper.getPlugContext(), 0));
                    }
                    break;
                case STREAMING:
                    tab = new Tab(type, R.drawable.cf_btn_navi6, StreamingsFragmentView.newInstance(GlinkScreenHelper.getPlugContext()));
                    break;
                case ALL_MEDIA: {
                    // The media tab opens on its photos sub-tab.
                    tab = new Tab(type, R.drawable.cf_btn_navi3, MediaTabFragmentView.newInstance(GlinkScreenHelper.getPlugContext(), MediaTab.Type.PHOTOS));
                    break;
                }
                case SEARCH:
                    tab = new Tab(type, R.drawable.cf_btn_navi4, SearchArticlesFragmentView.newInstance(GlinkScreenHelper.getPlugContext()));
                    break;
                case NONE:
                    // NONE has icon 0 and a null view; TabsFragmentView hides its icons and never
                    // switches to it, because switchToTab returns early on a null view.
                    tab = new Tab(type, 0, null);
                    break;
                case PROFILE:
                    tab = new Tab(type, R.drawable.cf_btn_navi5, ProfileMainFragmentView.newInstance(GlinkScreenHelper.getPlugContext(), false, "-1", true));
                    break;
                default:
                    // Any type without a case above is rejected with IllegalArgumentException
                    // instead of returning a null tab.
                    throw new IllegalArgumentException("지원하지 않는 type 입니다.");
            }

            return tab;
        }
    }
}
