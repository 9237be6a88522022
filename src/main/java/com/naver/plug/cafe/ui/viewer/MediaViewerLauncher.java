/*
 * Opens the media viewer dialog. show wraps a media list in an ArticleMediaList, builds the dialog
 * at a start index and displays it. showImage turns one URL into a one-item list opened at index 0
 * from the profile. showArticleAttachment converts an article's attachments and starts at the
 * tapped one.
 */
package com.naver.plug.cafe.ui.viewer;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.article.ArticleItem;
import com.naver.plug.cafe.ui.viewer.media.ArticleMediaList;
import com.naver.plug.cafe.ui.write.model.Attachment;

import java.util.Collections;
import java.util.List;

public class MediaViewerLauncher {

    public static void show(MediaViewerDialog.From from, List<ArticleMedia> mediaList, int currentIndex) {
        ArticleMediaList mediaSource = new ArticleMediaList(mediaList);
        MediaViewerDialog dialog = MediaViewerDialog.newInstance(GlinkScreenHelper.getContext(), from, mediaSource, currentIndex);
        launch(dialog);
    }

    public static void showImage(String imageUrl) {
        List<String> imageUrls = Collections.singletonList(imageUrl);
        List<ArticleMedia> images = ArticleMedia.fromUrls(imageUrls);
        show(MediaViewerDialog.From.PROFILE, images, 0);
    }

    public static void launch(MediaViewerDialog dialog) {
        // Every viewer is shown under this one fixed tag.
        dialog.show("com.naver.glink.image-viewer");
    }

    public static void showArticleAttachment(ArticleItem article, Attachment attachment) {
        List<Attachment> attachments = article.getAttachments();
        List<ArticleMedia> mediaList = ArticleMedia.fromAttachments(attachments);
        // An article with no convertible media opens no viewer.
        if (!mediaList.isEmpty()) {
            MediaViewerDialog.From from = MediaViewerDialog.From.ARTICLE;
            // Position of the tapped attachment in the article's list, e.g. the third attachment
            // gives 2. An attachment that isn't found gives -1, which falls back to the first
            // item.
            int currentIndex = attachments.indexOf(attachment);
            if (currentIndex == -1) {
                currentIndex = 0;
            }
            show(from, mediaList, currentIndex);
        }
    }

}
