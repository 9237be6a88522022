package com.naver.plug.moot.ui.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;

/**
 * The notice tab in Moot (lounge) mode: the board page (MootArticlesFragmentView) of a board,
 * without a back button; board 0 is the whole lounge.
 */
public class MootArticlesMainFragmentView extends PlugFragmentView {

    private int menuId;
    private MootArticlesFragmentView articlesView;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            menuId = getArguments().getInt("com.naver.glink.ARG_MENU_ID");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_articles_main, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        articlesView = MootArticlesFragmentView.newInstance(getContext(), menuId, false);
        FragmentManagerHolder.getInstance().beginTransaction()
                .add(articlesView, "plug.sdk.mootArticlesMain." + System.identityHashCode(this), this, R.id.articles_main_contents)
                .commit();
    }

    @Override
    public void refresh() {
        if (articlesView != null) {
            articlesView.refresh();
        }
    }
}
