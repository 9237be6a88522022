/*
 * Shows the popular articles as a list driven by an ArticlesAdapter in popular mode. The adapter's
 * load callback controls a message line, and the back button pops the tab back stack. The first
 * load starts as soon as the view exists, and later loads go through refresh.
 */
package com.naver.plug.cafe.ui.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.SafeClickListener;

/**
 * The popular articles page: the articles of every menu (menu 0) as cards, two to a row, paged
 * by ArticlesAdapter; tapping one opens it.
 */
public class PopularArticlesFragment extends PlugFragmentView {

    ArticlesAdapter adapter;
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
        messageText = view.findViewById(R.id.popular_message);
        view.findViewById(R.id.popular_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                TabsHelper.popBack();
            }
        });
        adapter = new ArticlesAdapter(getContext());
        adapter.setPopularMode(true);
        adapter.setOnLoadListener((page, response, error) -> {
            // The message is shown when the load failed or the adapter still holds no items after
            // it. For example, a successful load with zero rows shows the no-articles text, while
            // any error shows the error's own message.
            messageText.setVisibility(error != null || adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            messageText.setText(error != null ? error.errorMessage : getString(R.string.popular_no_articles));
        });
        adapter.attachTo(view.findViewById(R.id.popular_list));
        // The listener and the list are wired before this first request, so its result already
        // updates the message line.
        refresh();
    }

    @Override
    public void refresh() {
        // Each reload sends the same request the first load used.
        adapter.requestArticles(0, true);
    }
}
