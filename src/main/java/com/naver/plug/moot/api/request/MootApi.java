/*
 * Builds each Moot call as a Request under the /moot prefix and hands it to MootRequest, which
 * starts sending at once; the returned MootRequest is only a handle for cancelling the answer. All
 * post-scoped calls (read, comments, like, report, poll, delete) share one path stem from the post
 * helper. GET and DELETE params go in the query string and POST and PUT params in a form body, and
 * a param whose value is null is left out of either.
 */
package com.naver.plug.moot.api.request;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.api.response.MootResponses.MootBoardPostCommentsResponse;
import com.naver.plug.moot.api.response.MootResponses.MootBoardPostResponse;
import com.naver.plug.moot.api.response.MootResponses.MootCommentResponse;
import com.naver.plug.moot.api.response.MootResponses.MootResultResponse;
import com.naver.plug.moot.model.comment.Comment;

import java.util.Map;

/**
 * The Moot (lounge community) calls. Each one starts at once and answers one of its two callbacks
 * on the main thread. Paths are under /moot; a post lives at
 * /moot/lounges/{loungeNo}/boards/{boardNo}/posts/{postNo}.
 */
public class MootApi {

    /**
     * Called on the main thread with the body read into the call's response type, only for a 2xx
     * answer.
     */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /**
     * Called on the main thread with a PlugError: status and, when the body is JSON, its errorCode
     * and errorMessage; status 0 when no answer came.
     */
    public interface ErrorListener {
        void onError(PlugError error);
    }

    /**
     * Shared by every call; its prefix goes before each path, so "/posts/5" is sent to the API
     * base address + "/moot/posts/5".
     */
    private static final RequestBuilder MOOT = new RequestBuilder("/moot");

    /**
     * Stem of every post-scoped path: loungeNo 3, boardNo 7, postNo 42 gives
     * "/lounges/3/boards/7/posts/42". The numbers are written as given, with no range check.
     */
    private static String post(long loungeNo, long boardNo, long postNo) {
        return "/lounges/" + loungeNo + "/boards/" + boardNo + "/posts/" + postNo;
    }

    /**
     * Sending starts in the MootRequest constructor, so each caller adds its params to the request
     * before calling this.
     */
    private static <T extends Response> MootRequest<T> start(Request<T> request, Listener<T> listener, ErrorListener errorListener) {
        return new MootRequest<>(request, listener, errorListener);
    }

    /** GET /moot/posts/{postNo}: a post found by its number alone. */
    public static MootRequest<MootBoardPostResponse> getPost(int postNo, Listener<MootBoardPostResponse> listener, ErrorListener errorListener) {
        // Uses only the post number, not the lounge and board stem of the other post calls.
        return start(MOOT.get("/posts/" + postNo, MootBoardPostResponse.class), listener, errorListener);
    }

    /** GET /moot/lounges/{loungeNo}/boards/{boardNo}/posts: the board's first page of posts. */
    public static MootRequest<MootResponses.MootPostsResponse> getPosts(long loungeNo, long boardNo, Listener<MootResponses.MootPostsResponse> listener,
                                                                        ErrorListener errorListener) {
        return start(MOOT.get("/lounges/" + loungeNo + "/boards/" + boardNo + "/posts", MootResponses.MootPostsResponse.class), listener, errorListener);
    }

    /** POST /moot/lounges/{loungeNo}/boards/{boardNo}/posts (postNo -1: a new post) or PUT /moot/posts/{postNo} (an edit). */
    public static MootRequest<MootBoardPostResponse> writePost(long loungeNo, long boardNo, int postNo, String title, String text,
                                                               Listener<MootBoardPostResponse> listener, ErrorListener errorListener) {
        // postNo -1 picks a new post under the board; any other value edits that post, and the
        // edit path ignores loungeNo and boardNo, e.g. postNo 42 sends PUT /moot/posts/42.
        Request<MootBoardPostResponse> request = postNo == -1
                ? MOOT.<MootBoardPostResponse>post("/lounges/" + loungeNo + "/boards/" + boardNo + "/posts", MootBoardPostResponse.class)
                : MOOT.put("/posts/" + postNo, null, MootBoardPostResponse.class);
        // Both branches send title and text in the form body; a null one is left out rather than
        // sent empty.
        return start(request.param("title", title).param("text", text), listener, errorListener);
    }

    /** GET .../posts/{postNo}. */
    public static MootRequest<MootBoardPostResponse> getBoardPost(int loungeNo, int boardNo, int postNo,
                                                                  Listener<MootBoardPostResponse> listener, ErrorListener errorListener) {
        return start(MOOT.get(post(loungeNo, boardNo, postNo), MootBoardPostResponse.class), listener, errorListener);
    }

    /** POST .../posts/{postNo}/read: counts one read. */
    public static MootRequest<MootResultResponse> notifyPostRead(int loungeNo, int boardNo, int postNo,
                                                                 Listener<MootResultResponse> listener, ErrorListener errorListener) {
        return start(MOOT.post(post(loungeNo, boardNo, postNo) + "/read", MootResultResponse.class), listener, errorListener);
    }

    /**
     * GET .../posts/{postNo}/comments: the newest page of comments, or the page the params name
     * (Paging.getPreviousPageParams).
     */
    public static MootRequest<MootBoardPostCommentsResponse> getComments(int loungeNo, int boardNo, int postNo, Map<String, String> params,
                                                                         Listener<MootBoardPostCommentsResponse> listener, ErrorListener errorListener) {
        // params may be null, giving the newest page; the request copies them, so the caller's map
        // is left as it is.
        return start(MOOT.get(post(loungeNo, boardNo, postNo) + "/comments", params, MootBoardPostCommentsResponse.class), listener, errorListener);
    }

