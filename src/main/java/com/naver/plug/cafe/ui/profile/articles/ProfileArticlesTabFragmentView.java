/*
 * Shows the articles tab area of a profile screen. The factory methods pack the writer flag, the
 * initial tab type and the profile id into arguments, and onCreate reads the id and flag back.
 * onViewCreated then builds the tab list from the profile id. When the user is logged in, tab
 * setup waits for a cafe status response so a streaming tab can be shown or hidden; otherwise the
 * basic tabs are set up at once. Both setup paths theme the buttons, hide the like tab for
 * non-writers, attach the checked-change listener and then check the requested tab, falling back
 * to the write tab.
 */
package com.naver.plug.cafe.ui.profile.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.streaming.StreamingDialogHelper;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.List;

/**
 * 프로필. 글 탭을 관리하는 View
 */
public class ProfileArticlesTabFragmentView extends PlugFragmentView {

    /**
     * Argument keys shared by newInstance and the readers below; the profile id key is written as
     * a literal in both newInstance and onCreate, so the two strings must stay identical.
     */
    private static final String ARG_IS_WRITER = "com.naver.glink.IS_WRITER";
    private static final String ARG_SELECTED_TAB_TYPE = "com.naver.glink.ARG_SELECTED_TAB_TYPE";

    /**
     * Profile id to view.
     * "-1" when none is given.
     */
    private String otherProfileId;
    /**
     * Read from the arguments in onCreate; the only thing it decides here is whether the like tab
     * is visible.
     */
    private boolean isWriter;
    /**
     * Package-visible and filled in onViewCreated; the checked-change listener reads it each time
     * a tab is checked, so it must be set before any listener is attached.
     */
    List<ProfileTab> tabs;

    public ProfileArticlesTabFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * @param typeToSelect 처음 선택할 탭 타입
     *
     * @return ProfileArticlesTabFragmentView
     */
    public static ProfileArticlesTabFragmentView newInstance(Context context, boolean isWriter, ProfileTab.Type typeToSelect) {
        // Delegates with the profile id "-1", so ProfileTabHelper.createTabs later receives that
        // value rather than null.
        return newInstance(context, isWriter, typeToSelect, "-1");
    }

