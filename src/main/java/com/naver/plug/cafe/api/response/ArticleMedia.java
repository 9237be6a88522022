package com.naver.plug.cafe.api.response;

import android.text.TextUtils;

import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo or video of an article, as the media list answers it (or made from an image URL or an
 * article's attachment). Two items are the same when they have the same article and URL.
 */
public class ArticleMedia extends BaseModel {

    /**
     * Set by Gson for listed items. It stays 0 for items made from URLs or attachments, so
     * canView(true) is false for those.
     */
    public int articleId;
    String url;
    String thumbnailUrl;
    boolean video;

    public ArticleMedia() {
    }

    /**
     * Used by the factories below; articleId is left at 0.
     */
    ArticleMedia(String url, String thumbnailUrl, boolean video) {
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
        this.video = video;
    }

    public String getUrl() {
        return url;
    }

    /** The thumbnail, or the image itself when it has none. */
    public String getThumbnailUrl() {
        // Null and empty thumbnails both fall back to the URL.
        return TextUtils.isEmpty(thumbnailUrl) ? url : thumbnailUrl;
    }

    public boolean isVideo() {
        return video;
    }

    /**
     * Whether the item can be opened: in the viewer (forArticle false: it has a URL) or as its
     * article (forArticle true: it belongs to one).
     */
    public boolean canView(boolean forArticle) {
        // An article id counts only when positive, so the default 0 means no article.
        return forArticle ? articleId > 0 : !TextUtils.isEmpty(url);
    }

    /**
     * Every item is a photo with no thumbnail and no article. A null list throws
     * NullPointerException.
     */
    public static List<ArticleMedia> fromUrls(List<String> urls) {
        List<ArticleMedia> mediaList = new ArrayList<>();
        for (String url : urls) {
            mediaList.add(new ArticleMedia(url, null, false));
        }
        return mediaList;
    }

    /**
     * One item per attachment, in the same order, so an attachment's index in the article is its
     * item's index in the viewer.
     */
    public static List<ArticleMedia> fromAttachments(List<Attachment> attachments) {
        List<ArticleMedia> mediaList = new ArrayList<>();
        for (Attachment attachment : attachments) {
            mediaList.add(new ArticleMedia(attachment.url, attachment.thumbnailUrl, attachment.type == Attachment.Type.VIDEO));
        }
        return mediaList;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ArticleMedia)) {
            return false;
        }
        ArticleMedia other = (ArticleMedia) o;
        // Thumbnail and video flag are ignored. TextUtils.equals treats two null URLs as equal,
        // and items made from the same URL match because both article ids are 0.
        return articleId == other.articleId && TextUtils.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; the two must change together.
        return 31 * articleId + (url == null ? 0 : url.hashCode());
    }
}
