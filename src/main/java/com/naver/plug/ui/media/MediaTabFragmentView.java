/*
 * Shows media in two tabs, images and videos, switched by a radio group. onViewCreated builds the
 * tab list, picks the starting type, wires the radio group and calls refresh. refresh is also run
 * on login and cafe-join bus events; it loads media into the tabs and reapplies the selected tab.
 * tabType holds the current choice, and the radio group's checked-change listener keeps it in step
 * with the checked button.
 */
package com.naver.plug.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.profile.CafeJoinView;
import com.naver.plug.cafe.ui.widget.MenuRadioButton;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.ClickStatistics;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.media.tabs.MediaTab;
import com.naver.plug.ui.media.tabs.MediaTabs;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MediaTabFragmentView extends PlugFragmentView {

    /**
     * Filled by MediaTabs.createTabs in onViewCreated. The menu-id and type lookups below loop
     * over it, so they must not run before then.
     */
    List<MediaTab> tabs;
    /**
     * Written in onViewCreated and on every checked-change of the radio group. It must be non-null
     * whenever getMenuIdForType runs, because equals is called on it.
     */
    MediaTab.Type tabType;
    private RadioGroup menuRadioGroup;

    public MediaTabFragmentView(Context context) {
        super(context);
    }

    /**
     * The type is stored under TAB_TAG and read back only outside debug mode, in onViewCreated. A
     * null type is allowed and later becomes PHOTOS.
     */
    public static MediaTabFragmentView newInstance(Context context, MediaTab.Type tabType) {
        Bundle args = new Bundle();
        args.putSerializable("TAB_TAG", tabType);

        MediaTabFragmentView fragment = new MediaTabFragmentView(context);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // super registers this page on the bus (login and join events). Nothing is re-checked or
        // tracked while detached. menuRadioGroup is null until onViewCreated has run initMenu.
        super.onResume();
        if (isAttachedToWindow()) {
            if (null != menuRadioGroup) {
                menuRadioGroup.check(getMenuIdForType(tabType));
            }
            trackSceneEnter();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_media_tab, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": Hi");
        super.onViewCreated(view, savedInstanceState);

        // The tabs must exist before any type or menu-id lookup below.
        this.tabs = MediaTabs.createTabs();
        // In debug mode the arguments are ignored: tabType keeps any value it already has or
        // becomes VIDEOS. A Handler on this thread's looper turns debug mode off after 3000 ms, so
        // views created after that take the argument path.
        if (DebugLogger.getInstance().isDebugMode()) {
            if (tabType == null) {
                tabType = MediaTab.Type.VIDEOS;
            }
            new Handler().postDelayed(() -> DebugLogger.getInstance().setDebugMode(false), 3000);
        } else {
            // A missing TAB_TAG value gives null, which falls back to PHOTOS.
            tabType = (MediaTab.Type) getArguments().getSerializable("TAB_TAG");
            if (tabType == null) {
                tabType = MediaTab.Type.PHOTOS;
            }
        }
        ScrollListenerLayout scrollLayout = view.findViewById(R.id.media_list_scroll_view);
        scrollLayout.setEnable(true);
        scrollLayout.setNestedScrollEnable(true);

        // initMenu sets menuRadioGroup and its listener before the check below. If the check
        // changes the selection, the listener shows the matching tab and writes tabType back.
        initMenu((ViewGroup) view);
        if (null != menuRadioGroup) {
            menuRadioGroup.check(getMenuIdForType(tabType));
        }
        refresh();
    }

    @Override
    public void refresh() {
        // A logged-in user first runs a refresh request, and the tabs load only on success; on
        // failure the error is shown and the tabs are left as they were. A guest loads at once.
        if (GlinkScreenHelper.isLoggedIn()) {
            ApiRequests.refreshRequest(getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(@NonNull Response data) {
                    MediaTabs.loadMedia(tabs);
                    restoreSelectedTab();
                }

                @Override
                public void onFailure(@NonNull PlugError error) {
                    showError(error);
                }
            });
        } else {
            MediaTabs.loadMedia(tabs);
            restoreSelectedTab();
        }
    }

    /**
     * Any non-null login event triggers a refresh, whatever login state it reports.
     */
    @Subscribe
    public void onLoginEvent(LoginHelper.LoginEvent loginEvent) {
        if (null != loginEvent) {
            refresh();
        }
    }

    /**
     * Only a completed join refreshes; an event with joined false is ignored.
     */
    @Subscribe
    public void onCafeJoinEvent(CafeJoinView.JoinEvent joinEvent) {
        if (null != joinEvent && joinEvent.joined) {
            refresh();
        }
    }

    /**
     * Finds the group and both buttons in the inflated layout and themes the buttons. The listener
     * is the one place that switches the shown tab content and updates tabType.
     */
    private void initMenu(ViewGroup viewGroup) {
        menuRadioGroup = viewGroup.findViewById(R.id.media_menu_radio_group);
        RadioButton imageButton = viewGroup.findViewById(R.id.media_menu_image);
        MenuRadioButton videoButton = viewGroup.findViewById(R.id.media_menu_video);

        GlinkScreenHelper.getTheme().applyTheme(imageButton, false);
        GlinkScreenHelper.getTheme().applyTheme(videoButton, false);
        menuRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            MediaTabs.selectTab(tabs, viewGroup, checkedId);
            // A menu id that matches no tab maps to PHOTOS.
            tabType = getTypeForMenuId(checkedId);
        });
    }

    /**
     * Both branches check the button for tabType. When a button was already checked, the tab
     * content is also restored directly, because checking an already-checked id does not fire the
     * change listener.
     */
    private void restoreSelectedTab() {
        // RadioGroup reports -1 when no button is checked.
        if (menuRadioGroup.getCheckedRadioButtonId() == -1) {
            menuRadioGroup.check(getMenuIdForType(tabType));
        } else {
            menuRadioGroup.check(getMenuIdForType(tabType));
            MediaTabs.restoreTab(this.tabs, getMenuIdForType(tabType));
        }
    }

    /**
     * Returns the menu id of the first tab with the given type. If no tab matches, the result is
     * R.id.media_menu_image.
     */
    private int getMenuIdForType(MediaTab.Type tabType) {
        int menuId = R.id.media_menu_image;
        for (MediaTab tab : tabs) {
            if (tabType.equals(tab.type)) {
                menuId = tab.menuId;
                break;
            }
        }
        return menuId;
    }

    /**
     * Reverse lookup: returns the type of the first tab with this menu id, or PHOTOS if none
     * matches.
     */
    private MediaTab.Type getTypeForMenuId(int menuId) {
        MediaTab.Type tabType = MediaTab.Type.PHOTOS;
        for (MediaTab tab : tabs) {
            if (menuId == tab.menuId) {
                tabType = tab.type;
                break;
            }
        }
        return tabType;
    }

    /**
     * Only PHOTOS and VIDEOS send a scene-enter event; a null or any other type sends nothing.
     */
    private void trackSceneEnter() {
        if (null != tabType) {
            if (tabType == MediaTab.Type.PHOTOS) {
                ClickStatistics.trackSceneEnter(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);
            } else if (tabType == MediaTab.Type.VIDEOS) {
                ClickStatistics.trackSceneEnter(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
            }
        }
    }
}
