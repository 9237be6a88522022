package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.model.Comment;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.model.BaseModel;

import java.util.List;

/**
 * The comment calls of a cafe article. Comments and replies are listed oldest first, 20 to a page;
 * page -1 asks for the last page.
 */
public class CommentRequests {

    /** GET /cafes/{cafeId}/articles/{articleId}/comments?page=: the top-level comments. */
    public static Request<CommentListResponse> getComments(int articleId, int pageId) {
        return RequestBuilders.cafe().<CommentListResponse>get("/articles/" + articleId + "/comments", CommentListResponse.class)
                .param("page", pageId);
    }

    /** GET /cafes/{cafeId}/articles/{articleId}/comments/{parentCommentNo}/replies?page=. */
    public static Request<CommentListResponse> getReplies(int articleId, int parentCommentNo, int pageId) {
        return RequestBuilders.cafe().<CommentListResponse>get("/articles/" + articleId + "/comments/" + parentCommentNo + "/replies", CommentListResponse.class)
                .param("page", pageId);
    }

    /**
     * A new comment (id -1: POST /cafes/{cafeId}/articles/{articleId}/comments, a reply when
     * parentCommentNo is not -1) or an edit (PUT /cafes/{cafeId}/articles/{articleId}/comments/{id}).
     */
    public static Request<CommentResponse> writeComment(Comment comment) {
        // New comments and edits share this base path.
        String path = "/articles/" + comment.articleId + "/comments";
        // Any id other than -1 counts as an edit. Only content is sent, so an edit never moves a
        // comment or changes its target.
        if (comment.id != -1) {
            return RequestBuilders.cafe().<CommentResponse>put(path + "/" + comment.id, null, CommentResponse.class)
                    .param("content", comment.content);
        }
        return RequestBuilders.cafe().<CommentResponse>post(path, CommentResponse.class)
                .param("content", comment.content)
                .param("parentCommentNo", comment.parentCommentNo == -1 ? null : comment.parentCommentNo)
                .param("targetUserIdNo", comment.targetUserIdNo)
                .param("targetUserName", comment.targetUserName);
    }

    /** DELETE /cafes/{cafeId}/articles/{articleId}/comments/{commentNo}. */
    public static Request<CommentResponse> deleteComment(int articleId, CommentListResponse.ReplyRequest comment) {
        // Of the listed comment, only commentNo is used.
        return RequestBuilders.cafe().delete("/articles/" + articleId + "/comments/" + comment.commentNo, CommentResponse.class);
    }

    public static class CommentListResponse extends Response {
        /**
         * Set in the body; read it as well as whether the request itself succeeded.
         */
        public boolean success;
        public CommentPage result;

        public static class CommentPage extends BaseModel {
            public List<ReplyRequest> commentList;
            public PageModel pageModel;

            public boolean isFirstPage() {
                // A missing pageModel counts as the first page, as does page 0 or 1.
                return pageModel == null || pageModel.page <= 1;
            }
        }

        public static class PageModel extends BaseModel {
            /**
             * The page this answer holds. Asking for page -1 answers the real number of the last
             * page here.
             */
            public int page;
            /** The page before this one (0 on the first page). */
            public int prevPage;
        }

        /** The article's comment count after a change. */
        public static class CommentCount extends BaseModel {
            public int commentCount;
        }

        /**
         * A listed comment: a top-level one (parentCommentNo 0) or a reply under one. Plain fields,
         * so the article page can keep it as JSON.
         */
        public static class ReplyRequest extends BaseModel {
            /** Replies are listed this many to a page. */
            public static final int REPLIES_PER_PAGE = 20;

            /**
             * The number used to delete a comment or to open its replies.
             */
            public int commentNo;
            public int parentCommentNo;
            public String userIdNo;
            public String userName;
            public String profileImageUrl;
            /** Cafe level of the writer: 99 staff, 999 master. */
            public int memberLevel;
            public String content;
            /** Epoch milliseconds. */
            public long writeDate;
            /** Number of replies under a top-level comment. */
            public int replyCount;
            /** The user a reply answers, if any. */
            public String targetUserIdNo;
            public String targetUserName;
            /** The signed-in member wrote this comment. */
            public boolean isWriter;

            /**
             * BaseModel's JSON of the plain fields; the article page keeps a comment in this form.
             */
            public String toJsonString() {
                return toJson();
            }

            public boolean isTopLevel() {
                // Top level is 0 here, not the -1 that Comment uses when writing.
                return parentCommentNo == 0;
            }

            /** The last page of this comment's replies, where the replies page opens (1 when none). */
            public int getReplyPageNo() {
                // Ceiling of replyCount / 20, at least 1. Examples: 0 replies gives 1, 20 gives 1,
                // 21 gives 2, 45 gives 3.
                return Math.max(1, (replyCount + REPLIES_PER_PAGE - 1) / REPLIES_PER_PAGE);
            }

            public String getTargetUserIdNo() {
                return targetUserIdNo;
            }

            public String getTargetUserName() {
                return targetUserName;
            }

            public String getContent() {
                return content;
            }
        }
    }

    /** Answer of writing, editing or deleting a comment. */
    public static class CommentResponse extends Response {
        /**
         * Read together with errorMessage, which holds the reason when success is false.
         */
        public boolean success;
        public String errorMessage;
        public Result result;

        public String getErrorMessage() {
            return errorMessage;
        }

        public static class Result extends BaseModel {
            /**
             * The comment as the server saved it, e.g. with its new commentNo.
             */
            public CommentListResponse.ReplyRequest comment;
            /** The parent comment with its new reply count (null for a top-level comment). */
            public CommentListResponse.ReplyRequest parent;
            /**
             * The article's new comment count after the change.
             */
            public CommentListResponse.CommentCount count;
        }
    }
}
