/*
 * Checks the cafe list pages in cafe mode: a menu's article list with paging, refresh and taps,
 * the web article's link to its comments, search, the menu picker, popular article cards, count
 * caps in rows, the cafe information page and the profile's tabs. Pages are opened through
 * TabsHelper. They are fetched from FragmentManagerHolder by the "plug.sdk.child." tag prefix, or
 * taken as the last entry of its fragment list, which is the newest page. Each step that sends
 * requests is followed by a wait on the server before its results are read.
 */
package com.naver.plug.cafe.ui.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.article.ArticleFragmentView;
import com.naver.plug.cafe.ui.article.WebViewArticleFragmentView;
import com.naver.plug.cafe.ui.articles.item.ArticleItemHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.profile.articles.ProfileArticlesTabFragmentView;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.CafeInfoFragmentView;
import com.naver.plug.stub.StubApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The article list of a menu, the cafe information page and the profile's article tabs, on the stub API. */
@RunWith(RobolectricTestRunner.class)
public class ArticleListTest {

    private Activity activity;
    private StubApiServer server;

    @Before
    public void setUp() {
        GlinkScreenHelper.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkScreenHelper.init(activity);
        GlinkScreenHelper.getLoungeSettings().setLoungeNo(-1); // the Korean cafe: cafe pages
        server = new StubApiServer();
        server.start();
        Glink.startHome(activity);
        StubApiServer.awaitRequests();
    }

    @After
    public void tearDown() {
        GlinkScreenHelper.close(activity);
        server.stop();
    }

    private static <T> T page(String tag) {
        // The unchecked cast lets each caller name the page type it expects. Because of erasure, a
        // wrong type fails at the caller's assignment, not here.
        @SuppressWarnings("unchecked")
        T page = (T) FragmentManagerHolder.getInstance().findByTag("plug.sdk.child." + tag);
        return page;
    }

