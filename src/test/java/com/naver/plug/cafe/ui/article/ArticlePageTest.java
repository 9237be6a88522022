/*
 * Exercises the article page in cafe mode. It loads article 14 with its last comment page, pages
 * back, refreshes, writes, edits and deletes comments, opens replies, likes, reports and signs in
 * on demand. open adds an ArticleFragmentView to the tab contents through FragmentManagerHolder
 * and waits for its requests. The helpers act as a user would: clicks on views, the input's save
 * button, the alert's positive button and a popup's item listener, each followed by a wait on the
 * server. Checks read the adapter and freshly built rows, and called searches the server log for a
 * request prefix.
 */
package com.naver.plug.cafe.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.ReplyRequest;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.stub.StubApiServer;
import com.naver.plug.ui.profile.ProfileMainFragmentView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** The article page (article and replies modes) and its comment input, on the stub API. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePageTest {

    /** Article 14: 23 comments (20 + 3 on the last page); comment 1001 has 22 replies. */
    private static final int ARTICLE = 14;

    private Activity activity;
    private StubApiServer server;
    /**
     * A singleton shared by every helper. Pages are found in it by tag or by their position in its
     * fragment list.
     */
    private final FragmentManagerHolder holder = FragmentManagerHolder.getInstance();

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

    private ArticleFragmentView open() {
        ArticleFragmentView view = ArticleFragmentView.newInstance(GlinkScreenHelper.getContext(), ARTICLE);
        // The page is added to the back stack under its own tag, over the tab contents, so it sits
        // above the home screen.
        holder.beginTransaction().add(view, "test.article", TabsHelper.getTabsView(), R.id.tab_contents)
                .addToBackStack("test.article").commit();
        StubApiServer.awaitRequests();
        return view;
    }

    private void signIn() {
        LoginHelper.getInstance().login(activity, null);
        StubApiServer.awaitRequests();
    }

    private static ArticleAdapter adapter(ArticleFragmentView view) {
        // Casts the list's adapter. open has already waited, so the adapter holds the loaded
        // article.
        return (ArticleAdapter) view.getListView().getAdapter();
    }

    private static View row(ArticleFragmentView view, int position) {
        // Builds a fresh row with no convert view, so each call reflects the adapter's data at
        // that moment rather than a view the list kept.
        return adapter(view).getView(position, null, view.getListView());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Prefix match against each server log entry. Any matching entry since the server started
     * counts, so one call and two calls look the same.
     */
    private boolean called(String call) {
        for (String line : server.getLog()) {
            if (line.startsWith(call)) {
                return true;
            }
        }
        return false;
    }

    private TextInputFragmentView input() {
        return (TextInputFragmentView) holder.findByTag(TextInputFragmentView.class.getName());
    }

    private void submit(String text) {
        TextInputFragmentView input = input();
        ((EditText) input.findViewById(R.id.comment_edit)).setText(text);
        input.findViewById(R.id.comment_save).performClick();
        StubApiServer.awaitRequests();
    }

    private void confirm() {
        // Taps the positive button of the alert found under AlertDialogFragmentView's class name.
        // This answers the delete and report confirmations and the sign-in question alike.
        holder.findByTag(AlertDialogFragmentView.class.getName()).findViewById(R.id.alert_positive).performClick();
        StubApiServer.awaitRequests();
    }

    private void pickMenu(ArticleFragmentView view, ReplyRequest comment, int itemId) {
        // Opens the comment menu, takes the popup Robolectric recorded last, and calls its item
        // listener directly with the item found by id, as a tap on that item would.
        view.showCommentMenu(view.getListView(), comment);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        StubApiServer.awaitRequests();
    }

    private static void pull(View view) {
        // A down at y 10, a move to y 400 and an up, 10 ms apart, make a 390 px downward drag that
        // the test expects the swipe-refresh layout to take as a pull.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void theArticleShowsItsLastCommentsPagesBackRefreshesAndSendsTheRead() {
        ArticleFragmentView view = open();
        ArticleAdapter adapter = adapter(view);
        assertEquals("What music do you play to?", text(row(view, 0), R.id.title));
        // The header reads 48 while only 3 comments are loaded, so this count is not the size of
        // the loaded list.
        assertEquals("Comments 48", text(row(view, 0), R.id.comment_count));
        assertEquals(3, adapter.getComments().size());
        assertEquals(5, adapter.getCount()); // article, previous row, 3 comments
        // Opening the article also sends its read request, which is found in the server log.
        assertTrue(called("POST /api/cafes/28866679/articles/14/read"));

        // Tapping the previous row loads the earlier page. The 20 and 3 comments make 23, starting
        // at comment 1001, and the previous row is gone, so 23 comments plus the article make 24
        // rows.
        row(view, 1).performClick();
        StubApiServer.awaitRequests();
        assertEquals(23, adapter.getComments().size());
        assertEquals(1001, adapter.getComment(0).commentNo);
        assertEquals(24, adapter.getCount());

        // After the pull, only the last page's 3 comments are shown again.
        pull(view.findViewById(R.id.swipe_refresh_layout));
        StubApiServer.awaitRequests();
        assertEquals(3, adapter.getComments().size());
    }

    @Test
    public void staffAndMasterLevelsShowTheirBadges() {
        ImageView icon = new ImageView(activity);
        // One ImageView is reused, so the final call also checks that a non-staff level sets the
        // icon back to GONE after being VISIBLE.
        ArticleFragmentView.setStaffIconResource(icon, 99);
        assertEquals(View.VISIBLE, icon.getVisibility());
        ArticleFragmentView.setStaffIconResource(icon, 999);
        assertEquals(View.VISIBLE, icon.getVisibility());
        ArticleFragmentView.setStaffIconResource(icon, 1);
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void aMemberWritesEditsAndDeletesACommentAndTheCountsFollow() {
        signIn();
        ArticleFragmentView view = open();
        ArticleAdapter adapter = adapter(view);
        // While the input is open the page's back button is hidden. It shows again once a send
        // closes the input.
        view.findViewById(R.id.comment_write).performClick();
        assertTrue(TextInputFragmentView.isInBackStack(holder));
        assertEquals(View.GONE, view.findViewById(R.id.back).getVisibility());

        // Comparing the log size before and after the empty submit shows that no request was sent.
        int calls = server.getLog().size();
        submit("");
        assertEquals(calls, server.getLog().size()); // an empty comment is not sent

        // The sent comment is appended as the 4th loaded comment and lifts the header count from
        // 48 to 49. The input also leaves the back stack.
        submit("Hello there");
        List<ReplyRequest> comments = adapter.getComments();
        assertEquals(4, comments.size());
        assertEquals("Hello there", comments.get(3).getContent());
        assertEquals("Comments 49", text(row(view, 0), R.id.comment_count));
        assertFalse(TextInputFragmentView.isInBackStack(holder));
        assertEquals(View.VISIBLE, view.findViewById(R.id.back).getVisibility());

        view.findViewById(R.id.comment_write).performClick();
        BusProvider.post(new GlinkScreenHelper.ScreenChangedEvent()); // a screen change closes the input
        StubApiServer.awaitRequests();
        assertFalse(TextInputFragmentView.isInBackStack(holder));

        // Edit opens the input filled with the comment's current text. The saved edit replaces the
        // comment in place at index 3.
        pickMenu(view, comments.get(3), R.id.contents_edit);
        assertEquals("Hello there", ((EditText) input().findViewById(R.id.comment_edit)).getText().toString());
        submit("Edited");
        assertEquals("Edited", adapter.getComments().get(3).getContent());

        // Delete waits for the alert to be confirmed. Afterwards the list is back to 3 comments
        // and the count to 48.
        pickMenu(view, adapter.getComments().get(3), R.id.contents_delete);
        confirm();
        assertEquals(3, adapter.getComments().size());
        assertEquals("Comments 48", text(row(view, 0), R.id.comment_count));
    }

    @Test
    public void aCommentOpensItsRepliesWhichTakeAReply() {
        signIn();
        ArticleFragmentView article = open();
        row(article, 1).performClick();
        StubApiServer.awaitRequests();
        // With all 23 comments loaded, index 0 is comment 1001. Clicking it opens a replies page
        // as the last page in the holder.
        article.onCommentClicked(0, false);
        StubApiServer.awaitRequests();
        List<FragmentView> pages = holder.getFragments();
        ArticleFragmentView replies = (ArticleFragmentView) pages.get(pages.size() - 1);
        assertTrue(replies.isRepliesView());
        assertEquals(22, adapter(replies).getComments().size()); // the short last page pulled page 1
        // There are 23 rows because the parent comment heads the list above its 22 replies.
        assertEquals(23, adapter(replies).getCount());

        row(replies, 0).performClick(); // the parent comment: reply to it
        submit("A reply");
        // The new reply joins the replies page, taking it from 22 to 23, and the article page's
        // reply count for the parent reads 23.
        assertEquals(23, adapter(replies).getComments().size());
        assertEquals("Reply 23", text(row(article, 1), R.id.reply_button)); // comment 1001 on the article page
    }

    @Test
    public void likeAndReportReachTheStubApi() {
        signIn();
        ArticleFragmentView view = open();
        // Liking raises the article's count to 2, read from a freshly built header row.
        row(view, 0).findViewById(R.id.like_button).performClick();
        StubApiServer.awaitRequests();
        assertEquals("Like 2", text(row(view, 0), R.id.like_button));

        view.showArticleMenu(view.getListView()); // not the writer: report only
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The edit item is hidden and report is shown. Clicking report asks for confirmation
        // before the report request is sent.
        assertFalse(menu.getMenu().findItem(R.id.contents_edit).isVisible());
        assertTrue(menu.getMenu().findItem(R.id.contents_report).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.contents_report));
        confirm();
        assertTrue(called("POST /api/cafes/28866679/articles/14/report"));

        // Tapping the writer's nickname must put a profile page somewhere among the holder's
        // pages.
        row(view, 0).findViewById(R.id.writer_nickname).performClick();
        boolean profileShown = false;
        for (FragmentView page : holder.getFragments()) {
            profileShown |= page instanceof ProfileMainFragmentView;
        }
        assertTrue(profileShown);
    }

    @Test
    public void aGuestSignsInFirstAndTheLikeRunsAfter() {
        ArticleFragmentView view = open();
        // As a guest, the like sends nothing at first. Confirming the sign-in alert logs the user
        // in, and the like then runs, so the count reads 2.
        row(view, 0).findViewById(R.id.like_button).performClick();
        assertFalse(called("POST /api/cafes/28866679/articles/14/like"));
        confirm(); // the sign-in question
        StubApiServer.awaitRequests();
        assertTrue(LoginHelper.getInstance().isLogin(activity));
        assertEquals("Like 2", text(row(view, 0), R.id.like_button));
    }
}
