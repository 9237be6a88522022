package com.naver.plug.cafe.api.response;

import com.naver.plug.core.api.Response;

import java.util.List;

/**
 * GET /cafes/{cafeId}/media?type=&page=&perPage=: a page of the cafe's photos or videos.
 */
public class MediaListResponse extends Response {
    public List<ArticleMedia> mediaList;
    /**
     * The page this answer holds.
     */
    public int page;
    /**
     * Whether a page after this one can be asked for.
     */
    public boolean hasNext;
}
