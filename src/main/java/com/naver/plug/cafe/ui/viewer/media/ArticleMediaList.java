/*
 * Read-only media source over a list passed in at construction; it never raises close events.
 */
package com.naver.plug.cafe.ui.viewer.media;

import com.naver.plug.cafe.api.response.ArticleMedia;

import java.util.List;

public class ArticleMediaList implements MediaSource {

    private final List<ArticleMedia> mediaList;

    public ArticleMediaList(List<ArticleMedia> mediaList) {
        // Keeps the caller's list reference rather than a copy.
        this.mediaList = mediaList;
    }

    @Override
    public void setListener(Listener listener) {
        // Ignore
    }

    @Override
    public ArticleMedia getMedia(int index) {
        // Out-of-range positions return null instead of throwing, e.g. with 3 items, positions -1
        // and 3 both give null.
        return index >= 0 && index < mediaList.size() ?
                mediaList.get(index) :
                null;
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

}
