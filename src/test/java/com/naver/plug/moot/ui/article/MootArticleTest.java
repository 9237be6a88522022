/*
 * Robolectric tests of the Moot post page, MootArticleFragmentView, against the stub API. Lounge 1
 * is set before Glink.startHome, so the community opens on Moot. Helpers find the newest fragment
 * of a type in FragmentManagerHolder, build list rows through the page's adapter, click alert
 * buttons and popup menu items, and search the stub server's request log by prefix. Each UI step
 * is followed by StubApiServer.awaitRequests, so assertions see the answered requests. The tests
 * cover reading a post and its poll, paging comments, links, likes, votes, writing, replying to,
 * editing, deleting and reporting comments, the author's menu, profile and board navigation, and
 * refresh.
 */
package com.naver.plug.moot.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentView;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.articles.MootArticlesFragmentView;
import com.naver.plug.stub.StubApiServer;
import com.naver.plug.ui.profile.ProfileMainFragmentView;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The Moot post page on the stub API (lounge 1 of the stub settings): post 5003 has a poll and 30
 * comments, 5002 a link snippet, 5006 is the local player's own post.
 */
@RunWith(RobolectricTestRunner.class)
public class MootArticleTest {

    private Activity activity;
    private StubApiServer server;

    @Before
    public void setUp() {
        GlinkScreenHelper.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkScreenHelper.init(activity);
        GlinkScreenHelper.getLoungeSettings().setLoungeNo(1); // a Moot lounge
        server = new StubApiServer();
        server.start();
        // Home starts only after the lounge number is set and the server is running, so its first
        // requests go to lounge 1 on a live server.
        Glink.startHome(activity);
        StubApiServer.awaitRequests();
    }

