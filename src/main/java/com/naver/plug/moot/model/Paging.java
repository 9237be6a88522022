package com.naver.plug.moot.model;

import com.naver.plug.core.model.BaseModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Where a comment page sits: comments are read from the newest page backwards, and previousPage
 * is the older page to load next (0 when this page is the oldest).
 */
public class Paging extends BaseModel {

    /**
     * Its previousPage is 0, so it has no older page and asks for no page parameter.
     */
    public static final Paging FIRST_PAGE = new Paging();

    int previousPage;

    public boolean hasPreviousPage() {
        return previousPage > 0;
    }

    /** The query parameters that ask for the older page. */
    public Map<String, String> getPreviousPageParams() {
        // An empty map rather than null, so callers can pass it to a request as is.
        if (!hasPreviousPage()) {
            return Collections.emptyMap();
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(previousPage));
        return params;
    }
}
