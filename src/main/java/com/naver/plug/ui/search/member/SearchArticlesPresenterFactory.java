package com.naver.plug.ui.search.member;

import com.naver.plug.ui.search.SearchArticlesFragmentView;
import com.naver.plug.ui.search.SearchArticlesPresenter;

/**
 * Makes the signed-in member's search presenter: the web API lists the searched menu's articles
 * (menu 0: of every menu) whose subject or content holds the query.
 */
public class SearchArticlesPresenterFactory {

    public static SearchArticlesPresenter create(final SearchArticlesFragmentView view) {
        return new SearchArticlesPresenter() {
            @Override
            public void search(String query) {
                // The view trims the query and asks its adapter for the results.
                view.showResults(query);
            }
        };
    }
}
