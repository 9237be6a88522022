/*
 * Hosts the plug screen's tab bar and the content area of the selected tab. A fresh creation reads
 * a StartTo argument, and loadTabs then decides whether a live tab exists, asking for cafe status
 * only when RTMP streaming is available. It builds the Tab list and one item view per tab in
 * tabsView, and then opens the StartTo target. Selecting a tab adds its view to tab_contents on
 * first use and hides the others in one FragmentManagerHolder transaction, and selectedTabType
 * records the current tab. Cafe status and live alarm events set the hasNew badge flags, which
 * updateBadges redraws. Changing the channel rebuilds all tabs but keeps an already added banners
 * tab.
 */
package com.naver.plug.cafe.ui.tabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.alarm.LiveAlarmHelper;
import com.naver.plug.cafe.alarm.LiveAlarmMessage;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.streaming.StreamingDialogHelper;
import com.naver.plug.cafe.ui.widget.progress.PlugProgressbar;
import com.naver.plug.cafe.util.ClickStatistics;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.DensityUtils;
import com.naver.plug.cafe.util.DeviceUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Lounge;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TabsFragmentView extends PlugFragmentView {

    /**
     * Read from the arguments in onCreate and stays null without them; openStartTo then selects
     * the banners tab.
     */
    private StartTo startTo;

    /**
     * True only once tabs were built from a successful cafe status response; while false,
     * rebuildTabs may replace the tabs one time.
     */
    private boolean tabsReady;
    /**
     * Stays null until tabs are first built, and findTab treats null as empty; it is always
     * replaced whole, never changed in place.
     */
    private List<Tab> tabs;
    private ViewGroup tabsView;
    private PlugProgressbar progressBar;

    /**
     * Stays null until the first switch. bind uses it to mark the activated item, and switchToTab
     * uses it to call onHide on the tab being left.
     */
    private Tab.Type selectedTabType;

    public TabsFragmentView(final Context context) {
        super(context);
    }

    public static TabsFragmentView newInstance(final Context context, final StartTo startTo) {
        TabsFragmentView fragmentView = new TabsFragmentView(context);
        Bundle args = new Bundle();
        // Stored under the same key that onCreate reads back.
        args.putParcelable("com.naver.glink.ARG_START_TO", startTo);
        fragmentView.setArguments(args);
        return fragmentView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            startTo = bundle.getParcelable("com.naver.glink.ARG_START_TO");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(final LayoutInflater inflater) {
        // Inflated without a parent; attaching the view is left to the caller, so the
        // InflateParams lint warning is suppressed.
        return inflater.inflate(R.layout.fragment_tabs, null, false);
    }

    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": Hi");
        super.onViewCreated(v, savedInstanceState);

        tabsView = v.findViewById(R.id.tabs_view);
        progressBar = v.findViewById(R.id.tab_progress);

        // When recreated from saved state, the whole screen is restarted and no tabs are built
        // here; only a fresh creation loads tabs.
        if (savedInstanceState != null) {
            GlinkScreenHelper.restart(getContext());
        }
        else {
            loadTabs();
        }
    }

    /**
     * Selects the requested tab first so the article, menu or media screen opens over that tab;
     * targets not listed only select the tab, and a null startTo selects the banners tab.
     */
    private void openStartTo(StartTo startTo) {
        if (startTo == null) {
            selectTab(Tab.Type.BANNERS);
            return;
        }
        selectTab(startTo.tabType);
        switch (startTo.target) {
            case ARTICLE:
                TabsHelper.openArticle(startTo.articleId);
                break;

            case WRITE:
                TabsHelper.openMenu(startTo.writeMenuId, true, false);
                break;

            case MENU:
                TabsHelper.openMenu(startTo.menuId, false, true);
                break;

            case ALL_VIDEOS:
                TabsHelper.openAllMedia(Menu.allVideos(null));
                break;

            case ALL_IMAGES:
                TabsHelper.openAllMedia(Menu.allImages(null));
                break;

            default:

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Badges are requested again on every resume, so the notice badge reflects the checked
        // time saved when the notice tab was last opened.
        refreshBadges();
    }

    /**
     * Requests cafe status and, only on success, sets hasNew on the NOTICE and STREAMING tabs when
     * they exist, then redraws every item.
     */
    void refreshBadges() {
        ApiRequests.requestCafeStatus(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                final Tab noticeTab = findTab(Tab.Type.NOTICE);
                if (response instanceof Responses.CafeStatusResponse && noticeTab != null) {
                    final Responses.CafeStatusResponse cafeStatus = (Responses.CafeStatusResponse) response;
                    // The newer of the event and notice update times is compared with the time the
                    // notice tab was last opened; for example, checked at 1000, notice at 900 and
                    // event at 1200 give a maximum of 1200, which is greater than 1000, so the
                    // badge shows.
                    long cafeUpdatedAt = Math.max(cafeStatus.eventUpdateTimestamp, cafeStatus.noticeUpdateTimestamp);
                    noticeTab.hasNew = DeviceUtils.getNoticeCheckedTime(getContext()) < cafeUpdatedAt;
                }

                final Tab streamingTab = findTab(Tab.Type.STREAMING);
                if (streamingTab != null) {
                    // The streaming badge stays on while the live alarm is not stale.
                    streamingTab.hasNew = !LiveAlarmHelper.isAlarmStale();
                }

                updateBadges();
            }
        });
    }

    private void loadTabs() {
        showProgress();
        // Without RTMP no live tab is possible, so the status request is skipped; tabs is still
        // null here, so setupTabs falls back to TabsHelper.getTabs().
        if (!StreamingDialogHelper.isRtmpAvailable()) {
            hideProgress();
            tabsReady = false;
            setupTabs(tabsView);
            openStartTo(startTo);
        }
        else {
            ApiRequests.requestCafeStatus(getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(@NonNull Response response) {
                    hideProgress();
                    // Marking the tabs ready here stops a later rebuildTabs call from replacing
                    // them again.
                    tabsReady = true;

                    boolean hasLiveTab = false;
                    if (response instanceof Responses.CafeStatusResponse) {
                        final Responses.CafeStatusResponse cafeStatus = (Responses.CafeStatusResponse) response;
                        // A live tab needs both the server's live flag and RTMP availability on
                        // this device.
                        hasLiveTab = cafeStatus.live && StreamingDialogHelper.isRtmpAvailable();
                    }
                    GlinkScreenHelper.setLiveTabEnabled(getContext(), hasLiveTab);
                    tabs = TabsHelper.getTabsOfTypes(TabsHelper.getTabTypes(hasLiveTab));
                    setupTabs(tabsView);
                    openStartTo(startTo);
                    refreshBadges(); // onResume's may have been answered before the tabs existed
                }

                @Override
                public void onFailure(@NonNull PlugError error) {
                    // On failure the default tabs are shown and tabsReady stays false, so a later
                    // rebuildTabs call with a status response can still replace them.
                    hideProgress();
                    tabsReady = false;
                    setupTabs(tabsView);
                    openStartTo(startTo);
                }
            });
        }
    }

    /**
     * Rebuilds the tabs from a status response only when they were built without one, the response
     * is non-null and a tab list exists; because tabsReady is set at once, this happens only once
     * per view.
     */
    void rebuildTabs(Response response) {
        boolean hasLiveTab = false;
        if (response instanceof Responses.CafeStatusResponse) {
            final Responses.CafeStatusResponse cafeStatus = (Responses.CafeStatusResponse) response;
            hasLiveTab = cafeStatus.live && StreamingDialogHelper.isRtmpAvailable();
        }

        if (!tabsReady && response != null && tabs != null) {
            tabsReady = true;

            // Copied into an ArrayList because the type list may be fixed-size.
            ArrayList<Tab.Type> newTypes = new ArrayList<>(TabsHelper.getTabTypes(hasLiveTab));
            List<Tab> newTabs = TabsHelper.getTabsOfTypes(newTypes);

            replaceTabs(newTabs);
            for (Tab tab : tabs) {
                // Only the banners tab is refreshed; it is the one tab replaceTabs can carry over
                // with its view already on screen, while the other new tabs have never been added.
                if (tab.fragmentView != null && tab.fragmentView.isAttachedToWindow()) {
                    if (tab.type == Tab.Type.BANNERS) {
                        tab.fragmentView.refresh();
                    }
                }
            }

            GlinkScreenHelper.setLiveTabEnabled(getContext(), hasLiveTab);
            // The old item views are removed first; otherwise setupTabs would add the new items
            // after the old ones.
            tabsView.removeAllViews();
            setupTabs(tabsView);
            openStartTo(startTo);
        }
    }

    void replaceTabs(List<Tab> newTabs) {
        // The result follows the order of newTabs, but where the new type matches the kept banners
        // tab, the old Tab object with its added flag and view is used. For example, old [BANNERS
        // (added), NOTICE] and new [BANNERS, NOTICE, STREAMING] give [old BANNERS, new NOTICE, new
        // STREAMING].
        List<Tab> updatedOldTabs = new ArrayList<>();
        final FragmentManagerHolder.Transaction transaction = FragmentManagerHolder.getInstance().beginTransaction();
        Tab reusableBannerTab = null;

        // An already added banners tab is kept; every other old tab view is removed.
        for (Tab oldTab : tabs) {
            if (oldTab.added && oldTab.type == Tab.Type.BANNERS) {
                reusableBannerTab = oldTab;
            }
            else {
                transaction.remove(oldTab.fragmentView);
            }
        }

        for (Tab newTab : newTabs) {
            if (reusableBannerTab != null && reusableBannerTab.type == newTab.type) {
                newTab = reusableBannerTab;
            }
            updatedOldTabs.add(newTab);
        }
        transaction.commit();
        // The list is swapped only after the removals are committed, so it no longer refers to the
        // removed views.
        tabs = Collections.unmodifiableList(updatedOldTabs);
    }

    private void setupTabs(ViewGroup tabsView) {
        tabsView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2));

        // The fallback list is used when no tabs were built from a status response, as in the
        // no-RTMP path or after a failed request.
        if (tabs == null) {
            tabs = TabsHelper.getTabs();
        }

        ViewGroup.LayoutParams lp = tabsView.getLayoutParams();
        // Only one side of the bar is fixed: its width to tabWidth in landscape, or its height to
        // tabHeight in portrait.
        if (GlinkScreenHelper.isLandscape()) {
            lp.width = GlinkScreenHelper.getDimensions().tabWidth;
        }
        else {
            lp.height = GlinkScreenHelper.getDimensions().tabHeight;
        }
        tabsView.setLayoutParams(lp);

        for (Tab tab : tabs) {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab, tabsView, false);
            final View imageView = view.findViewById(R.id.image_view);
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2));

            GlinkScreenHelper.getTheme().apply(imageView);

            // The holder is stored as the view's tag so updateBadges can later find each item's
            // type and rebind it.
            final TabItemHolder itemHolder = new TabItemHolder(tab.type, view);
            itemHolder.bind(tab);
            view.setTag(itemHolder);

            LinearLayout.LayoutParams tabLp;
            int width = GlinkScreenHelper.getDimensions().tabWidth;
            int height = GlinkScreenHelper.getDimensions().tabHeight;

            // Every item gets the full tab width and height, whatever the orientation.
            tabLp = new LinearLayout.LayoutParams(width, height);

            tabsView.addView(view, tabLp);
        }
    }

    /**
     * Walks the item views rather than the tab list, so only items in the bar are rebound; this
     * also refreshes which item is activated.
     */
    private void updateBadges() {
        for (int i = 0; i < tabsView.getChildCount(); i++) {
            final View tabView = tabsView.getChildAt(i);
            if (tabView.getTag() instanceof TabItemHolder) {
                final TabItemHolder itemHolder = (TabItemHolder) tabView.getTag();
                itemHolder.bind(findTab(itemHolder.type));
            }
        }
    }

    public void selectTab(Tab.Type requestTabType) {
        // An unknown type gives a null tab; switchToTab then only hides progress and the keyboard
        // and pops the stack.
        final Tab tab = findTab(requestTabType);
        switchToTab(tab);
    }

    private void switchToTab(final Tab tab) {
        hideProgress();
        hideKeyboard();
        // The pop runs before the null check, so even a selection that changes nothing returns the
        // current stack to its first child.
        TabsHelper.popToFirstChild();
        if (tab == null || tab.fragmentView == null) {
            return;
        }

        FragmentManagerHolder.Transaction transaction = FragmentManagerHolder.getInstance().beginTransaction();

        // The selected tab's view is added only on its first selection, when it is not already
        // found under its tag, and is shown after that. Other tabs are hidden only if the manager
        // already holds them, so tabs that were never added are left alone.
        for (Tab listedTab : tabs) {
            if (listedTab.fragmentView != null) {
                if (listedTab.equals(tab)) {
                    if (!listedTab.added && FragmentManagerHolder.getInstance().findByTag(listedTab.type.fragmentTag) == null) {
                        listedTab.added = true;
                        transaction.add(listedTab.fragmentView, listedTab.type.fragmentTag, this, R.id.tab_contents);
                    }
                    else {
                        transaction.show(listedTab.fragmentView);
                    }
                }
                else {
                    if (FragmentManagerHolder.getInstance().findByTag(listedTab.type.fragmentTag) != null) {
                        transaction.hide(listedTab.fragmentView);
                    }
                }
            }
        }

        transaction.commit();

        // selectedTabType still holds the previous type here, so onHide runs on the old tab before
        // onShow runs on the new one; selecting the current tab again calls both on the same view.
        final Tab currentTab = findTab(selectedTabType);
        if (currentTab != null) {
            currentTab.fragmentView.onHide();
        }
        tab.fragmentView.onShow();

        // Opening the notice tab saves the current time as the checked time that refreshBadges
        // compares against, and clears the badge at once.
        if (Tab.Type.NOTICE.equals(tab.type)) {
            DeviceUtils.setNoticeCheckedTime(getContext(), System.currentTimeMillis());
            tab.hasNew = false;
        }

        // Updated before updateBadges so the newly selected item is drawn as activated.
        selectedTabType = tab.type;
        updateBadges();
    }

    /**
     * Returns the first tab of the type, or null when no tab of that type exists or tabs is still
     * null.
     */
    Tab findTab(Tab.Type tabType) {
        for (Tab tab : tabs == null ? Collections.<Tab>emptyList() : tabs) {
            if (tab.type == tabType) {
                return tab;
            }
        }
        return null;
    }

    public Tab.Type getSelectedTabType() {
        return selectedTabType;
    }

    void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onItemsDialogResult(final ItemsDialogFragmentView.ItemSelectedEvent event) {
        // Events from any items dialog arrive here, but only the channels dialog is handled: the
        // lounge list is fetched again and the choice is confirmed in an alert.
        if (TextUtils.equals(event.tag, "CHANNELS_DIALOG_TAG")) {
            ApiRequests.forMootChannelsRequest.execute(getContext(), new RequestListener() {
                @Override
                public void onSuccess(@NonNull Response response) {
                    this.showChannelDialog((MootResponses.MootLoungesResponse) response);
                }

                public void showChannelDialog(@NonNull final MootResponses.MootLoungesResponse response) {
                    AlertDialogFragmentView.newBuilder(getContext(), getString(R.string.menu_change_channel))
                            .setListener(new AlertDialogFragmentView.AlertDialogListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    // Only the confirm button changes the channel. The item after
                                    // the last lounge selects the Korean cafe.
                                    if (i != DialogInterface.BUTTON_POSITIVE) {
                                        return;
                                    }
                                    // event.position indexes response.data, and a position equal
                                    // to its size is the extra cafe item; with three lounges,
                                    // position 3 chooses lounge -1 with language "ko".
                                    if (GlinkScreenHelper.getLoungeSettings().hasKoreanCafe() && event.position == response.data.size()) {
                                        LoginPreferences.saveLoungeNo(GlinkScreenHelper.getPlugContext(), -1);
                                        GlinkScreenHelper.getLoungeSettings().setLoungeNo(-1);
                                        ClickStatistics.sendClick(JackpotEvent.CLICK.POPUP_CHANNEL_CHANGE, -1, "ko");
                                        changeLounge("ko", -1);
                                    }
                                    else {
                                        final Lounge lounge = response.data.get(event.position);
                                        // Choosing the lounge already in use changes nothing.
                                        boolean loungeChanged = lounge.loungeNo != GlinkScreenHelper.getLoungeSettings().getLoungeNo();

                                        if (loungeChanged) {
                                            // The new lounge is saved to preferences and settings
                                            // before changeLounge requests its status.
                                            LoginPreferences.saveLoungeNo(GlinkScreenHelper.getPlugContext(), (int) lounge.loungeNo);
                                            ClickStatistics.sendClick(JackpotEvent.CLICK.POPUP_CHANNEL_CHANGE, (int) lounge.loungeNo, lounge.langCode);
                                            GlinkScreenHelper.getLoungeSettings().setLoungeNo((int) lounge.loungeNo);
                                            changeLounge(lounge.langCode, (int) lounge.loungeNo);
                                        }
                                    }
                                }
                            }).show();
                }
            });
        }
    }

    private void changeLounge(final String langCode, final int loungeNo) {
        // Does the same rebuild as rebuildTabs but without its once-only guard. It also clears the
        // API cache, stops the live alarm, refreshes badges and always selects the banners tab
        // instead of the StartTo target; a failure only shows the error message.
        ApiRequests.requestLoungeStatus(getContext(), langCode, loungeNo, new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                boolean hasLiveTab = false;
                if (response instanceof Responses.CafeStatusResponse) {
                    final Responses.CafeStatusResponse cafeStatus = (Responses.CafeStatusResponse) response;
                    hasLiveTab = cafeStatus.live && StreamingDialogHelper.isRtmpAvailable();
                }

                ArrayList<Tab.Type> newTypes = new ArrayList<>(TabsHelper.getTabTypes(hasLiveTab));
                List<Tab> newTabs = TabsHelper.getTabsOfTypes(newTypes);

                replaceTabs(newTabs);
                for (Tab tab : tabs) {
                    if (tab.fragmentView != null && tab.fragmentView.isAttachedToWindow()) {
                        if (tab.type == Tab.Type.BANNERS) {
                            tab.fragmentView.refresh();
                        }
                    }
                }

                GlinkScreenHelper.setLiveTabEnabled(getContext(), hasLiveTab);
                tabsView.removeAllViews();
                setupTabs(tabsView);
                ApiRequests.clearCache();
                LiveAlarmHelper.stopLiveAlarm(getContext(), hasLiveTab);
                refreshBadges();
                selectTab(Tab.Type.BANNERS);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Subscribe
    public void onLiveAlarm(final LiveAlarmMessage message) {
        // A null message is ignored; otherwise the streaming badge stays on until the message
        // expires.
        if (message != null) {
            final Tab streamingTab = findTab(Tab.Type.STREAMING);
            if (streamingTab != null) {
                streamingTab.hasNew = !LiveAlarmHelper.isExpired(message);
            }
            updateBadges();
        }
    }

    /**
     * One holder per item view. Its type is fixed when it is built, and bind applies a tab only
     * when the tab has that same type.
     */
    class TabItemHolder {

        final Tab.Type type;
        final View itemView;
        final ImageView icon;
        final ImageView newIcon;

        TabItemHolder(final Tab.Type type, final View itemView) {
            this.type = type;
            this.itemView = itemView;

            icon = itemView.findViewById(R.id.image_view);

            GlinkScreenHelper.getDimensions().resizeView(icon, 19, 19);

            int width = GlinkScreenHelper.getDimensions().tabWidth;
            int height = GlinkScreenHelper.getDimensions().tabHeight;
            // The icon becomes a square sized by the smaller tab side, replacing the earlier
            // 19-by-19 resize; for example, a 60-by-48 tab gives a 48-by-48 icon.
            icon.getLayoutParams().width = Math.min(width, height);
            icon.getLayoutParams().height = Math.min(width, height);

            newIcon = itemView.findViewById(R.id.new_icon);

            // The streaming tab uses the wider live tag, 24 by 14, and other tabs use the 14-by-14
            // new tag; only the portrait right margin differs between the two, 6 dp against 16 dp.
            if (Tab.Type.STREAMING.equals(type)) {
                newIcon.setImageResource(R.drawable.cf_blt_tag_live);

                GlinkScreenHelper.getDimensions().resizeView(newIcon, 24, 14);

                if (GlinkScreenHelper.isLandscape()) {
                    DensityUtils.addRules(newIcon, Arrays.asList(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT));
                    DensityUtils.setMargins(newIcon, 0, DensityUtils.dpToPx(6.0F), DensityUtils.dpToPx(4.0F), 0);
                }
                else {
                    DensityUtils.addRules(newIcon, Arrays.asList(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT));
                    DensityUtils.setMargins(newIcon, 0, DensityUtils.dpToPx(6.0F), DensityUtils.dpToPx(6.0F), 0);
                }
            }
            else {
                newIcon.setImageResource(R.drawable.cf_blt_tag_new);

                GlinkScreenHelper.getDimensions().resizeView(newIcon, 14, 14);

                if (GlinkScreenHelper.isLandscape()) {
                    DensityUtils.addRules(newIcon, Arrays.asList(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT));
                    DensityUtils.setMargins(newIcon, 0, DensityUtils.dpToPx(6.0F), DensityUtils.dpToPx(4.0F), 0);
                }
                else {
                    DensityUtils.addRules(newIcon, Arrays.asList(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT));
                    DensityUtils.setMargins(newIcon, 0, DensityUtils.dpToPx(6.0F), DensityUtils.dpToPx(16.0F), 0);
                }
            }
        }

        void bind(final Tab bindTab) {
            if (bindTab.type == type) {
                // The NONE slot shows no icons and gets no click listener, so it stays empty and
                // cannot be selected.
                if (bindTab.type == Tab.Type.NONE) {
                    icon.setVisibility(View.GONE);
                    newIcon.setVisibility(View.GONE);
                }
                else {
                    // The activated state is read from selectedTabType at bind time, which is why
                    // switchToTab rebinds all items after each switch.
                    itemView.setActivated(type == selectedTabType);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The listener holds this Tab object; after tabs are replaced,
                            // setupTabs builds new items, so clicks reach the new tabs.
                            switchToTab(bindTab);
                        }
                    });
                    icon.setImageResource(bindTab.iconResId);
                    newIcon.setVisibility(bindTab.hasNew ? View.VISIBLE : View.GONE);
                }
            }
        }
    }
}
