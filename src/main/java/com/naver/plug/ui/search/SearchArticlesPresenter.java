package com.naver.plug.ui.search;

/**
 * Runs a search of the articles page: the articles whose subject or content holds the query.
 */
public interface SearchArticlesPresenter {
    /**
     * Gets the untrimmed text of the field, and only when it holds more than spaces.
     */
    void search(String query);
}
