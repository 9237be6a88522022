package com.naver.plug.ui.search.member;

import com.naver.plug.cafe.model.Article;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.ui.search.MenuArticlesLoader;
import com.naver.plug.ui.search.SearchArticlesFragmentView;
import com.naver.plug.ui.search.SearchArticlesPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Makes the signed-in member's search presenter: it loads the first page of the searched menu's
 * articles (menu 0: of every menu) and keeps those whose subject holds the query, ignoring case.
 */
public class SearchArticlesPresenterFactory {

    public static SearchArticlesPresenter create(final SearchArticlesFragmentView view) {
        return new SearchArticlesPresenter() {
            @Override
            public void search(final String query) {
                MenuArticlesLoader.load(view.getContext(), view.getMenuId(), new MenuArticlesLoader.Callback() {
                    @Override
                    public void onLoaded(List<Article> articles) {
                        String needle = query.trim().toLowerCase(Locale.ROOT);
                        List<Article> found = new ArrayList<>();
                        for (Article article : articles) {
                            if (article.subject != null && article.subject.toLowerCase(Locale.ROOT).contains(needle)) {
                                found.add(article);
                            }
                        }
                        view.showResults(found);
                    }

                    @Override
                    public void onFailed(PlugError error) {
                        view.showMessage(error.errorMessage);
                    }
                });
            }
        };
    }
}
