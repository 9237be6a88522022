/*
 * One row of cards in popular mode: ArticlesAdapter fills cards with at most CARDS_PER_ROW
 * entries.
 */
package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.model.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of popular-article cards, side by side.
 */
public class ArticleListItem {

    public static class ArticleListItemData {
        public final Article article;

        public ArticleListItemData(Article article) {
            this.article = article;
        }
    }

    /**
     * The adapter builds and fills a new list per row, so rows share no cards.
     */
    public final List<ArticleListItemData> cards = new ArrayList<>();
}
