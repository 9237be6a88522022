/*
 * Sets up a query field, a menu label and a results list driven by ArticlesAdapter. The search
 * button calls refresh, which hands a non-blank query to the presenter from PresenterFactory. That
 * presenter either calls showResults, which sets the adapter's query and requests the first page,
 * or calls showMessage. The adapter's load listener turns each page's outcome into the message
 * line.
 */
package com.naver.plug.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.ui.PresenterFactory;

/**
 * The search page: a query field and the articles found, paged; tapping one opens it.
 * Without a menu it searches all menus, with one only that menu.
 */
public class SearchArticlesFragmentView extends PlugFragmentView {

    /**
     * Null means every menu; getMenuId turns it into 0.
     */
    private Menu menu;
    private SearchArticlesPresenter presenter;
    private EditText queryEdit;
    private TextView messageText;
    private ArticlesAdapter resultsAdapter;

    public SearchArticlesFragmentView(Context context) {
        super(context);
    }

    public static SearchArticlesFragmentView newInstance(Context context) {
        return newInstance(context, null);
    }

    public static SearchArticlesFragmentView newInstance(Context context, Menu menu) {
        SearchArticlesFragmentView fragmentView = new SearchArticlesFragmentView(context);
        fragmentView.menu = menu;
        return fragmentView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_search_articles, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        queryEdit = view.findViewById(R.id.search_query);
        messageText = view.findViewById(R.id.search_message);
        TextView menuText = view.findViewById(R.id.search_menu_name);
        // The label shows the search_all_menus string when no menu is given.
        menuText.setText(menu == null ? getContext().getString(R.string.search_all_menus) : menu.getMenuName());

        ListView resultsList = view.findViewById(R.id.search_results);
        resultsAdapter = new ArticlesAdapter(getContext());
        resultsAdapter.attachTo(resultsList);
        // An error shows its message, an empty first page shows search_no_result, and any other
        // page hides the line. An empty second page shows nothing, because earlier results are
        // already listed.
        resultsAdapter.setOnLoadListener((page, response, error) -> showMessage(error != null ? error.errorMessage
                : page == 1 && response.articles.isEmpty() ? getContext().getString(R.string.search_no_result) : null));
        resultsList.setOnItemClickListener((parent, itemView, position, id) ->
                TabsHelper.openArticle(((ArticlesAdapter.ArticleItem) resultsAdapter.getItem(position)).article.articleId));

        // Built here, so refresh does nothing before the view exists.
        presenter = PresenterFactory.createSearchArticlesPresenter(this);
        view.findViewById(R.id.search_button).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                refresh();
            }
        });
    }

    /**
     * Runs the search again for the query in the field; an empty query searches nothing.
     */
    @Override
    public void refresh() {
        // A query that is blank after trimming sends nothing; the untrimmed text goes to the
        // presenter, and showResults trims it.
        if (presenter != null && queryEdit.getText().toString().trim().length() > 0) {
            presenter.search(queryEdit.getText().toString());
        }
    }

    public int getMenuId() {
        // 0 means every menu, matching the null menu.
        return menu == null ? 0 : menu.getMenuId();
    }

    /** Lists the articles of the menu (without one: of every menu) that hold query, a page at a time. */
    public void showResults(String query) {
        resultsAdapter.setQuery(query.trim());
        resultsAdapter.requestArticles(getMenuId(), true);
    }

    public void showMessage(String message) {
        // A null message hides the line and clears its text.
        messageText.setVisibility(message == null ? View.GONE : View.VISIBLE);
        messageText.setText(message);
    }
}
