/*
 * Keeps the loaded articles of one menu and turns them into list rows. requestArticles loads page
 * 1. onScroll asks for page+1 while hasNext holds and no request is pending. Each response goes
 * through a check against pendingRequest, so only the latest request changes the data.
 * rebuildItems turns articles into items, either one row per article or rows of CARDS_PER_ROW
 * cards in popular mode, then notifies the list. getView draws either kind of row.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.articles.item.ArticleItemHolder;
import com.naver.plug.cafe.ui.articles.item.PopularArticleHolder;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.write.WriteFragmentView;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The articles of one menu, a page at a time: the next page is asked for when the list is
 * scrolled near its end. In popular mode the articles show as cards, two to a row.
 */
public class ArticlesAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * page is the page that was asked for; on failure response is null.
     */
    public interface OnLoadListener {
        /** error is null when the page loaded. */
        void onLoad(int page, Responses.MenuHeaderResponse response, PlugError error);
    }

    /**
     * A plain row, one article; popular rows use ArticleListItem instead.
     */
    public static class ArticleItem {
        public final Article article;

        ArticleItem(Article article) {
            this.article = article;
        }
    }

    /** Posted after each page is shown. */
    public static class ArticleListEvent {
        public final int menuId;
        public final int page;

        ArticleListEvent(int menuId, int page) {
            this.menuId = menuId;
            this.page = page;
        }
    }

    /**
     * For example, 5 articles in popular mode give 3 rows holding 2, 2 and 1 cards.
     */
    static final int CARDS_PER_ROW = 2;
    /** The next page is asked for when this few rows are left below the visible ones. */
    static final int PRELOAD_ROWS = 3;

    private final Context context;
    private final List<Article> articles = new ArrayList<>();
    /**
     * Holds ArticleItem or ArticleListItem entries, built from articles by rebuildItems; getCount
     * and getView read this list, not articles.
     */
    private final List<Object> items = new ArrayList<>();
    private OnLoadListener onLoadListener;
    private boolean popularMode;
    private int menuId;
    private String query;
    /**
     * The last page loaded, 0 until the first success; onScroll loads nothing while it is 0.
     */
    private int page;
    private boolean hasNext;
    /**
     * Non-null while a request is in flight. It serves as the stale-response check and keeps
     * onScroll from starting a second request.
     */
    private Request<?> pendingRequest;

    public ArticlesAdapter(Context context) {
        this.context = context;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setPopularMode(boolean popularMode) {
        this.popularMode = popularMode;
        rebuildItems();
    }

    /** Only articles whose subject or content holds query are listed (null: all). */
    public void setQuery(String query) {
        this.query = query;
    }

    public void attachTo(ListView listView) {
        listView.setAdapter(this);
        listView.setOnScrollListener(this);
    }

    /**
     * Loads the first page of menuId again, replacing the rows once it arrives. firstLoad shows
     * the progress dialog (a pull to refresh has its own spinner).
     */
    public void requestArticles(int menuId, boolean firstLoad) {
        // Any page request in flight is cancelled and forgotten, so its late result is ignored by
        // the identity check in request.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        this.menuId = menuId;
        request(1, firstLoad);
    }

    private void request(final int pageToLoad, boolean showProgress) {
        // query is sent with every page, so later pages keep the same filter.
        final Request<Responses.MenuHeaderResponse> request = ArticleRequests.getArticles(menuId, pageToLoad).param("query", query);
        // Set before execute, so a scroll during the request sees a pending request and waits.
        pendingRequest = request;
        request.showProgress(showProgress).execute(context, new RequestListener() {
            @Override
            public void onSuccess(@NonNull Response response) {
                // A response whose request has since been replaced changes nothing.
                if (pendingRequest != request) {
                    return;
                }
                pendingRequest = null;
                Responses.MenuHeaderResponse menuResponse = (Responses.MenuHeaderResponse) response;
                // Page 1 replaces the list and later pages append. Because clearing waits for the
                // response, the old rows stay visible while a reload runs.
                if (pageToLoad == 1) {
                    articles.clear();
                }
                page = pageToLoad;
                // hasNext decides whether onScroll will ask for more.
                hasNext = menuResponse.hasNext;
                if (menuResponse.articles != null) {
                    articles.addAll(menuResponse.articles);
                }
                rebuildItems();
                if (onLoadListener != null) {
                    onLoadListener.onLoad(pageToLoad, menuResponse, null);
                }
                // Posted after the rows are rebuilt and the listener has run.
                BusProvider.post(new ArticleListEvent(menuId, pageToLoad));
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                if (pendingRequest != request) {
                    return;
                }
                pendingRequest = null;
                if (onLoadListener != null) {
                    onLoadListener.onLoad(pageToLoad, null, error);
                }
            }
        });
    }

    /**
     * Starts from empty each time, so items always mirror articles in the current mode. A new row
     * is opened when the last one is full.
     */
    private void rebuildItems() {
        items.clear();
        ArticleListItem row = null;
        for (Article article : articles) {
            if (!popularMode) {
                items.add(new ArticleItem(article));
                continue;
            }
            if (row == null || row.cards.size() == CARDS_PER_ROW) {
                row = new ArticleListItem();
                items.add(row);
            }
            row.cards.add(new ArticleListItem.ArticleListItemData(article));
        }
        notifyDataSetChanged();
    }

    @Subscribe
    public void onArticleDeleted(ArticleActions.DeletedEvent event) {
        // Removes every article with the deleted id, not just the first match.
        for (Iterator<Article> it = articles.iterator(); it.hasNext(); ) {
            if (it.next().articleId == event.articleId) {
                it.remove();
            }
        }
        rebuildItems();
    }

    /** A saved article shows at once: the first page is loaded again. */
    @Subscribe
    public void onArticleSaved(WriteFragmentView.WriteCompletedEvent event) {
        // Reloads page 1 of the current menu without the progress dialog, cancelling any page
        // still loading.
        requestArticles(menuId, false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts rows, so in popular mode each row stands for two articles.
        // Example: firstVisibleItem 10, visibleItemCount 6 and PRELOAD_ROWS 3 give 19; with 19
        // rows that is ≥ 19, so page+1 is asked for.
        if (hasNext && pendingRequest == null && page > 0
                && firstVisibleItem + visibleItemCount + PRELOAD_ROWS >= totalItemCount) {
            request(page + 1, false);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are rebuilt.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for an article row, 1 for a card row; these must stay below getViewTypeCount's 2 so
        // recycled views are of the right kind.
        return items.get(position) instanceof ArticleItem ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (item instanceof ArticleItem) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_article, parent, false);
                convertView.setTag(new ArticleItemHolder(convertView));
            }
            ((ArticleItemHolder) convertView.getTag()).bind(context, ((ArticleItem) item).article, query, null);
            return convertView;
        }
        // The view type keeps convertView to a card row here, so the cast holds.
        LinearLayout row = convertView == null
                ? (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_popular_article_row, parent, false)
                : (LinearLayout) convertView;
        // Cards are removed and re-inflated on every bind, since a recycled row may hold a
        // different number of cards.
        row.removeAllViews();
        List<ArticleListItem.ArticleListItemData> cards = ((ArticleListItem) item).cards;
        for (int i = 0; i < cards.size(); i++) {
            final Article article = cards.get(i).article;
            View card = LayoutInflater.from(context).inflate(R.layout.item_popular_article, row, false);
            // The flags mark the first and the last card in the row; with a single card both are
            // true.
            new PopularArticleHolder(card).bind(context, cards.get(i), i == 0, i == cards.size() - 1);
            card.setOnClickListener(v -> TabsHelper.openArticle(article.articleId));
            row.addView(card);
        }
        return row;
    }
}
