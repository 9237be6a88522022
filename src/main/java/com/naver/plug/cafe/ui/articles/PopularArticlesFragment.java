package com.naver.plug.cafe.ui.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.ui.search.MenuArticlesLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The popular articles page: the newest articles of every menu, most read first; tapping one
 * opens it.
 */
public class PopularArticlesFragment extends PlugFragmentView {

    private final List<Article> articles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView messageText;

    public PopularArticlesFragment(Context context) {
        super(context);
    }

    public static PopularArticlesFragment newInstance(Context context) {
        return new PopularArticlesFragment(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_popular_articles, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageText = (TextView) view.findViewById(R.id.popular_message);
        view.findViewById(R.id.popular_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                TabsHelper.popBack();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.popular_list);
        adapter = new ArrayAdapter<>(getContext(), R.layout.item_search_result, R.id.search_result_subject);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                TabsHelper.openArticle(articles.get(position).articleId);
            }
        });
        refresh();
    }

    @Override
    public void refresh() {
        MenuArticlesLoader.load(getContext(), 0, new MenuArticlesLoader.Callback() {
            @Override
            public void onLoaded(List<Article> loaded) {
                showArticles(loaded);
            }

            @Override
            public void onFailed(PlugError error) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(error.errorMessage);
            }
        });
    }

    private void showArticles(List<Article> loaded) {
        articles.clear();
        articles.addAll(loaded);
        Collections.sort(articles, new Comparator<Article>() {
            @Override
            public int compare(Article a, Article b) {
                return b.readCount - a.readCount;
            }
        });
        adapter.clear();
        for (Article article : articles) {
            adapter.add(article.subject);
        }
        messageText.setVisibility(articles.isEmpty() ? View.VISIBLE : View.GONE);
        messageText.setText(R.string.popular_no_articles);
    }
}
