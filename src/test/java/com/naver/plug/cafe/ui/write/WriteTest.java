/*
 * Robolectric tests of writing cafe articles and Moot posts, run with ShadowDKActivity standing in
 * for the game activity and a StubApiServer answering requests. openList opens the community in a
 * fixed order: init, lounge number, OpenCommunity, login, openArticles. It waits on
 * StubApiServer.awaitRequests after each step, so the next step sees the answered requests. Pages
 * are read from FragmentManagerHolder, and top is the most recently added one. The tests cover new
 * and edited articles in the list, an empty subject refused with the API's message, a Moot post
 * and a refused one shown as an alert, and a write target passed to Glink.startHome.
 */
package com.naver.plug.cafe.ui.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.articles.ArticlesFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentView;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.stub.StubApiServer;
import com.soltelix.sm.DKActivity;
import com.soltelix.sm.ShadowDKActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Writing articles and Moot posts from the community as the game opens it, signed in, over the stub API. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDKActivity.class)
public class WriteTest {

    private DKActivity activity;
    /**
     * JUnit makes a new instance per test, so each test gets its own server, started in setUp and
     * stopped in tearDown.
     */
    private final StubApiServer server = new StubApiServer();

    @Before
    public void setUp() {
        GlinkScreenHelper.reset();
        activity = Robolectric.buildActivity(DKActivity.class).setup().get();
        server.start();
    }

    @After
    public void tearDown() {
        // The community screen for this activity is closed first, then the server is stopped.
        GlinkScreenHelper.close(activity);
        server.stop();
    }

    /** Opens the community on the lounge (-1: the cafe), signs in and opens the menu's (board's) list. */
    private View openList(int loungeNo, int menuId) {
        // Each step below is followed by awaitRequests, so the next step acts on the state the
        // previous step's requests produced.
        GlinkScreenHelper.init(activity);
        GlinkScreenHelper.getLoungeSettings().setLoungeNo(loungeNo);
        activity.OpenCommunity();
        StubApiServer.awaitRequests();
        LoginHelper.getInstance().login(activity, null);
        StubApiServer.awaitRequests();
        // The page added last after opening the menu is the list page that is returned.
        TabsHelper.openArticles(menuId, true, false);
        StubApiServer.awaitRequests();
        return top();
    }

    /**
     * The last fragment in the holder is the page on top; with no fragments, get(-1) throws.
     */
    private static View top() {
        List<FragmentView> pages = FragmentManagerHolder.getInstance().getFragments();
        return pages.get(pages.size() - 1);
    }

    /** Types into the write page on top and taps its post button. */
    private static void write(String subject, String content) {
        View page = top();
        ((EditText) page.findViewById(R.id.write_subject)).setText(subject);
        ((EditText) page.findViewById(R.id.write_content)).setText(content);
        // Posting sends the request, and awaitRequests lets its answer come back before the caller
        // checks toasts or pages.
        page.findViewById(R.id.write_post).performClick();
        StubApiServer.awaitRequests();
    }

