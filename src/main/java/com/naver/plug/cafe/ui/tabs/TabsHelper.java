/*
 * Navigation through one shared back stack held by FragmentManagerHolder. addTabs puts the tabs
 * container at the bottom of the stack. The open methods build a page, usually choosing a cafe or
 * a Moot variant, and push it above the tabs under a tag that starts with "plug.sdk.child.". Most
 * pages go through addTab into the tabs view's tab_contents area, while the write and info pages
 * go into glink_contents. Those child tags are what popToFirstChild and popToLastChild search for.
 * Tab lists come from the TabFactory set with setProvider.
 */
package com.naver.plug.cafe.ui.tabs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.api.Articles.ArticleQuery;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.ReplyRequest;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.CafeInfoFragmentView;
import com.naver.plug.cafe.ui.article.ArticleFragmentView;
import com.naver.plug.cafe.ui.article.WebViewArticleFragmentView;
import com.naver.plug.cafe.ui.articles.ArticlesFragmentView;
import com.naver.plug.cafe.ui.articles.PopularArticlesFragment;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentView;
import com.naver.plug.cafe.ui.profile.articles.ProfileArticlesTabFragmentView;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.write.WriteFragmentView;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;
import com.naver.plug.moot.ui.articles.MootArticlesFragmentView;
import com.naver.plug.moot.ui.profile.MootLoungeInfoFragmentView;
import com.naver.plug.moot.ui.write.MootWriteFragmentView;
import com.naver.plug.ui.media.AllMediaFragmentView;
import com.naver.plug.ui.profile.ProfileMainFragmentView;
import com.naver.plug.ui.search.SearchArticlesFragmentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper class for navigation between tabs and pages.
 */
@SuppressWarnings("WeakerAccess")
public class TabsHelper {

    /**
     * Log tag used only by logChildTags.
     */
    private static final String TAG = "TabsHelper";

    /**
     * Tag of the tabs container itself; it lacks the child prefix, so child-page pops never select
     * it.
     */
    private static final String TAG_TABS = "plug.sdk.tabs";
    /**
     * Base names for page tags; each is wrapped by childTag before use, and unique pages also get
     * a timestamp appended.
     */
    private static final String TAG_ARTICLE = "article";
    private static final String TAG_LINKED_ARTICLE = "link.article";
    private static final String TAG_ARTICLES = "articles";
    private static final String TAG_ALL_MEDIA = "allMedia";
    private static final String TAG_SEARCH = "search";
    private static final String TAG_PROFILE = "profile";
    private static final String TAG_PROFILE_ARTICLES = "profileArticles";
    private static final String TAG_REPLIES = "replies";
    private static final String TAG_WRITE = "write";
    private static final String TAG_INFO = "cafeInfo";

    /**
     * Null until setProvider runs; getTabTypes, getTabs and getTabsOfTypes call it directly and
     * throw a NullPointerException before then.
     */
    private static TabFactory provider;

    public static void addTabs(Context context, View parentView, StartTo startTo) {

        // The tabs view must exist before any child page is opened, because addTab and the other
        // open methods attach their pages inside getTabsView().
        TabsFragmentView fragment = TabsFragmentView.newInstance(context, startTo);

        // The tabs are the bottom back-stack entry, so Back closes the screen once they are all
        // that is left (MainFragmentView.goToPreviousPage).
        getFragmentManager().beginTransaction()
                .add(fragment, TAG_TABS, (ViewGroup) parentView, R.id.glink)
                .addToBackStack(TAG_TABS)
                .commit();

    }

    public static TabsFragmentView getTabsView() {
        return (TabsFragmentView) getFragmentManager().findByTag(TAG_TABS);
    }

    public static void setProvider(TabFactory tabFactory) {
        provider = tabFactory;
    }

    public static List<Tab.Type> getTabTypes(boolean hasLiveTab) {
        return provider.getTabTypes(hasLiveTab);
    }

    static List<Tab> getTabs() {
        return provider.createDefaultTabs();
    }

    public static List<Tab> getTabsOfTypes(List<Tab.Type> types) {
        return provider.createTabs(types);
    }

    /**
     * Prefixes a page tag, e.g. "write" becomes "plug.sdk.child.write"; isChildTag recognizes
     * exactly this prefix.
     */
    private static String childTag(String tag) {
        return String.format("plug.sdk.child.%s", tag);
    }

