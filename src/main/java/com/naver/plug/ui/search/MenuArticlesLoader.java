package com.naver.plug.ui.search;

import android.content.Context;
import android.support.annotation.NonNull;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the first page of articles of one menu, or (menu 0) of every menu of the cafe, for the
 * pages that look through articles across menus (search).
 */
public class MenuArticlesLoader {

    public interface Callback {
        void onLoaded(List<Article> articles);

        void onFailed(PlugError error);
    }

    public static void load(final Context context, int menuId, final Callback callback) {
        if (menuId > 0) {
            List<Integer> menuIds = new ArrayList<>();
            menuIds.add(menuId);
            loadMenus(context, menuIds, callback);
            return;
        }
        ApiRequests.menusRequest.execute(context, new RequestListener<Responses.MenuResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.MenuResponse response) {
                List<Integer> menuIds = new ArrayList<>();
                for (Menu menu : response.menus) {
                    if (menu.getMenuId() > 0) {
                        menuIds.add(menu.getMenuId());
                    }
                }
                loadMenus(context, menuIds, callback);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                callback.onFailed(error);
            }
        });
    }

    /**
     * Answers once every menu has answered, with the articles in menu order; the first failure
     * is answered instead.
     */
    private static void loadMenus(Context context, final List<Integer> menuIds, final Callback callback) {
        final List<List<Article>> pages = new ArrayList<>();
        final int[] pending = {menuIds.size()};
        final boolean[] failed = {false};
        if (menuIds.isEmpty()) {
            callback.onLoaded(new ArrayList<Article>());
            return;
        }
        for (int i = 0; i < menuIds.size(); i++) {
            pages.add(new ArrayList<Article>());
            final int index = i;
            ArticleRequests.getArticles(menuIds.get(i), 1).execute(context, new RequestListener<Responses.MenuHeaderResponse>() {
                @Override
                public void onSuccess(@NonNull Responses.MenuHeaderResponse response) {
                    if (response.articles != null) {
                        pages.get(index).addAll(response.articles);
                    }
                    if (--pending[0] == 0 && !failed[0]) {
                        List<Article> articles = new ArrayList<>();
                        for (List<Article> page : pages) {
                            articles.addAll(page);
                        }
                        callback.onLoaded(articles);
                    }
                }

                @Override
                public void onFailure(@NonNull PlugError error) {
                    pending[0]--;
                    if (!failed[0]) {
                        failed[0] = true;
                        callback.onFailed(error);
                    }
                }
            });
        }
    }
}
