package com.naver.plug.cafe.ui.write.model;

import com.naver.plug.moot.api.response.MootResponses;

/**
 * What the write page writes: a new article on a menu, or an edit of an existing article, with the
 * subject and content typed so far. In Moot mode it also carries the community info whose boards
 * were checked before the page opened.
 */
public class WritingArticle {

    /** The menu written on; -1 when none is chosen. */
    public int menuId = -1;
    /** The article edited; -1 for a new article. */
    public int articleId = -1;
    /**
     * The subject and content start as empty text rather than null, so the write page can call
     * isEmpty and setText on them directly.
     */
    public String subject = "";
    public String content = "";
    public MootResponses.MootCommunityInfo communityInfo;

    /**
     * Only menuId is set; articleId stays -1, so isEdit is false.
     */
    public static WritingArticle forMenu(int menuId) {
        WritingArticle writingArticle = new WritingArticle();
        writingArticle.menuId = menuId;
        return writingArticle;
    }

    /**
     * Only articleId is set, so isEdit is true unless the id passed is -1.
     */
    public static WritingArticle forArticle(int articleId) {
        WritingArticle writingArticle = new WritingArticle();
        writingArticle.articleId = articleId;
        return writingArticle;
    }

    public boolean isEdit() {
        // Any articleId other than -1 counts as an edit, even when a menuId is also set.
        return articleId != -1;
    }

    public void setCommunityInfo(MootResponses.MootCommunityInfo communityInfo) {
        this.communityInfo = communityInfo;
    }
}