    private static boolean isChildTag(String tag) {
        // Null or empty back-stack names count as not child tags.
        return !TextUtils.isEmpty(tag) && tag.startsWith("plug.sdk.child.");
    }

    public static void openArticle(int articleId) {

        FragmentView fragment;

        // Cafe screens show the article in a web view; any other screen uses the Moot article
        // page.
        if (GlinkScreenHelper.isCafe()) {
            fragment = WebViewArticleFragmentView.newInstance(
                    GlinkScreenHelper.getContext(),
                    articleId
            );
        } else {
            fragment = MootArticleFragmentView.create(
                    GlinkScreenHelper.getContext(),
                    articleId
            );

        }

        // Unique tag, so opening another article stacks on top instead of replacing this one.
        addTab(fragment, childTag(TAG_ARTICLE), true);

    }

    public static void openArticleById(int menuId, int boardId, int articleId) {

        FragmentView fragment;

        // Same choice as openArticle; only articleId reaches the page.
        if (GlinkScreenHelper.isCafe()) {
            fragment = WebViewArticleFragmentView.newInstance(
                    GlinkScreenHelper.getContext(),
                    articleId
            );
        } else {
            fragment = MootArticleFragmentView.create(
                    GlinkScreenHelper.getContext(),
                    articleId
            );
        }

        addTab(fragment, childTag(TAG_ARTICLE), true);

    }

    public static void openLinkedArticle(int articleId) {
        // Always the web-view page, and not unique: a second linked article pops the first one
        // before it is added.
        addTab(WebViewArticleFragmentView.newInstance(
                GlinkScreenHelper.getContext(),
                articleId
        ), childTag(TAG_LINKED_ARTICLE), false);
    }

    public static void openArticles(int menuId, boolean isPopularMode, boolean isOpenAfterClosing) {

        FragmentView fragment;

        // Chooses by the settings' Moot mode rather than by isCafe, unlike the article pages.
        if (GlinkScreenHelper.getSettings().isMootMode()) {

            fragment = MootArticlesFragmentView.newInstance(
                    GlinkScreenHelper.getContext(),
                    menuId,
                    isPopularMode
            );

        } else {

            fragment = ArticlesFragmentView.newInstance(
                    GlinkScreenHelper.getContext(),
                    menuId,
                    isPopularMode
            );
        }

        // isOpenAfterClosing becomes addTab's isUniqueTab. True stacks a new list page; false
        // first pops the list already under this tag.
        addTab(fragment, childTag(TAG_ARTICLES), isOpenAfterClosing);

    }

    /** The menu's article list; isWrite (StartTo WRITE) opens the menu's write page over it. */
    public static void openMenu(int menuId, boolean isWrite, boolean isOpenAfterClosing) {
        // The list is pushed first, so the write page lands above it and Back returns to the list.
        openArticles(menuId, false, isOpenAfterClosing);
        if (isWrite) {
            openWrite(WritingArticle.forMenu(menuId));
        }
    }

    public static void openPopularArticles(boolean isOpenAfterClosing) {

        FragmentView fragment = PopularArticlesFragment.newInstance(
                GlinkScreenHelper.getContext()
        );

        // Shares the articles tag with openArticles, so a non-unique open also pops a regular list
        // page.
        addTab(fragment, childTag(TAG_ARTICLES), isOpenAfterClosing);
    }

    public static void openAllMedia(Menu menu) {

        addTab(AllMediaFragmentView.newInstance(
                GlinkScreenHelper.getContext(),
                menu
        ), childTag(TAG_ALL_MEDIA), false);

    }

    public static void openSearch(Menu menu) {

        FragmentView fragment = SearchArticlesFragmentView.newInstance(
                GlinkScreenHelper.getContext(),
                menu
        );

        addTab(fragment, childTag(TAG_SEARCH), true);

    }

    public static void openProfile(String writer, boolean isMyProfile) {

        // The my-profile flag reaches the page only on cafe screens; elsewhere it is always false.
        FragmentView fragment = ProfileMainFragmentView.newInstance(
                GlinkScreenHelper.getContext(),
                true,
                writer,
                GlinkScreenHelper.isCafe() && isMyProfile

        );

        // Not unique: opening another profile pops the earlier profile page and everything above
        // it first.
        addTab(fragment, childTag(TAG_PROFILE), false);
    }

