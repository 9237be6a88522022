package com.naver.plug.moot.ui.articles;

import android.content.Context;
import android.os.Bundle;

import com.naver.plug.cafe.ui.articles.ArticlesMainFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;

/**
 * The notice tab in Moot (lounge) mode: the board page (MootArticlesFragmentView) of a board,
 * without a back button; board 0 is the whole lounge.
 */
public class MootArticlesMainFragmentView extends ArticlesMainFragmentView {

    public MootArticlesMainFragmentView(Context context) {
        super(context);
    }

    public static MootArticlesMainFragmentView newInstance(Context context, int menuId) {
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        MootArticlesMainFragmentView fragmentView = new MootArticlesMainFragmentView(context);
        fragmentView.setArguments(args);
        return fragmentView;
    }

    /**
     * In Moot mode every menu opens as a board page.
     */
    @Override
    protected void showMenu(int menuId) {
        showArticles(menuId);
    }

    @Override
    protected PlugFragmentView newArticlesView(int articlesMenuId) {
        // false: the tab's own board page has no back button.
        return MootArticlesFragmentView.newInstance(getContext(), articlesMenuId, false);
    }
}
