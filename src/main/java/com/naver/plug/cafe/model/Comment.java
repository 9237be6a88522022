package com.naver.plug.cafe.model;

import com.naver.plug.core.model.BaseModel;

/**
 * A comment being written or edited: id -1 is a new comment, any other id edits that comment.
 * parentCommentNo -1 writes a top-level comment, another value a reply under that comment,
 * optionally aimed at a target user.
 */
public class Comment extends BaseModel {

    public int id;
    public int articleId;
    public int parentCommentNo;
    public String targetUserIdNo;
    public String targetUserName;
    public String content;

    public static Comment newComment(int id, int articleId, int parentCommentNo, String content) {
        // Same as the five-argument form with no target user, then the content is set.
        Comment comment = newComment(id, articleId, parentCommentNo, null, null);
        comment.content = content;
        return comment;
    }

    /**
     * Leaves content null for the caller to set.
     */
    public static Comment newComment(int id, int articleId, int parentCommentNo, String targetUserIdNo, String targetUserName) {
        Comment comment = new Comment();
        comment.id = id;
        comment.articleId = articleId;
        comment.parentCommentNo = parentCommentNo;
        comment.targetUserIdNo = targetUserIdNo;
        comment.targetUserName = targetUserName;
        return comment;
    }
}