    @After
    public void tearDown() {
        // Closes the community for this activity, then stops the server.
        GlinkScreenHelper.close(activity);
        server.stop();
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static <T extends FragmentView> T newest(Class<T> type) {
        // Scans from the end so the most recently added match wins, e.g. a replies page opened
        // over the post page; returns null when no fragment is of that type.
        List<FragmentView> fragments = FragmentManagerHolder.getInstance().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragments.get(i))) {
                return type.cast(fragments.get(i));
            }
        }
        return null;
    }

    /**
     * Opening waits for the post's requests and fails at once if no post page appeared.
     */
    private MootArticleFragmentView open(int postNo) {
        TabsHelper.openArticle(postNo);
        StubApiServer.awaitRequests();
        MootArticleFragmentView page = newest(MootArticleFragmentView.class);
        assertNotNull(page);
        return page;
    }

    private static View row(MootArticleFragmentView page, int position) {
        // A fresh row is built from the adapter on every call, with no view to reuse, so tests
        // call row again after a change instead of keeping an old view.
        return page.adapter.getView(position, null, page.getListView());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row of the comment with this text (or null). */
    private static View commentRow(MootArticleFragmentView page, String text) {
        // Only Comment items are compared, so the post row and the "previous comments" row are
        // skipped; the first comment with that text wins.
        for (int i = 0; i < page.adapter.getCount(); i++) {
            Object item = page.adapter.getItem(i);
            if (item instanceof Comment && text.equals(((Comment) item).getText())) {
                return row(page, i);
            }
        }
        return null;
    }

    private static void clickDialogButton(boolean positive) {
        // Clicks the newest alert, positive or negative, then waits for whatever requests the
        // click started.
        AlertDialogFragmentView dialog = newest(AlertDialogFragmentView.class);
        assertNotNull(dialog);
        dialog.findViewById(positive ? R.id.alert_positive : R.id.alert_negative).performClick();
        StubApiServer.awaitRequests();
    }

    private static void clickMenu(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // A hidden item fails this assertion instead of being clicked.
        assertTrue(menu.getMenu().findItem(itemId).isVisible());
        // The popup's item click listener is called directly through its shadow, as a user's
        // choice would call it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        StubApiServer.awaitRequests();
    }

    private void signIn() {
        LoginHelper.getInstance().login(activity, null);
        StubApiServer.awaitRequests();
    }

    private boolean logged(String call) {
        for (String line : server.getLog()) {
            // A prefix match, so ".../comments/" matches any comment id, while the trailing space
            // in ".../posts/5006 " keeps it from matching the post's comment paths.
            if (line.startsWith(call)) {
                return true;
            }
        }
        return false;
    }

    // ---- jobs -----------------------------------------------------------------------------------

    @Test
    public void theNoticeTabListsTheFirstBoardsPostsAndATapOpensThePostWithItsComments() {
        // The notice tab lists board 10's posts on a MootArticlesFragmentView.
        TabsHelper.selectTab(Tab.Type.NOTICE);
        StubApiServer.awaitRequests();
        ListView posts = (ListView) newest(MootArticlesFragmentView.class).findViewById(R.id.moot_articles_posts);
        assertEquals(2, posts.getAdapter().getCount());   // board 10, newest first
        View first = posts.getAdapter().getView(0, null, posts);
        assertEquals("Patch notes 2.3", text(first, R.id.title));
        // A tap on the first row opens that post with its comments loaded.
        posts.performItemClick(first, 0, 0);
        StubApiServer.awaitRequests();
        MootArticleFragmentView page = newest(MootArticleFragmentView.class);
        assertEquals("Patch notes 2.3", text(row(page, 0), R.id.post_title));
        assertNotNull(commentRow(page, "Thanks for the patch"));
    }

    @Test
    public void showsThePostItsPollAndItsNewestCommentsThenThePreviousPage() {
        MootArticleFragmentView page = open(5003);
        View post = row(page, 0);
        assertEquals("Which hero do you main?", text(post, R.id.post_title));
        assertEquals("Vote below!", text(post, R.id.post_text));
        assertEquals(View.VISIBLE, post.findViewById(R.id.post_poll).getVisibility());
        assertEquals(3, ((ViewGroup) post.findViewById(R.id.poll_subjects)).getChildCount());
        // Opening a post also sends a POST to its read path.
        assertTrue(logged("POST /api/moot/lounges/1/boards/11/posts/5003/read"));

        // Row 1 is the "previous comments" row; tapping it loads an older page, so the count grows
        // and the earliest comment appears.
        int firstCount = page.adapter.getCount();
        View previous = row(page, 1);
        assertEquals(page.getString(R.string.article_comment_previous), ((TextView) previous).getText().toString());
        previous.performClick();
        StubApiServer.awaitRequests();
        assertTrue(page.adapter.getCount() > firstCount);
        assertNotNull(commentRow(page, "Comment 1 on the poll"));
    }

    @Test
    public void aSnippetLinkOpensInTheBrowser() {
        MootArticleFragmentView page = open(5002);
        // The link snippet opens in another app as an ACTION_VIEW intent with the link as data.
        row(page, 0).findViewById(R.id.post_snippet).performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/patch-2-3", intent.getDataString());
    }

    @Test
    public void aGuestLikeAsksForSignInThenLikesAndASecondTapUnlikes() {
        MootArticleFragmentView page = open(5004);
        assertEquals(page.getString(R.string.article_like_count, 2), text(row(page, 0), R.id.post_like));
        // A guest's tap raises the sign-in alert instead of calling the API at once.
        row(page, 0).findViewById(R.id.post_like).performClick();
        clickDialogButton(true);          // "sign in first": yes
        assertTrue(GlinkScreenHelper.isLoggedIn());
        // the waiting like runs (the player, 1001, was among the two likers already)
        assertTrue(logged("POST /api/moot/lounges/1/boards/11/posts/5004/like"));
        // The like shows as selected while the count stays at 2.
        assertTrue(row(page, 0).findViewById(R.id.post_like).isSelected());
        assertEquals(page.getString(R.string.article_like_count, 2), text(row(page, 0), R.id.post_like));
        // A second tap unlikes: the log shows a DELETE and the count drops to 1.
        row(page, 0).findViewById(R.id.post_like).performClick();
        StubApiServer.awaitRequests();
        assertFalse(row(page, 0).findViewById(R.id.post_like).isSelected());
        assertEquals(page.getString(R.string.article_like_count, 1), text(row(page, 0), R.id.post_like));
        assertTrue(logged("DELETE /api/moot/lounges/1/boards/11/posts/5004/like"));
    }

    @Test
    public void aGuestVoteAsksForSignInThenVotesNotLikes() {
        MootArticleFragmentView page = open(5003);
        ViewGroup subjects = (ViewGroup) row(page, 0).findViewById(R.id.poll_subjects);
        subjects.getChildAt(2).performClick();  // "Storm archer", no votes yet
        clickDialogButton(true);
        // After sign-in the vote is the action that runs, and no like is sent.
        assertTrue(logged("POST /api/moot/lounges/1/boards/11/posts/5003/polls/1/subjects/3/vote"));
        assertFalse(logged("POST /api/moot/lounges/1/boards/11/posts/5003/like"));
        ViewGroup after = (ViewGroup) row(page, 0).findViewById(R.id.poll_subjects);
        // The third subject now shows one vote and is selected.
        assertEquals(page.getString(R.string.moot_poll_vote_count, 1), text(after.getChildAt(2), R.id.poll_subject_count));
        assertTrue(after.getChildAt(2).isSelected());
    }

    @Test
    public void writesRepliesToEditsAndDeletesAComment() {
        // Signed in first, so writing needs no sign-in alert.
        signIn();
        MootArticleFragmentView page = open(5006);
        // The page's comment write button opens a TextInputFragmentView for the text.
        page.commentWriteButton.performClick();
        StubApiServer.awaitRequests();
        TextInputFragmentView input = newest(TextInputFragmentView.class);
        assertNotNull(input);
        ((EditText) input.findViewById(R.id.comment_edit)).setText("First!");
        input.findViewById(R.id.comment_save).performClick();
        StubApiServer.awaitRequests();
        View mine = commentRow(page, "First!");
        assertNotNull(mine);
        // Saving the comment also updates the post row's comment count to 1.
        assertEquals(page.getString(R.string.article_comment_count, 1), text(row(page, 0), R.id.post_comment_count));

        // edit
        mine.findViewById(R.id.comment_more).performClick();
        // Editing from the comment's menu opens the input already filled with the current text.
        clickMenu(R.id.contents_edit);
        input = newest(TextInputFragmentView.class);
        EditText edit = (EditText) input.findViewById(R.id.comment_edit);
        assertEquals("First!", edit.getText().toString());
        edit.setText("First, edited");
        input.findViewById(R.id.comment_save).performClick();
        StubApiServer.awaitRequests();
        assertNotNull(commentRow(page, "First, edited"));

        // delete
        commentRow(page, "First, edited").findViewById(R.id.comment_more).performClick();
        clickMenu(R.id.contents_delete);
        clickDialogButton(true);
        // After confirming, the row is gone and a DELETE under the post's comments path is logged.
        assertNull(commentRow(page, "First, edited"));
        assertTrue(logged("DELETE /api/moot/lounges/1/boards/11/posts/5006/comments/"));
    }

    @Test
    public void aReplyOpensTheRepliesPageWhereAReplyMentionsTheComment() {
        signIn();
        MootArticleFragmentView page = open(5003);
        // Replying to a comment on the post page opens a second post page for that comment's
        // replies.
        commentRow(page, "Comment 20 on the poll").findViewById(R.id.comment_reply).performClick();
        StubApiServer.awaitRequests();
        MootArticleFragmentView replies = newest(MootArticleFragmentView.class);
        assertTrue(replies != page && replies.hasParentComment());
        // On the replies page the general comment write button is hidden, and the parent comment
        // is listed.
        assertEquals(View.GONE, replies.commentWriteButton.getVisibility());
        assertNotNull(commentRow(replies, "Comment 20 on the poll"));

        // Replying inside the replies page opens the input; the saved reply shows its mention.
        commentRow(replies, "Comment 20 on the poll").findViewById(R.id.comment_reply).performClick();
        StubApiServer.awaitRequests();
        TextInputFragmentView input = newest(TextInputFragmentView.class);
        ((EditText) input.findViewById(R.id.comment_edit)).setText("Me too");
        input.findViewById(R.id.comment_save).performClick();
        StubApiServer.awaitRequests();
        View reply = commentRow(replies, "Me too");
        assertNotNull(reply);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.comment_mention).getVisibility());
    }

    @Test
    public void likesAndReportsAComment() {
        MootArticleFragmentView page = open(5003);
        View comment = commentRow(page, "Comment 24 on the poll");
        assertNotNull(comment);
        // The like label is kept from before the tap to compare with the rebuilt row afterwards.
        String before = text(comment, R.id.comment_like);
        comment.findViewById(R.id.comment_like).performClick();
        clickDialogButton(true);          // a guest signs in first, then the like runs
        assertTrue(GlinkScreenHelper.isLoggedIn());
        View after = commentRow(page, "Comment 24 on the poll");
        assertFalse(before.equals(text(after, R.id.comment_like)));

        after.findViewById(R.id.comment_more).performClick();
        // A comment report is sent straight from the menu, with no confirmation alert, unlike the
        // post report below.
        clickMenu(R.id.contents_report);
        assertTrue(logged("POST /api/moot/lounges/1/boards/11/posts/5003/comments/"));
    }

    @Test
    public void theAuthorsMenuEditsOutsideAndDeletes() {
        signIn();
        // An anonymous subscriber collects DeletedEvents; it is registered before the post opens,
        // so an event from the delete cannot be missed.
        final List<Object> events = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onDeleted(ArticleActions.DeletedEvent event) {
                events.add(event);
            }
        };
        BusProvider.register(listener);
        MootArticleFragmentView page = open(5006);
        row(page, 0).findViewById(R.id.post_more).performClick();
        StubApiServer.awaitRequests();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // On the player's own post the menu hides report.
        assertFalse(menu.getMenu().findItem(R.id.contents_report).isVisible());
        clickMenu(R.id.contents_edit);
        clickDialogButton(true);          // "not supported here: open on Moot?"
        // After confirming, the post opens in another app, its URL ending in the post's path.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().endsWith("/posts/5006"));

        row(page, 0).findViewById(R.id.post_more).performClick();
        clickMenu(R.id.contents_delete);
        clickDialogButton(true);
        // The trailing space matches only the post's own DELETE; the page is then removed and
        // exactly one DeletedEvent was posted.
        assertTrue(logged("DELETE /api/moot/lounges/1/boards/11/posts/5006 "));
        assertFalse(FragmentManagerHolder.getInstance().isAdded(page));
        assertEquals(1, events.size());
        BusProvider.unregister(listener);
    }

    @Test
    public void othersReportThePostAfterConfirming() {
        signIn();
        MootArticleFragmentView page = open(5004);
        row(page, 0).findViewById(R.id.post_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // On another player's post, edit and delete are hidden.
        assertFalse(menu.getMenu().findItem(R.id.contents_edit).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.contents_delete).isVisible());
        clickMenu(R.id.contents_report);
        // Choosing report sends nothing until the confirmation alert's positive button is clicked.
        assertFalse(logged("POST /api/moot/lounges/1/boards/11/posts/5004/report"));
        clickDialogButton(true);
        assertTrue(logged("POST /api/moot/lounges/1/boards/11/posts/5004/report -> 200"));
    }

    @Test
    public void opensTheBoardAndTheWritersProfile() {
        MootArticleFragmentView page = open(5004);
        // Tapping the author opens a profile page; popBack returns to the post.
        row(page, 0).findViewById(R.id.post_author).performClick();
        StubApiServer.awaitRequests();
        assertNotNull(newest(ProfileMainFragmentView.class));
        TabsHelper.popBack();

        // Tapping the board takes the post page out of the holder and shows the board's list.
        row(page, 0).findViewById(R.id.post_board).performClick();
        StubApiServer.awaitRequests();
        assertFalse(FragmentManagerHolder.getInstance().isAdded(page));
        assertNotNull(newest(MootArticlesFragmentView.class));
    }

    @Test
    public void aGuestCommentAsksForSignInThenOpensTheInput() {
        // A guest's comment tap raises the sign-in alert, and after sign-in the input opens; post
        // 5005 lies on board 12.
        MootArticleFragmentView page = open(5005);
        page.commentWriteButton.performClick();
        clickDialogButton(true);
        assertTrue(GlinkScreenHelper.isLoggedIn());
        assertFalse(logged("POST /api/moot/lounges/1/boards/12/posts/5005/like"));
        TextInputFragmentView input = newest(TextInputFragmentView.class);
        assertNotNull(input);
        ((EditText) input.findViewById(R.id.comment_edit)).setText("Thanks for the guide");
        input.findViewById(R.id.comment_save).performClick();
        StubApiServer.awaitRequests();
        assertNotNull(commentRow(page, "Thanks for the guide"));
    }

    @Test
    public void cancellingADeleteKeepsTheComment() {
        signIn();
        MootArticleFragmentView page = open(5003);
        // Choosing delete and then the negative button keeps the comment and sends no DELETE.
        commentRow(page, "Comment 25 on the poll").findViewById(R.id.comment_more).performClick();
        clickMenu(R.id.contents_delete);
        clickDialogButton(false);
        assertNotNull(commentRow(page, "Comment 25 on the poll"));
        assertFalse(logged("DELETE /api/moot/lounges/1/boards/11/posts/5003/comments/"));
    }

    @Test
    public void pullToRefreshReloadsThePost() {
        MootArticleFragmentView page = open(5004);
        // Only log entries after this index are searched, so the GET sent when the post was opened
        // does not count as the refresh.
        int before = server.getLog().size();
        page.refresh();
        StubApiServer.awaitRequests();
        assertTrue(server.getLog().subList(before, server.getLog().size()).toString().contains("GET /api/moot/posts/5004"));
        assertEquals("My castle at night", text(row(page, 0), R.id.post_title));
    }
}