    /**
     * Every tap first advances the main looper clock by a second, so taps made in quick succession
     * in a loop are not swallowed.
     */
    private static void tap(View root, int id) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past SafeClickListener's double-tap guard
        root.findViewById(id).performClick();
        StubApiServer.awaitRequests();
    }

    private static Article article(ListView list, int position) {
        // Article positions are counted after the header views, e.g. with one header, article 0 is
        // list item 1.
        return ((ArticlesAdapter.ArticleItem) list.getItemAtPosition(list.getHeaderViewsCount() + position)).article;
    }

    @Test
    public void twoArticlesWrittenInAMenuShowAtTheTopOfItsList() {
        View page = openList(-1, 3);
        ListView list = ((ArticlesFragmentView) page).getListView();
        // Each round opens the write page from the list, posts, and expects the saved toast with
        // the list page back on top, which means the write page closed after saving.
        for (String subject : new String[] {"First raid", "Second raid"}) {
            tap(page, R.id.article_write);
            write(subject, "We won.");
            assertEquals("Your post was saved.", ShadowToast.getTextOfLatestToast());
            assertTrue(top() == page);
        }
        // Newest first: the article written second heads the list.
        assertEquals("Second raid", article(list, 0).subject);
        assertEquals("First raid", article(list, 1).subject);
    }

    @Test
    public void anArticleEditedFromItsMenuShowsTheNewText() {
        ListView list = ((ArticlesFragmentView) openList(-1, 3)).getListView();
        tap(top(), R.id.article_write);
        write("Drafted", "v1");
        // The editor is opened directly by the article id read from the list, not through the
        // list's own buttons.
        ArticleActions.openEditor(activity, article(list, 0).articleId);
        StubApiServer.awaitRequests();
        // The editor comes up filled with the stored subject.
        assertEquals("Drafted", ((TextView) top().findViewById(R.id.write_subject)).getText().toString());
        write("Final", "v2");
        assertEquals("Final", article(list, 0).subject);
        // Log entries read "METHOD path -> status"; the edit goes out as a PUT to the article's
        // own path and is answered 200.
        assertTrue(server.getLog().contains("PUT /api/cafes/28866679/articles/" + article(list, 0).articleId + " -> 200"));
    }

    @Test
    public void anEmptySubjectIsRefusedWithTheApisMessageAndNothingIsStored() {
        View page = openList(-1, 3);
        tap(page, R.id.article_write);
        // A subject of one space is refused with the API's message, and the write page stays on
        // top with the typed content kept.
        write(" ", "no subject");
        assertEquals("Enter a subject.", ShadowToast.getTextOfLatestToast());
        assertEquals("no subject", ((TextView) top().findViewById(R.id.write_content)).getText().toString());
        // After going back to the list, the refused text is not the newest article.
        TabsHelper.popBack();
        StubApiServer.awaitRequests();
        ListView list = ((ArticlesFragmentView) page).getListView();
        assertFalse("no subject".equals(article(list, 0).subject));
        // The count leaves out header and footer views, so it counts articles only; it stays at
        // 10.
        assertEquals(10, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void aMootPostShowsInItsBoardAndARefusedOneShowsTheAlert() {
        // With lounge 1 and menu 11, the page is a Moot board with its own write button and post
        // list.
        View board = openList(1, 11);
        tap(board, R.id.moot_articles_write);
        write("Castle tour", "Come see.");
        assertEquals("Your post was saved.", ShadowToast.getTextOfLatestToast());
        ListView posts = (ListView) board.findViewById(R.id.moot_articles_posts);
        // The new post is the adapter's first item.
        assertEquals("Castle tour", ((Post) posts.getAdapter().getItem(0)).getTitle());

        tap(board, R.id.moot_articles_write);
        write("", "untitled");
        // A refused Moot post shows its message in a dialog's alert_message rather than a toast,
        // and the log records the 400 answer.
        TextView message = (TextView) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.alert_message);
        assertEquals("Enter a title.", message.getText().toString());
        assertTrue(server.getLog().contains("POST /api/moot/lounges/1/boards/11/posts -> 400"));
    }

    @Test
    public void startHomeWithAWriteTargetOpensTheWritePageOfItsMenu() {
        // A WRITE target with writeMenuId 4 opens the write page directly, titled from
        // write_new_title formatted with the menu id.
        StartTo write = new StartTo(StartTo.Target.WRITE, Tab.Type.BANNERS);
        write.writeMenuId = 4;
        Glink.startHome(activity, write);
        StubApiServer.awaitRequests();
        assertTrue(top() instanceof WriteFragmentView);
        assertEquals(activity.getString(R.string.write_new_title, 4),
                ((TextView) top().findViewById(R.id.write_title)).getText().toString());
    }
}