    public static void openProfileArticles(String writer, boolean isMyProfile, ProfileTab.Type type) {
        FragmentView fragment = ProfileArticlesTabFragmentView.newInstance(GlinkScreenHelper.getContext(), isMyProfile,
                type, writer);
        addTab(fragment, childTag(TAG_PROFILE_ARTICLES), false);
    }

    public static void openReplies(int focusCommentId, ArticleQuery query, ReplyRequest replyRequest, boolean isRequestFocus) {

        FragmentView fragment = ArticleFragmentView.newInstance(
                GlinkScreenHelper.getContext(),
                focusCommentId,
                query,
                replyRequest,
                isRequestFocus
        );

        // Each reply page gets its own timestamped tag, so reply pages can stack.
        addTab(fragment, childTag(TAG_REPLIES), true);

    }

    public static void openMootReplies(int boardId,
                                       int focusCommentId,
                                       MootResponses.MootBoardPostResponse replyResponse,
                                       Comment focusComment,
                                       boolean isRequestFocus) {

        // Only the board, focus comment and focus flag are passed to the Moot article page.
        FragmentView fragment = MootArticleFragmentView.create(GlinkScreenHelper.getContext(),
                boardId,
                focusCommentId,
                focusComment,
                isRequestFocus
        );

        addTab(fragment, childTag(TAG_REPLIES), true);

    }

    public static void openWrite(WritingArticle writingArticle) {
        openWriteTab(writingArticle, false, false);
    }