    private static ArticlesFragmentView openMenu(int menuId) {
        TabsHelper.openArticles(menuId, true, false);
        StubApiServer.awaitRequests();
        // Returns whatever page now holds the articles tag. The menu-picker test relies on it
        // holding the menu it has just chosen.
        return page("articles");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheMenuPagesOnScrollRefreshesAndOpensATappedArticle() {
        ArticlesFragmentView view = openMenu(3);
        ListView list = view.getListView();
        ArticlesAdapter adapter = view.articlesAdapter;
        assertEquals("Free talk", text(view.headerView, R.id.menu_name));
        // The first page holds 10 articles. A scroll with rows 0 to 9 visible out of all of them
        // asks for the next page, which brings the count to 16.
        assertEquals(10, adapter.getCount());
        Article first = ((ArticlesAdapter.ArticleItem) adapter.getItem(0)).article;

        adapter.onScroll(list, 0, 10, list.getCount());
        StubApiServer.awaitRequests();
        assertEquals(16, adapter.getCount());

        // Turning refreshing on and requesting menu 3 again with false replaces the list with the
        // first 10 articles.
        view.refreshLayout.setRefreshing(true);
        view.articlesAdapter.requestArticles(3, false);
        StubApiServer.awaitRequests();
        assertEquals(10, adapter.getCount());

        View row = adapter.getView(0, null, list);
        assertEquals(first.subject, text(row, R.id.title));
        // Position 1 stands for adapter row 0, because the list's header view takes position 0. A
        // tapped article here opens as a WebViewArticleFragmentView.
        list.performItemClick(row, 1, 0);
        java.util.List<?> pages = FragmentManagerHolder.getInstance().getFragments();
        assertTrue(pages.get(pages.size() - 1) instanceof WebViewArticleFragmentView);
    }

    @Test
    public void theWebArticlePageOpensTheArticlesCommentsPage() {
        ArticlesFragmentView view = openMenu(3);
        ListView list = view.getListView();
        list.performItemClick(view.articlesAdapter.getView(0, null, list), 1, 0);
        StubApiServer.awaitRequests();
        java.util.List<?> pages = FragmentManagerHolder.getInstance().getFragments();
        View web = (View) pages.get(pages.size() - 1);
        // The web page's comments button opens an ArticleFragmentView on top. Its adapter holds
        // the article header and 2 comments.
        web.findViewById(R.id.webview_article_comments).performClick();
        StubApiServer.awaitRequests();
        pages = FragmentManagerHolder.getInstance().getFragments();
        ArticleFragmentView article = (ArticleFragmentView) pages.get(pages.size() - 1);
        View head = article.getListView().getAdapter().getView(0, null, article.getListView());
        assertEquals("Event rewards are great", text(head, R.id.title));
        assertEquals("Comments 3", text(head, R.id.comment_count));
        assertEquals(3, article.getListView().getAdapter().getCount()); // the article and its 2 comments
    }

    @Test
    public void searchFindsAnArticleBeyondTheFirstPageOfItsMenu() {
        LoginHelper.getInstance().login(activity, null);
        StubApiServer.awaitRequests();
        TabsHelper.openSearch(null);
        StubApiServer.awaitRequests();
        java.util.List<?> pages = FragmentManagerHolder.getInstance().getFragments();
        View search = (View) pages.get(pages.size() - 1);
        ((android.widget.EditText) search.findViewById(R.id.search_query)).setText("fight clips");
        search.findViewById(R.id.search_button).performClick();
        StubApiServer.awaitRequests();
        ListView results = (ListView) search.findViewById(R.id.search_results);
        assertEquals("Boss fight clips", ((ArticlesAdapter.ArticleItem) results.getItemAtPosition(0)).article.subject);
    }

    @Test
    public void theMenuPickerOpensTheChosenMenuAndMenuMinusOneShowsItsMessage() {
        ArticlesFragmentView view = openMenu(3);
        // The header's menu button opens an ItemsDialogFragmentView. Selecting item 3 replaces the
        // articles page with menu 4, named Tips.
        view.headerView.findViewById(R.id.menu_list_button).performClick();
        StubApiServer.awaitRequests();
        ItemsDialogFragmentView picker = (ItemsDialogFragmentView) FragmentManagerHolder.getInstance()
                .findByTag(ItemsDialogFragmentView.class.getName());
        picker.select(3);
        StubApiServer.awaitRequests();
        ArticlesFragmentView tips = page("articles");
        assertEquals(4, tips.menuId);
        assertEquals("Tips", text(tips.headerView, R.id.menu_name));

        // Menu -1 opens no list and shows a toast instead.
        openMenu(-1);
        assertEquals("No menu is set up for this tab.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popularArticlesShowAsCardsTwoToARow() {
        TabsHelper.openPopularArticles(false);
        StubApiServer.awaitRequests();
        ArticlesAdapter adapter = ArticleListTest.<PopularArticlesFragment>page("articles").adapter;
        // Position 0 of the popular adapter is one row holding two cards. The first card shows the
        // first article's title, and tapping the second card opens a web article page.
        android.view.ViewGroup row = (android.view.ViewGroup) adapter.getView(0, null, null);
        assertEquals(2, row.getChildCount());
        Article first = ((ArticleListItem) adapter.getItem(0)).cards.get(0).article;
        assertEquals(first.subject, text(row.getChildAt(0), R.id.popular_title_text));
        row.getChildAt(1).performClick();
        java.util.List<?> pages = FragmentManagerHolder.getInstance().getFragments();
        assertTrue(pages.get(pages.size() - 1) instanceof WebViewArticleFragmentView);
    }

    @Test
    public void rowsCapTheirCounts() {
        // With 1000 comments and 10000 reads the row shows 999+ and 9,999+. Rebinding with 999
        // comments shows 999, so the comment cap starts above 999.
        View row = activity.getLayoutInflater().inflate(R.layout.item_article, null);
        Article article = new Article();
        article.subject = "Big";
        article.commentCount = 1000;
        article.readCount = 10000;
        new ArticleItemHolder(row).bind(activity, article, null, null);
        assertEquals("999+", text(row, R.id.comment_count));
        assertEquals("9,999+", text(row, R.id.view_count));
        article.commentCount = 999;
        new ArticleItemHolder(row).bind(activity, article, null, null);
        assertEquals("999", text(row, R.id.comment_count));
    }

    @Test
    public void cafeInfoShowsTheStubCafe() {
        TabsHelper.openCafeInfo();
        StubApiServer.awaitRequests();
        CafeInfoFragmentView info = page("cafeInfo");
        assertEquals("Soltelix Community", text(info, R.id.cafe_name));
        assertEquals("SoltelixTeam", text(info, R.id.member_name));
        // The member count is shown with a grouping comma, 1250 as 1,250, and the counts layout
        // must be visible.
        assertEquals("1,250", text(info, R.id.cafe_member_count));
        assertEquals("342", text(info, R.id.total_article_count));
        assertEquals(View.VISIBLE, info.findViewById(R.id.cafe_count_layout).getVisibility());
    }

    @Test
    public void profileTabsListTheMembersArticlesAndCommentedOnes() {
        LoginHelper.getInstance().login(activity, null);
        StubApiServer.awaitRequests();
        // Member joon's WRITE tab fills profile_list with 7 rows and hides the like tab. Checking
        // the comment tab loads rows into the same list.
        TabsHelper.openProfileArticles("joon", false, ProfileTab.Type.WRITE);
        StubApiServer.awaitRequests();
        ProfileArticlesTabFragmentView profile = page("profileArticles");
        android.view.ViewGroup list = (android.view.ViewGroup) profile.findViewById(R.id.profile_list);
        assertEquals(7, list.getChildCount());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_like_tab).getVisibility());

        ((RadioButton) profile.findViewById(R.id.profile_comment_tab)).setChecked(true);
        StubApiServer.awaitRequests();
        assertTrue(list.getChildCount() > 0);
    }

    @Test
    public void profileStreamingTabListsTheMembersStreamsAndVideos() {
        LoginHelper.getInstance().login(activity, null);
        StubApiServer.awaitRequests();
        // The STREAMING tab puts its list in child 1 of the scroll frame. With a live message, one
        // live stream and two videos, row 3 is the second video.
        TabsHelper.openProfileArticles("luna", false, ProfileTab.Type.STREAMING);
        StubApiServer.awaitRequests();
        ProfileArticlesTabFragmentView profile = page("profileArticles");
        android.view.ViewGroup frame = profile.findViewById(R.id.profile_list_scroll_view);
        ListView list = frame.getChildAt(1).findViewById(R.id.streamings_list);
        assertEquals(4, list.getAdapter().getCount()); // live message, 1 live stream, 2 videos
        assertEquals("First clear of the tower", text(list.getAdapter().getView(3, null, list), R.id.streaming_title));
    }
}