    /** GET .../posts/{postNo}/comments?pc=: the page holding comment pc. */
    public static MootRequest<MootBoardPostCommentsResponse> getCommentPage(int loungeNo, int boardNo, int postNo, int pc, Map<String, String> params,
                                                                            Listener<MootBoardPostCommentsResponse> listener, ErrorListener errorListener) {
        Request<MootBoardPostCommentsResponse> request = MOOT.get(post(loungeNo, boardNo, postNo) + "/comments", params, MootBoardPostCommentsResponse.class);
        // pc is added to the request's own copy of params, so a "pc" key already in params is
        // replaced by this value and the caller's map is untouched.
        return start(request.param("pc", pc), listener, errorListener);
    }

    /** POST .../posts/{postNo}/comments (new) or PUT .../comments/{commentNo} (edit). */
    public static MootRequest<MootCommentResponse> writeComment(Comment comment, Listener<MootCommentResponse> listener, ErrorListener errorListener) {
        // The lounge, board and post numbers come from the comment itself, so they must be set
        // before writing.
        String path = post(comment.getLoungeNo(), comment.getBoardNo(), comment.getPostNo()) + "/comments";
        // A new comment is POSTed to the comments list with the comment it mentions; a
        // mentionCommentNo of 0 becomes null so param drops it. An edit is PUT to
        // comments/{commentNo} and sends no mention.
        Request<MootCommentResponse> request = comment.isNewComment()
                ? MOOT.<MootCommentResponse>post(path, MootCommentResponse.class)
                        .param("mentionCommentNo", comment.getMentionCommentNo() == 0 ? null : comment.getMentionCommentNo())
                : MOOT.put(path + "/" + comment.getCommentNo(), null, MootCommentResponse.class);
        // Added on both branches, as the form body's text field.
        return start(request.param("text", comment.getText()), listener, errorListener);
    }

    /** DELETE .../comments/{commentNo}. */
    public static MootRequest<MootResultResponse> deleteComment(int loungeNo, int boardNo, int postNo, long commentNo,
                                                                Listener<MootResultResponse> listener, ErrorListener errorListener) {
        return start(MOOT.delete(post(loungeNo, boardNo, postNo) + "/comments/" + commentNo, MootResultResponse.class), listener, errorListener);
    }

    /** POST .../comments/{commentNo}/like: likes the comment, or takes the like back. */
    public static MootRequest<MootResultResponse> likeComment(int loungeNo, long boardNo, long postNo, long commentNo,
                                                              Listener<MootResultResponse> listener, ErrorListener errorListener) {
        return start(MOOT.post(post(loungeNo, boardNo, postNo) + "/comments/" + commentNo + "/like", MootResultResponse.class), listener, errorListener);
    }

    /** POST .../comments/{commentNo}/report. */
    public static MootRequest<MootResultResponse> reportComment(int loungeNo, int boardNo, int postNo, long commentNo,
                                                                Listener<MootResultResponse> listener, ErrorListener errorListener) {
        return start(MOOT.post(post(loungeNo, boardNo, postNo) + "/comments/" + commentNo + "/report", MootResultResponse.class), listener, errorListener);
    }

    /** POST .../posts/{postNo}/report. */
    public static MootRequest<MootResultResponse> reportPost(int loungeNo, int boardNo, int postNo,
                                                             Listener<MootResultResponse> listener, ErrorListener errorListener) {
        return start(MOOT.post(post(loungeNo, boardNo, postNo) + "/report", MootResultResponse.class), listener, errorListener);
    }

    /** POST (doLike) or DELETE .../posts/{postNo}/like. */
    public static MootRequest<MootResultResponse> likePost(boolean doLike, int loungeNo, int boardNo, int postNo,
                                                           Listener<MootResultResponse> listener, ErrorListener errorListener) {
        String path = post(loungeNo, boardNo, postNo) + "/like";
        // One path, two methods: doLike true sends POST, false sends DELETE, neither with params.
        return start(doLike ? MOOT.post(path, MootResultResponse.class) : MOOT.delete(path, MootResultResponse.class), listener, errorListener);
    }

    /**
     * POST (voted: cast the vote) or DELETE (take it back) .../posts/{postNo}/polls/{pollNo}/subjects/{subjectNo}/vote.
     */
    public static MootRequest<MootResultResponse> votePoll(boolean voted, int loungeNo, long boardNo, long postNo, long pollNo, long subjectNo,
                                                           Listener<MootResultResponse> listener, ErrorListener errorListener) {
        String path = post(loungeNo, boardNo, postNo) + "/polls/" + pollNo + "/subjects/" + subjectNo + "/vote";
        // voted true sends POST and false sends DELETE to the same path, e.g. lounge 3, board 7,
        // post 42, pollNo 2, subjectNo 5 gives
        // /moot/lounges/3/boards/7/posts/42/polls/2/subjects/5/vote.
        return start(voted ? MOOT.post(path, MootResultResponse.class) : MOOT.delete(path, MootResultResponse.class), listener, errorListener);
    }

    /** DELETE .../posts/{postNo}: the author deletes the post. */
    public static MootRequest<MootResultResponse> deletePost(int loungeNo, int boardNo, long postNo,
                                                             Listener<MootResultResponse> listener, ErrorListener errorListener) {
        return start(MOOT.delete(post(loungeNo, boardNo, postNo), MootResultResponse.class), listener, errorListener);
    }
}