    public static void openWriteTab(final WritingArticle writingArticle,
                                    final boolean isResetAfterCancel,
                                    final boolean isReplaceWriteTab) {
        // With no article to write, no page is opened and no request is made.
        if (writingArticle == null) {
            return;
        }

        String tag = childTag(TAG_WRITE);

        // The cafe path adds the page right away; the parameters are final so the Moot callback
        // below can read them.
        if (GlinkScreenHelper.isCafe()) {

            WriteFragmentView fragment = WriteFragmentView.newInstance(
                    GlinkScreenHelper.getContext(),
                    writingArticle,
                    isResetAfterCancel,
                    isReplaceWriteTab
            );

            getFragmentManager().beginTransaction()
                    .add(fragment, tag, getTabsView(), R.id.glink_contents)
                    .addToBackStack(tag)
                    .commit();

        } else {
            // In the non-cafe path the page is only added after community info loads and its
            // boards pass validation; a failure is told in a toast, invalid boards open nothing.
            ApiRequests.requestCommunityInfo(GlinkScreenHelper.getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(@NonNull Response response) {

                    // The response is cast to community info; a different response type would
                    // throw here.
                    MootResponses.MootCommunityInfo info =
                            (MootResponses.MootCommunityInfo) response;
                    if (info.checkBoardsValidation()) {
                        // The community info is set on the article before the write page is built
                        // from it.
                        writingArticle.setCommunityInfo(info);

                        MootWriteFragmentView fragment = MootWriteFragmentView.newInstance(
                                GlinkScreenHelper.getContext(),
                                writingArticle,
                                isResetAfterCancel,
                                isReplaceWriteTab
                        );

                        getFragmentManager().beginTransaction()
                                .add(fragment, tag, getTabsView(), R.id.glink_contents)
                                .addToBackStack(tag)
                                .commit();
                    }
                }

                @Override
                public void onFailure(@NonNull PlugError error) {
                    // Shows the request error's message; no page is added.
                    Toast.makeText(GlinkScreenHelper.getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void openCafeInfo() {
        String tag = childTag(TAG_INFO);

        PlugFragmentView fragment;

        // Cafe screens get the cafe info page; others get the Moot lounge info page. Both go into
        // glink_contents with the same tag.
        if (GlinkScreenHelper.isCafe()) {

            fragment = CafeInfoFragmentView.newInstance(
                    GlinkScreenHelper.getContext()
            );

        } else {
            fragment = MootLoungeInfoFragmentView.newInstance(
                    GlinkScreenHelper.getContext()
            );
        }

        getFragmentManager().beginTransaction()
                .add(fragment, tag, getTabsView(), R.id.glink_contents)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Both cafe and Moot write pages share one tag; the Moot page is a WriteFragmentView too, so
     * only getMootWriteView's cast throws when the other kind is on the stack.
     */
    public static WriteFragmentView getWriteView() {
        return (WriteFragmentView) getFragmentManager()
                .findByTag(childTag(TAG_WRITE));
    }

    public static MootWriteFragmentView getMootWriteView() {
        // Looks up the same tag as getWriteView.
        return (MootWriteFragmentView) getFragmentManager()
                .findByTag(childTag(TAG_WRITE));
    }

    /**
     * Pops the oldest child page and every page above it, so only the tabs stay; with no child
     * pages nothing happens.
     */
    static void popToFirstChild() {
        List<String> tags = getChildTags();

        if (!tags.isEmpty()) {
            popTo(tags.get(0));
        }
    }

    public static void popToLastChild() {
        List<String> tags = getChildTags();

        if (!tags.isEmpty()) {
            // Pops to the last child tag in the order getBackStackNames returns, leaving the child
            // pages below it.
            popTo(tags.get(tags.size() - 1));
        }
    }

    /**
     * Pops the top page and shows the one below it.
     */
    public static void popBack() {
        getFragmentManager().popBackStack();
    }

    private static void popTo(String tag) {
        // Shared by the child pops and by addTab's replace path.
        getFragmentManager().popBackStack(tag);
    }

    private static void addTab(FragmentView fragmentView, String tag, boolean isUniqueTab) {
        // Unique tabs never collide, e.g. "plug.sdk.child.article" with time 12345 becomes
        // "plug.sdk.child.article12345", which still passes isChildTag. Non-unique tabs first pop
        // any page under the same tag, so only one such page stays on the stack.
        if (isUniqueTab) {
            tag = appendTimestamp(tag);
        } else {
            popTo(tag);
        }

        // The page is placed in the tabs view's tab_contents area and pushed under its final tag,
        // so Back removes it.
        getFragmentManager().beginTransaction()
                .add(fragmentView, tag, getTabsView(), R.id.tab_contents)
                .addToBackStack(tag)
                .commit();
    }

    private static String appendTimestamp(String tag) {
        return tag + System.currentTimeMillis();
    }

    private static FragmentManagerHolder getFragmentManager() {
        return FragmentManagerHolder.getInstance();
    }

    /**
     * Keeps the back-stack names in the order the holder returns them, dropping the tabs entry and
     * any unprefixed name.
     */
    private static List<String> getChildTags() {
        List<String> tags = new ArrayList<>();

        for (String tag : getBackStackNamesOf(getFragmentManager())) {
            if (isChildTag(tag)) {
                tags.add(tag);
            }
        }

        return tags;
    }

    private static List<String> getBackStackNamesOf(FragmentManagerHolder fragmentManager) {

        // A missing holder yields an empty list, so the pop helpers then do nothing.
        return fragmentManager == null ? Collections.emptyList() : fragmentManager.getBackStackNames();

    }

    public static void selectTab(Tab.Type type) {
        // The tab-view helpers below all check for a missing tabs view and then do nothing, or
        // return null.
        TabsFragmentView tabs = getTabsView();
        if (tabs != null) {
            tabs.selectTab(type);
        }
    }

    public static Tab.Type getSelectedTabType() {
        TabsFragmentView tabs = getTabsView();
        return tabs == null ? null : tabs.getSelectedTabType();
    }

    public static void refreshTabs() {
        TabsFragmentView tabs = getTabsView();
        if (tabs != null) {
            // refreshTabs shows the tabs' progress indicator and resetTabs hides it.
            tabs.showProgress();
        }
    }

    public static void resetTabs() {
        TabsFragmentView tabs = getTabsView();
        if (tabs != null) {
            tabs.hideProgress();
        }
    }

    public static void handleResponse(Response response) {
        TabsFragmentView tabs = getTabsView();
        if (tabs != null) {
            // Passes the response to the tabs view, which rebuilds its tabs from it.
            tabs.rebuildTabs(response);
        }
    }

    public static void logChildTags() {
        Log.d(TAG, "getAllChildBackStackNames: " + getChildTags());
    }

}