    public static ProfileArticlesTabFragmentView newInstance(Context context, boolean isWriter, ProfileTab.Type selectedTabType, String otherProfileId) {
        Bundle args = new Bundle();
        // This key must match the one read in onCreate, or otherProfileId ends up null.
        args.putString("com.naver.glink.OTHER_PROFILE_ID", otherProfileId);
        args.putBoolean(ARG_IS_WRITER, isWriter);
        // The selected type is not read in onCreate; each setup method reads it from the arguments
        // when the radio group is wired.
        args.putSerializable(ARG_SELECTED_TAB_TYPE, selectedTabType);
        ProfileArticlesTabFragmentView fragmentView = new ProfileArticlesTabFragmentView(context);
        fragmentView.setArguments(args);
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, otherProfileId stays null and isWriter stays false, which hides the
        // like tab.
        if (getArguments() != null) {
            otherProfileId = getArguments().getString("com.naver.glink.OTHER_PROFILE_ID");
            isWriter = getArguments().getBoolean(ARG_IS_WRITER);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied; the suppression covers that lint warning.
        return inflater.inflate(R.layout.fragment_profile_articles_tab, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().info(getClass().getSimpleName() + ": Hi");
        super.onViewCreated(view, savedInstanceState);
        // Tabs must exist before either setup path runs, because the checked-change listener and
        // getTabButtonId both read this list.
        tabs = ProfileTabHelper.createTabs(otherProfileId);

        // init scroll layout
        ScrollListenerLayout scrollListenerLayout = view.findViewById(R.id.profile_list_scroll_view);
        scrollListenerLayout.setEnable(true);
        scrollListenerLayout.setNestedScrollEnable(true);

        // 로그인 상태에서는 카페 상태 응답에 따라 탭(스트리밍 탭 포함)을 구성
        if (GlinkScreenHelper.getInstance().isLoggedIn()) {
            // Tab setup runs only from the success callback, so until a response arrives the radio
            // group has no listener and no tab is checked; the cast in the callback assumes the
            // response is a CafeStatusResponse.
            ApiRequests.requestCafeStatus(getContext(), new RequestListener<Response>() {

                @Override
                public void onSuccess(@NonNull Response response) {
                    setupTabsFromResponse((ViewGroup) view, (Responses.CafeStatusResponse) response);
                }
            });
        } else {
            setupBasicTabs((ViewGroup) view);
        }
    }

    /**
     * Logged-out path: the streaming button is neither themed nor hidden here, so its visibility
     * stays as inflated.
     */
    private void setupBasicTabs(ViewGroup view){
        // setup tabs
        final View tabRadioGroupLayout = view.findViewById(R.id.menu_tab_layout);
        final RadioGroup radioGroup = tabRadioGroupLayout.findViewById(R.id.profile_menu_radio_group);
        final RadioButton writeButton = tabRadioGroupLayout.findViewById(R.id.profile_write_tab);
        final RadioButton commentButton = tabRadioGroupLayout.findViewById(R.id.profile_comment_tab);
        final RadioButton likeButton = tabRadioGroupLayout.findViewById(R.id.profile_like_tab);

        GlinkScreenHelper.getTheme().applyTheme(writeButton, false);
        GlinkScreenHelper.getTheme().applyTheme(commentButton, false);
        GlinkScreenHelper.getTheme().applyTheme(likeButton, false);

        // The like tab is shown only when isWriter is true, matching the response path below.
        if (isWriter == false) {
            // 작성자가 아니면 좋아요 탭을 숨김
            likeButton.setVisibility(View.GONE);
        } else {
            likeButton.setVisibility(View.VISIBLE);
        }

        // Attaching the listener before radioGroup.check lets the initial selection be handled by
        // ProfileTabHelper.onTabChecked like any later tap.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> ProfileTabHelper.onTabChecked(tabs, view, checkedId)); // setup after all tabs initialized

        // Falls back to WRITE when there are no arguments or no type was stored; for example,
        // newInstance(ctx, true, null) ends up selecting the write tab.
        ProfileTab.Type selectedType = getArguments() == null ? null : (ProfileTab.Type) getArguments().getSerializable(ARG_SELECTED_TAB_TYPE);
        selectedType = selectedType == null ? ProfileTab.Type.WRITE : selectedType;
        int tabButtonId = ProfileTabHelper.getTabButtonId(tabs, selectedType);
        // A button id of 0 is not a valid view id, so it is replaced with the write tab's id
        // before checking.
        tabButtonId = tabButtonId == 0 ? R.id.profile_write_tab : tabButtonId;
        radioGroup.check(tabButtonId); // select requested tab

    }

    /**
     * Logged-in path: same steps as setupBasicTabs, plus the streaming tab, whose visibility comes
     * from the cafe status response.
     */
    private void setupTabsFromResponse(ViewGroup view, Responses.CafeStatusResponse cafeStatusResponse){
        // setup tabs
        final View tabRadioGroupLayout = view.findViewById(R.id.menu_tab_layout);
        final RadioGroup radioGroup = tabRadioGroupLayout.findViewById(R.id.profile_menu_radio_group);
        final RadioButton writeButton = tabRadioGroupLayout.findViewById(R.id.profile_write_tab);
        final RadioButton commentButton = tabRadioGroupLayout.findViewById(R.id.profile_comment_tab);
        final RadioButton likeButton = tabRadioGroupLayout.findViewById(R.id.profile_like_tab);
        final RadioButton streamingButton = tabRadioGroupLayout.findViewById(R.id.profile_streaming_tab);

        GlinkScreenHelper.getTheme().applyTheme(writeButton, false);
        GlinkScreenHelper.getTheme().applyTheme(commentButton, false);
        GlinkScreenHelper.getTheme().applyTheme(likeButton, false);
        GlinkScreenHelper.getTheme().applyTheme(streamingButton, false);

        // A null response returns after theming but before the listener is attached and a tab is
        // checked, so the tab area is left with no selection.
        if (cafeStatusResponse == null) return;
        if (isWriter == false) {
            // 작성자가 아니면 좋아요 탭을 숨김
            likeButton.setVisibility(View.GONE);
        } else {
            likeButton.setVisibility(View.VISIBLE);
        }

        // The streaming tab needs both a live cafe status and RTMP availability; if either is
        // false it is hidden.
        if (cafeStatusResponse.live && StreamingDialogHelper.isRtmpAvailable()) {
            streamingButton.setVisibility(View.VISIBLE);
        } else {
            streamingButton.setVisibility(View.GONE);
        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> ProfileTabHelper.onTabChecked(tabs, view, checkedId)); // setup after all tabs initialized

        // Same fallback as the basic path: a missing type becomes WRITE, and a button id of 0
        // becomes the write tab.
        ProfileTab.Type selectedType = getArguments() == null ? null : (ProfileTab.Type) getArguments().getSerializable(ARG_SELECTED_TAB_TYPE);
        selectedType = selectedType == null ? ProfileTab.Type.WRITE : selectedType;
        int tabButtonId = ProfileTabHelper.getTabButtonId(tabs, selectedType);
        tabButtonId = tabButtonId == 0 ? R.id.profile_write_tab : tabButtonId;
        radioGroup.check(tabButtonId); // select requested tab
    }

}
