package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.Articles;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.request.Request;

/**
 * The cafe's article calls.
 */
public class ArticleRequests {

    /**
     * Sent as perPage by both the menu and the profile lists, so both page with the same size.
     */
    public static final int ARTICLES_PER_PAGE = 10;

    /** GET /cafes/{cafeId}/articles?menuId=&page=&perPage=: a page (from 1) of a menu's articles, newest first. */
    public static Request<Responses.MenuHeaderResponse> getArticles(int menuId, int page) {
        // Only builds the request; the caller executes it. Example: page 2 covers the 11th to 20th
        // newest articles.
        return RequestBuilders.cafe().<Responses.MenuHeaderResponse>get("/articles", Responses.MenuHeaderResponse.class)
                .param("menuId", menuId)
                .param("page", page)
                .param("perPage", ARTICLES_PER_PAGE);
    }

    /**
     * GET /cafes/{cafeId}/members/{memberId}/articles?type=&page=&perPage=: a page of the articles a
     * member (memberId "-1": the signed-in one) wrote (type WRITE), commented on (COMMENT) or liked
     * (LIKE).
     */
    public static Request<Responses.MenuHeaderResponse> getProfileArticles(String memberId, String type, int page) {
        // memberId goes into the path as given; "-1" is the signed-in member.
        return RequestBuilders.cafe().<Responses.MenuHeaderResponse>get("/members/" + memberId + "/articles", Responses.MenuHeaderResponse.class)
                .param("type", type)
                .param("page", page)
                .param("perPage", ARTICLES_PER_PAGE);
    }

    /** GET /cafes/{cafeId}/articles/{articleId}. */
    public static Request<Articles.ArticleQuery> getArticle(int articleId) {
        // Articles.ArticleQuery also says what the member may do (like, comment), not only the
        // text.
        return RequestBuilders.cafe().get("/articles/" + articleId, Articles.ArticleQuery.class);
    }

    /** POST /cafes/{cafeId}/articles: a new article in the menu. */
    public static Request<Responses.ReportResult> createArticle(int menuId, String subject, String content) {
        return RequestBuilders.cafe().<Responses.ReportResult>post("/articles", Responses.ReportResult.class)
                .param("menuId", menuId).param("subject", subject).param("content", content);
    }

    /** PUT /cafes/{cafeId}/articles/{articleId}: the writer saves the article's new text. */
    public static Request<Responses.ReportResult> modifyArticle(int articleId, String subject, String content) {
        // Only subject and content are sent; the menu cannot be changed here.
        return RequestBuilders.cafe().<Responses.ReportResult>put("/articles/" + articleId, null, Responses.ReportResult.class)
                .param("subject", subject).param("content", content);
    }

    /** POST /cafes/{cafeId}/articles/{articleId}/report. */
    public static Request<Responses.ReportResult> reportArticle(int articleId) {
        return RequestBuilders.cafe().post("/articles/" + articleId + "/report", Responses.ReportResult.class);
    }

    /** DELETE /cafes/{cafeId}/articles/{articleId}: the writer deletes the article. */
    public static Request<Responses.ReportResult> deleteArticle(int articleId) {
        return RequestBuilders.cafe().delete("/articles/" + articleId, Responses.ReportResult.class);
    }
}
