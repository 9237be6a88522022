/*
 * Builds the menu picker: fetches the cafe's menus, adds each one except the image and video menus
 * as a dialog item, marks the current menu as selected, and shows the dialog.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.List;

/**
 * The menu picker: lists the cafe's article menus with the current one selected.
 */
public class ArticleNavigator {

    public interface OnMenuSelectedListener {
        void onMenuSelected(Menu menu);
    }

    /**
     * Selecting an item calls listener with that menu. If the request fails, no dialog is shown.
     */
    public static void showMenuSelector(Context context, final int currentMenuId, final OnMenuSelectedListener listener) {
        ApiRequests.menusRequest.execute(context, new RequestListener() {
            @Override
            public void onSuccess(@NonNull Response response) {
                List<Menu> menus = ((Responses.MenuResponse) response).menus;
                ItemsDialogFragmentView.Builder builder = ItemsDialogFragmentView.newBuilder();
                // index counts only the items added, so it matches dialog positions. For example,
                // with menus [A, B (images), C (current)], A is item 0 and C is item 1, so index 1
                // is selected.
                int index = 0;
                for (final Menu menu : menus) {
                    // The media menus have their own pages.
                    if (menu.getType() == Menu.Type.IMAGES || menu.getType() == Menu.Type.VIDEOS) {
                        continue;
                    }
                    builder.addItem(menu.getMenuName(), () -> listener.onMenuSelected(menu));
                    if (menu.getMenuId() == currentMenuId) {
                        builder.setSelectedIndex(index);
                    }
                    index++;
                }
                // If currentMenuId matches no listed menu, setSelectedIndex is never called.
                builder.show(GlinkScreenHelper.getActivity());
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
            }
        });
    }
}
