package com.naver.plug.ui.media;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.ui.media.allmedia.MediaListLoader;

/**
 * The media list behind the grid and the viewer: the items loaded so far, page by page, and the
 * listeners told of each load.
 */
public interface MediaDataSource {

    /**
     * Listeners stay until removed, so pair each add with a remove.
     */
    void addListener(MediaListLoader.LoadListener listener);

    void removeListener(MediaListLoader.LoadListener listener);

    /** True until the first page has loaded. */
    boolean needsRefresh();

    /** Loads the first page again; the list is replaced when it arrives. */
    void reload();

    /** Loads the next page, if there is one and no load is running. */
    void loadMore();

    /**
     * False once the last page has loaded.
     */
    boolean hasMore();

    boolean contains(ArticleMedia media);

    int indexOf(ArticleMedia media);

    /** Null out of range. */
    ArticleMedia getMedia(int index);

    int getCount();
}
