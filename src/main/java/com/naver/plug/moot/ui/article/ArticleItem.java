package com.naver.plug.moot.ui.article;

import com.naver.plug.moot.model.Post.Post;

/**
 * The board and number of the post a Moot post page shows (from the loaded post, or from the page's
 * arguments while it is not loaded, as in Replies).
 */
public class ArticleItem {

    private final int boardNo;
    private final int postNo;
    private final Post post;

    ArticleItem(int boardNo, int postNo, Post post) {
        this.boardNo = boardNo;
        this.postNo = postNo;
        this.post = post;
    }

    static ArticleItem of(Post post) {
        return new ArticleItem((int) post.getBoardNo(), (int) post.getPostNo(), post);
    }

    public int getBoardNo() {
        return boardNo;
    }

    public int getPostNo() {
        return postNo;
    }

    /** Null while the post is not loaded. */
    public Post getPost() {
        return post;
    }
}
