package com.naver.plug.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.ui.PresenterFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The search page: a query field and the subjects of the articles found; tapping one opens it.
 * Without a menu it searches all menus, with one only that menu.
 */
public class SearchArticlesFragmentView extends PlugFragmentView {

    private Menu menu;
    private SearchArticlesPresenter presenter;
    private EditText queryEdit;
    private TextView messageText;
    private ArrayAdapter<String> resultsAdapter;
    private final List<Article> results = new ArrayList<>();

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
        queryEdit = (EditText) view.findViewById(R.id.search_query);
        messageText = (TextView) view.findViewById(R.id.search_message);
        TextView menuText = (TextView) view.findViewById(R.id.search_menu_name);
        menuText.setText(menu == null ? getContext().getString(R.string.search_all_menus) : menu.getMenuName());

        ListView resultsList = (ListView) view.findViewById(R.id.search_results);
        resultsAdapter = new ArrayAdapter<>(getContext(), R.layout.item_search_result, R.id.search_result_subject);
        resultsList.setAdapter(resultsAdapter);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                TabsHelper.openArticle(results.get(position).articleId);
            }
        });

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
        if (presenter != null && queryEdit.getText().toString().trim().length() > 0) {
            presenter.search(queryEdit.getText().toString());
        }
    }

    public int getMenuId() {
        return menu == null ? 0 : menu.getMenuId();
    }

    public void showResults(List<Article> articles) {
        results.clear();
        results.addAll(articles);
        resultsAdapter.clear();
        for (Article article : articles) {
            resultsAdapter.add(article.subject);
        }
        showMessage(articles.isEmpty() ? getContext().getString(R.string.search_no_result) : null);
    }

    public void showMessage(String message) {
        messageText.setVisibility(message == null ? View.GONE : View.VISIBLE);
        messageText.setText(message);
    }
}
