package com.naver.plug.cafe.api;

import com.naver.plug.core.api.Response;

/**
 * Holder of the article answers.
 */
public class Articles {

    /**
     * GET /cafes/{cafeId}/articles/{articleId}: one article with what the signed-in member may do
     * with it.
     */
    public static class ArticleQuery extends Response {
        /**
         * Used in the path of the delete, read and like calls.
         */
        public int articleId;
        public int menuId;
        public String menuName;
        public String subject;
        public String content;
        public String writerId;
        public String writerNickname;
        /** Cafe level of the writer: 99 staff, 999 master. */
        public int writerMemberLevel;
        /** Epoch milliseconds. */
        public long writeDate;
        public int readCount;
        public int likeCount;
        public int commentCount;
        /**
         * Whether the signed-in member likes it; after a like or unlike, LikeEvent carries the new
         * value from the server.
         */
        public boolean liked;
        public boolean deleted;

        /** The signed-in member wrote this article. */
        public boolean isWriter;
        public boolean isLikeable;
        /** Why the member may not like it (shown instead of liking), or empty. */
        public String likeAuthDesc;
        public boolean isCommentWritable;
        /** Why the member may not comment, or empty. */
        public String commentAuthDesc;
        /** Cafe level of the signed-in member (-1 when not a member). */
        public int cafeMemberLevel;

        /**
         * Changes only this object; nothing is sent. The server deletion is
         * ArticleRequests.deleteArticle.
         */
        public void markDeleted() {
            deleted = true;
        }
    }
}
