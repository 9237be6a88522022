package com.naver.plug.cafe.ui.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

/**
 * The notice tab (cafe mode): the article list (ArticlesFragmentView) of a menu, without a back
 * button. Menu 0 stands for the cafe's notice menu, read from the cafe status. The Moot tab
 * (MootArticlesMainFragmentView) holds a board page instead.
 */
public class ArticlesMainFragmentView extends PlugFragmentView {

    /**
     * 0 stands for the notice menu until the cafe status says which one it is.
     */
    private int menuId;
    private PlugFragmentView articlesView;

    public ArticlesMainFragmentView(Context context) {
        super(context);
    }

    public static ArticlesMainFragmentView newInstance(Context context, int menuId) {
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        ArticlesMainFragmentView fragmentView = new ArticlesMainFragmentView(context);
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
        showMenu(menuId);
    }

    /** Shows the menu's list; menu 0 is the notice menu, read from the cafe status. */
    protected void showMenu(int menuId) {
        if (menuId != 0) {
            showArticles(menuId);
            return;
        }
        // The list appears only once the status arrives; until then refresh does nothing, as
        // articlesView is null.
        ApiRequests.requestCafeStatus(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                showArticles(((Responses.CafeStatusResponse) response).noticeMenuId);
            }
        });
    }

    @Override
    public void refresh() {
        if (articlesView != null) {
            articlesView.refresh();
        }
    }

    /** The list page shown for the menu. */
    protected PlugFragmentView newArticlesView(int articlesMenuId) {
        // false keeps the back button hidden on the tab's first page.
        return ArticlesFragmentView.newInstance(getContext(), articlesMenuId, false);
    }

    protected void showArticles(int articlesMenuId) {
        articlesView = newArticlesView(articlesMenuId);
        // The tag holds this view's identity hash, so two instances of the tab add their pages
        // under different tags.
        FragmentManagerHolder.getInstance().beginTransaction()
                .add(articlesView, "plug.sdk.articlesMain." + System.identityHashCode(this), this, R.id.articles_main_contents)
                .commit();
    }
}
