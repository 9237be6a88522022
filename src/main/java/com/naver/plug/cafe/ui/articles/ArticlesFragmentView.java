/*
 * Shows the articles of one cafe menu in a pull-to-refresh list with a menu header row and back
 * and write buttons. newInstance stores the menu id and back-button flag as Bundle arguments, and
 * onCreate reads them back. onViewCreated builds the header, the adapter with its load listener,
 * and the refresh control. On each resume the adapter joins the event bus and selectMenu decides
 * whether to reload. refresh checks cafe status, hides the list and asks the adapter for articles;
 * the listener then reveals the list and binds the header from page one.
 */
package com.naver.plug.cafe.ui.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.ClickStatistics;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.DensityUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

public class ArticlesFragmentView extends PlugListFragmentView {

    public static class PlaceholderHolder {}

    SwipeRefreshLayout refreshLayout;

    View headerView;
    /**
     * Id of the menu whose articles are listed. When it is -1, refresh shows a no-menu message
     * instead of loading.
     */
    int menuId;
    ArticlesAdapter articlesAdapter;
    private boolean backButtonShown;

    public ArticlesFragmentView(Context context) {
        super(context);
    }

    public static ArticlesFragmentView newInstance(Context context, int menuId, boolean backButtonShown) {
        ArticlesFragmentView fragmentView = new ArticlesFragmentView(context);
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        args.putBoolean("com.naver.glink.ARG_BACK_BUTTON", backButtonShown);
        fragmentView.setArguments(args);
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, menuId stays 0 and backButtonShown stays false, the field defaults.
        if (getArguments() != null) {
            menuId = getArguments().getInt("com.naver.glink.ARG_MENU_ID");
            backButtonShown = getArguments().getBoolean("com.naver.glink.ARG_BACK_BUTTON");
        }
    }
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        DebugLogger.getInstance().debug(this.getClass().getSimpleName() + ": Hi MootArticlesFragmentView ");
        return inflater.inflate(R.layout.fragment_articles, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header is inflated against the list only for its layout params, since inflate does
        // not attach it; addHeaderView then places it above the article rows.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_header, getListView(), false);
        getListView().addHeaderView(headerView);

        articlesAdapter = new ArticlesAdapter(getContext());
        // Called when a page of articles has been loaded or failed to load
        articlesAdapter.setOnLoadListener((page, response, error) -> {
            if (error != null) {
                showError(error);
            } else {
                hideLoading();
                // The menu header is bound only from the first page; later pages only reveal the
                // list.
                if (page == 1) {
                    bindMenuHeader(headerView, response);
                    headerView.setVisibility(View.VISIBLE);
                }
                getListView().setVisibility(View.VISIBLE);
            }
            // The refresh spinner stops whether the page loaded or failed.
            refreshLayout.setRefreshing(false);
        });
        articlesAdapter.attachTo(getListView());

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkScreenHelper.getTheme().color);
        // A pull refresh passes false where refresh passes true, and it does not hide the header
        // or list, so the current rows stay on screen while reloading.
        refreshLayout.setOnRefreshListener(() -> {
            getListView().clearChoices();
            articlesAdapter.requestArticles(menuId, false);
        });
        setupHeaderButtons(view);
    }

    private void setupHeaderButtons(View view) {
        View backButton = view.findViewById(R.id.back);
        // The back button is enabled only when the caller asked for it. The write button is always
        // made visible, and its click also sends a statistics event.
        ArticleTextUtil.setEnabled(backButton, backButtonShown);
        View writeButton = view.findViewById(R.id.article_write);
        writeButton.setVisibility(View.VISIBLE);
        ArticleTextUtil.setClickListener(writeButton, menuId,
                () -> ClickStatistics.sendEvent(JackpotEvent.CLICK.ARTICLE_OTHERS_POST));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so the adapter is on the bus only while this view is
        // resumed.
        BusProvider.register(articlesAdapter);
        selectMenu(menuId);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.unregister(articlesAdapter);
    }

    @Override
    public void onItemClick(ListView listView, View view, int index, long rowId) {
        // Header rows and any other non-article items fail this check, so clicking them does
        // nothing.
        if (listView.getItemAtPosition(index) instanceof ArticlesAdapter.ArticleItem) {
            ArticlesAdapter.ArticleItem item = (ArticlesAdapter.ArticleItem) listView.getItemAtPosition(index);
            TabsHelper.openArticle(item.article.articleId);
        }
    }

    public void selectMenu(int menuId) {
        // Reload is skipped only when the adapter already holds items and the menu is unchanged.
        // For example, resuming on menu 5 with 20 rows returns early. An empty adapter, or a
        // switch to menu 7, stores the new id and refreshes.
        boolean isSelected = !(articlesAdapter.getCount() <= 0) && this.menuId == menuId;
        if (isSelected) {
            return;
        }

        this.menuId = menuId;
        refresh();
    }

    @Override
    public void refresh() {
        // While detached nothing is requested, so a selectMenu call made then updates menuId
        // without loading.
        if (!isAttachedToWindow()) return;
        ApiRequests.requestCafeStatus(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                if (menuId == -1) {
                    showMessage(R.string.no_menu_setting_message);
                } else {
                    // For the cafe's event or notice menu, the back button is hidden whatever
                    // backButtonShown says.
                    if (menuId == ((Responses.CafeStatusResponse)response).eventMenuId || menuId == ((Responses.CafeStatusResponse)response).noticeMenuId) {
                        findViewById(R.id.back).setVisibility(View.GONE);
                    }
                    // Header and list stay hidden until the adapter's load listener shows them, or
                    // until an error is shown instead.
                    headerView.setVisibility(View.GONE);
                    getListView().setVisibility(View.GONE);
                    getListView().clearChoices();
                    articlesAdapter.requestArticles(menuId, true);
                    ClickStatistics.sendEvent(JackpotEvent.SCENE_ENTER.ARTICLE_OTHERS);
                }
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showError(error);
            }
        });
    }

    private void bindMenuHeader(View headerView, Responses.MenuHeaderResponse response) {
        final TextView menuName = headerView.findViewById(R.id.menu_name);
        menuName.setText(response.menu.getMenuName());

        headerView.findViewById(R.id.menu_list_button).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The list button opens the chosen menu through TabsHelper, while the name
                // dropdown below reloads this same view through selectMenu.
                ArticleNavigator.showMenuSelector(getContext(), menuId,
                        menu -> TabsHelper.openArticles(menu.getMenuId(), true, false));
            }
        });

        if (GlinkScreenHelper.isMenuDropdownEnabled()) {
            // The 6 dp padding separates the menu name from the down arrow drawn at its end.
            menuName.setCompoundDrawablePadding(DensityUtils.dpToPx(6.0F));
            menuName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cf_blt_arrow_down, 0);
            menuName.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    ArticleNavigator.showMenuSelector(getContext(), menuId,
                            menu -> selectMenu(menu.getMenuId()));
                }
            });
        }
    }

    @Subscribe
    public void onArticleListLoaded(ArticlesAdapter.ArticleListEvent event) {
        // Each ArticleListEvent delivered to this subscriber sends one list-occurrence statistics
        // event.
        ClickStatistics.sendEvent(JackpotEvent.OCCUR.ARTICLE_LIST_OTHERS);
    }
}
