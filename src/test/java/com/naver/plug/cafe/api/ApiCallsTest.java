/*
 * Drives the article, comment, menu and Moot requests against a StubApiServer and checks the
 * parsed answers. setUp starts the server and signs in; tearDown signs out and stops it. The run
 * helper executes one Request with a listener that adds either the response or the PlugError to
 * answers, waits, and requires exactly one answer. Each call site then casts to the type it
 * expects, so a wrong kind of answer fails with ClassCastException. Moot calls take two callbacks
 * that both append to a local list instead, so their answers are read by index in call order.
 */
package com.naver.plug.cafe.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.api.requests.ArticleStats;
import com.naver.plug.cafe.api.requests.CommentRequests;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentResponse;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.stub.StubApiServer;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The article, comment and Moot calls through the request layer, against the stub API. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallsTest {

    private Activity activity;
    private StubApiServer server;
    /**
     * Used by run and by the menu cache test. Both clear it before use, so their indexes start at
     * 0.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        GlinkScreenHelper.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkScreenHelper.init(activity);
        server = new StubApiServer();
        server.start();
        LoginHelper.getInstance().login(activity, null);
        // The sign-in is awaited here, so every request in every test is made as the signed-in
        // user.
        StubApiServer.awaitRequests();
    }

    @After
    public void tearDown() {
        LoginHelper.getInstance().logout(activity);
        server.stop();
    }

    /** Runs the request and returns its answer, or its PlugError. */
    private <T extends Response> Object run(Request<T> request) {
        // Cleared first, so the size check below counts only this request's answers.
        answers.clear();
        request.execute(activity, new RequestListener<T>() {
            @Override
            public void onSuccess(@NonNull T response) {
                answers.add(response);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                answers.add(error);
            }
        });
        StubApiServer.awaitRequests();
        // Exactly one answer is required. If neither callback runs, or both do, the test fails
        // here rather than at the caller's cast.
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void pagesAMenuReadsAnArticleAndLikesIt() {
        // Page 1 of menu 3 holds a full ARTICLES_PER_PAGE and reports hasNext. Page 2 reports
        // none, and its first article has an earlier writeDate, so the pages run newest first.
        Responses.MenuHeaderResponse first = (Responses.MenuHeaderResponse) run(ArticleRequests.getArticles(3, 1));
        assertEquals("Free talk", first.menu.getMenuName());
        assertEquals(ArticleRequests.ARTICLES_PER_PAGE, first.articles.size());
        assertTrue(first.hasNext);
        Responses.MenuHeaderResponse second = (Responses.MenuHeaderResponse) run(ArticleRequests.getArticles(3, 2));
        assertFalse(second.hasNext);
        assertTrue(first.articles.get(0).writeDate > second.articles.get(0).writeDate);

        int articleId = first.articles.get(0).articleId;
        Articles.ArticleQuery article = (Articles.ArticleQuery) run(ArticleRequests.getArticle(articleId));
        assertTrue(article.isLikeable);
        assertEquals(1, article.cafeMemberLevel);

        // Likes are observed through LikeEvents on the bus. The first like sets liked and raises
        // likeCount by one over the article's count. The second like on the same article unsets
        // it, so like toggles.
        List<ArticleStats.LikeEvent> likes = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void onLike(ArticleStats.LikeEvent event) {
                likes.add(event);
            }
        };
        // Registered only around the two like calls and unregistered before the asserts, so only
        // events posted in between are counted.
        BusProvider.register(subscriber);
        new ArticleStats.Updater(articleId).like(activity);
        StubApiServer.awaitRequests();
        new ArticleStats.Updater(articleId).like(activity);
        StubApiServer.awaitRequests();
        BusProvider.unregister(subscriber);
        assertEquals(2, likes.size());
        assertTrue(likes.get(0).liked);
        assertEquals(article.likeCount + 1, likes.get(0).likeCount);
        assertFalse(likes.get(1).liked);

        // The first report succeeds. The second report of the same article comes back as a
        // PlugError with the server's message instead of a ReportResult.
        assertTrue(((Responses.ReportResult) run(ArticleRequests.reportArticle(articleId))).success);
        assertEquals("You have already reported this article.", ((PlugError) run(ArticleRequests.reportArticle(articleId))).errorMessage);
    }

    @Test
    public void writesRepliesEditsAndDeletesComments() {
        // Page -1 returns a page that is not the first, and its pageModel.prevPage returns the
        // first page. Article 14's comments therefore span two pages here.
        CommentListResponse last = (CommentListResponse) run(CommentRequests.getComments(14, -1));
        assertFalse(last.result.isFirstPage());
        CommentListResponse firstPage = (CommentListResponse) run(CommentRequests.getComments(14, last.result.pageModel.prevPage));
        assertTrue(firstPage.result.isFirstPage());
        CommentListResponse.ReplyRequest parent = firstPage.result.commentList.get(0);
        assertEquals(2, parent.getReplyPageNo());

        // Built with -1 as the comment number and the parent's number, user and name. The written
        // comment must come back as a reply, not top level, and raise the parent's replyCount by
        // one.
        Comment reply = Comment.newComment(-1, 14, parent.commentNo, parent.userIdNo, parent.userName);
        reply.content = "a reply";
        CommentResponse written = (CommentResponse) run(CommentRequests.writeComment(reply));
        assertTrue(written.success);
        assertFalse(written.result.comment.isTopLevel());
        assertEquals(parent.replyCount + 1, written.result.parent.replyCount);

        // The overload built with the written comment's own number makes writeComment edit it. The
        // last entry of the replies list then carries the edited text, so that reply sorts last.
        Comment edit = Comment.newComment(written.result.comment.commentNo, 14, parent.commentNo, "edited");
        assertEquals("edited", ((CommentResponse) run(CommentRequests.writeComment(edit))).result.comment.getContent());
        CommentListResponse replies = (CommentListResponse) run(CommentRequests.getReplies(14, parent.commentNo, -1));
        assertEquals("edited", replies.result.commentList.get(replies.result.commentList.size() - 1).content);

        // Deleting the reply brings the parent's replyCount back to its first value. Deleting the
        // parent still answers as a CommentResponse, because the cast succeeds, but with success
        // false.
        CommentResponse deleted = (CommentResponse) run(CommentRequests.deleteComment(14, written.result.comment));
        assertTrue(deleted.success);
        assertEquals(parent.replyCount, deleted.result.parent.replyCount);
        assertFalse(((CommentResponse) run(CommentRequests.deleteComment(14, parent))).success);
    }

    @Test
    public void keepsTheMenusUntilTheCacheIsCleared() {
        // The cache is cleared first, so the first execute goes to the server. The second execute
        // must be answered without a new server call.
        answers.clear();
        ApiRequests.clearCache();
        ApiRequests.menusRequest.execute(activity, new RequestListener<Responses.MenuResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.MenuResponse response) {
                answers.add(response);
            }
        });
        StubApiServer.awaitRequests();
        ApiRequests.menusRequest.execute(activity, new RequestListener<Responses.MenuResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.MenuResponse response) {
                answers.add(response);
            }
        });
        StubApiServer.awaitRequests();
        assertEquals(2, answers.size());
        // Reference equality, not equals, proves the second listener received the same cached
        // object.
        assertTrue(answers.get(0) == answers.get(1));
        assertEquals("All photos", ((Responses.MenuResponse) answers.get(0)).metadata.allPhotos);
        // Counts log lines naming /menus. One line means the second execute never reached the
        // server.
        int menuCalls = 0;
        for (String line : server.getLog()) {
            if (line.contains("/menus")) {
                menuCalls++;
            }
        }
        assertEquals(1, menuCalls);
    }

    @Test
    public void readsAMootPostVotesAndPagesItsComments() {
        List<Object> got = new ArrayList<>();
        // Every Moot answer, success or failure, is appended to got. The indexes count all answers
        // so far: 0 is the post, 1 the vote, 2 the reloaded post.
        MootApi.getPost(5003, got::add, got::add);
        StubApiServer.awaitRequests();
        Post post = ((MootResponses.MootBoardPostResponse) got.get(0)).data;
        Post.Content.Poll poll = post.getContent().getPoll();
        Post.Content.Poll.Subject third = poll.getSubjects().get(2);
        // The third subject starts with no votes. After votePoll and a reload through getBoardPost
        // it must show one vote and be marked voted.
        assertEquals(0, third.getVoteCount());

        MootApi.votePoll(true, 1, post.getBoardNo(), post.getPostNo(), poll.getPollNo(), third.getSubjectNo(), got::add, got::add);
        StubApiServer.awaitRequests();
        MootApi.getBoardPost(1, (int) post.getBoardNo(), (int) post.getPostNo(), got::add, got::add);
        StubApiServer.awaitRequests();
        Post.Content.Poll.Subject voted = ((MootResponses.MootBoardPostResponse) got.get(2)).data.getContent().getPoll().getSubjects().get(2);
        assertEquals(1, voted.getVoteCount());
        assertTrue(voted.isVoted());

        // Cleared so the comment answers start again at index 0.
        got.clear();
        // Null paging params fetch the newest page. Its previous-page params fetch an older page
        // that has no earlier one, and together the two pages hold 26 comments.
        MootApi.getComments(1, 11, 5003, null, got::add, got::add);
        StubApiServer.awaitRequests();
        MootResponses.MootBoardPostCommentsResponse newest = (MootResponses.MootBoardPostCommentsResponse) got.get(0);
        assertTrue(newest.paging.hasPreviousPage());
        MootApi.getComments(1, 11, 5003, newest.paging.getPreviousPageParams(), got::add, got::add);
        StubApiServer.awaitRequests();
        MootResponses.MootBoardPostCommentsResponse older = (MootResponses.MootBoardPostCommentsResponse) got.get(1);
        assertFalse(older.paging.hasPreviousPage());
        assertEquals(26, newest.data.size() + older.data.size());

        com.naver.plug.moot.model.comment.Comment comment = new com.naver.plug.moot.model.comment.Comment(1, 11, 5003);
        comment.setText("hello");
        // The written comment must come back marked mine and not new. It lands at index 2, after
        // the two comment pages.
        MootApi.writeComment(comment, got::add, got::add);
        StubApiServer.awaitRequests();
        com.naver.plug.moot.model.comment.Comment written = ((MootResponses.MootCommentResponse) got.get(2)).data;
        assertTrue(written.isMine());
        assertFalse(written.isNewComment());
        MootApi.deleteComment(1, 11, 5003, written.getCommentNo(), got::add, got::add);
        StubApiServer.awaitRequests();
        // Deleting the user's own comment succeeds at index 3. Deleting the first older comment
        // fails at index 4 with the author-only PlugError.
        MootApi.deleteComment(1, 11, 5003, older.data.get(0).getCommentNo(), got::add, got::add);
        StubApiServer.awaitRequests();
        assertTrue(((MootResponses.MootResultResponse) got.get(3)).success);
        assertEquals("Only the author can delete this comment.", ((PlugError) got.get(4)).errorMessage);
    }
}
