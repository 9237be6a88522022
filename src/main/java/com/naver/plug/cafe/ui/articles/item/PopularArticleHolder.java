/*
 * Holds the title and nickname views of one popular-article card and fills them from a list item,
 * setting the card's right margin from its place in the row.
 */
package com.naver.plug.cafe.ui.articles.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticleListItem;
import com.naver.plug.cafe.util.DensityUtils;

public class PopularArticleHolder {

    private final TextView popularTitleText;
    private final TextView popularNickNameText;
    private final ViewGroup popularLayout;

    public PopularArticleHolder(View view) {
        popularTitleText = view.findViewById(R.id.popular_title_text);
        popularNickNameText = view.findViewById(R.id.popular_nick_name);
        popularLayout = view.findViewById(R.id.popular_layout);
    }

    public void bind(Context context, ArticleListItem.ArticleListItemData item, boolean isFirst, boolean isLast) {

        popularTitleText.setText(item.article.subject);
        popularNickNameText.setText(item.article.writerNickname);

        // Only a first card that is not also the last gets a 16dp right margin; a lone card (first
        // and last) or any later card gets 0. The cast requires the card's parent to be a
        // RelativeLayout.
        if (isFirst && !isLast) {
            ((RelativeLayout.LayoutParams) popularLayout.getLayoutParams()).rightMargin = DensityUtils.dpToPx(16.0F);
        } else {
            ((RelativeLayout.LayoutParams) popularLayout.getLayoutParams()).rightMargin = DensityUtils.dpToPx(0.0F);
        }
    }
}
