/*
 * Caches the views of one article row and fills them from an Article on each bind call. The title
 * is shown plain, or with the search word highlighted in the theme color; the search type "R"
 * blanks the comment count and hides the view count; the thumbnail area and the movie and gif
 * badges follow the article's fields.
 */
package com.naver.plug.cafe.ui.articles.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.articles.ArticleTextUtil;
import com.naver.plug.cafe.util.CountFormatter;

public class ArticleItemHolder {
    private final TextView titleView;
    private final TextView writerNicknameView;
    private final TextView writeDateView;
    private final TextView viewCountView;
    private final TextView commentCountView;
    private final View thumbnailLayout;
    private final ImageView thumbnailImage;
    private final ImageView movieIcon;
    private final ImageView gifIcon;

    private static final int COMMENT_COUNT_LIMIT = 999;
    private static final int VIEW_COUNT_LIMIT = 9999;

    /**
     * Looks up every child view once, so bind can be called again and again on the same row
     * without further lookups.
     */
    public ArticleItemHolder(View convertView) {
        titleView = convertView.findViewById(R.id.title);
        writerNicknameView = convertView.findViewById(R.id.writer_nickname);
        writeDateView = convertView.findViewById(R.id.write_date);
        viewCountView = convertView.findViewById(R.id.view_count);
        commentCountView = convertView.findViewById(R.id.comment_count);

        thumbnailLayout = convertView.findViewById(R.id.thumbnail_layout);
        thumbnailImage = convertView.findViewById(R.id.thumbnail_image);
        movieIcon = convertView.findViewById(R.id.movie_icon);
        gifIcon = convertView.findViewById(R.id.gif_icon);
    }

    public void bind(Context context, Article article, String searchWord, String searchType) {
        if (TextUtils.isEmpty(searchWord)) {
            titleView.setText(article.subject);
        } else {
            // Literal <b> and </b> tags are removed before highlighting, so a subject such as
            // "<b>guild</b> news" is matched and shown as "guild news" without the tags.
            CharSequence titleText = ArticleTextUtil.highlightKeyword(article.subject.replaceAll("<b>", "").replaceAll("</b>", ""), searchWord, GlinkScreenHelper.getTheme().color);
            titleView.setText(titleText);
        }

        writerNicknameView.setText(article.writerNickname);

        writeDateView.setText(article.getFormattedWriteDate());

        // With search type "R" the comment count is set to an empty string, and below the view
        // count is hidden, so neither count appears.
        if ("R".equals(searchType))
        {
            commentCountView.setText("");
        }
        else
        {
            // The limits handed to CountFormatter differ: 999 for comments here, 9999 for views
            // below.
            commentCountView.setText(CountFormatter.format(context, article.commentCount, COMMENT_COUNT_LIMIT));
        }
        if (!GlinkScreenHelper.isViewCountHidden() && !"R".equals(searchType)) {
            viewCountView.setVisibility(View.VISIBLE);
            viewCountView.setText(CountFormatter.format(context, article.readCount, VIEW_COUNT_LIMIT));
        } else {
            viewCountView.setVisibility(View.GONE);
        }

        // Every branch in this method sets its view both ways, so nothing from an earlier bind on
        // the same views carries over; an empty or null thumbnail URL hides the whole thumbnail
        // area.
        if (TextUtils.isEmpty(article.thumbnailImage)) {
            thumbnailLayout.setVisibility(View.GONE);
        } else {
            thumbnailLayout.setVisibility(View.VISIBLE);
            Glide.with(context).load(article.thumbnailImage).centerCrop().into(thumbnailImage);
        }

        movieIcon.setVisibility(article.movie ? View.VISIBLE : View.GONE);
        gifIcon.setVisibility(article.gif ? View.VISIBLE : View.GONE);
    }
}
