/*
 * Exposes a MediaDataSource to the media viewer as a MediaSource. Items and the count are read
 * straight from the source, and the viewer's listener is bridged to load events through a
 * ViewerLoadCallback.
 */
package com.naver.plug.ui.media.allmedia;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.viewer.media.MediaSource;
import com.naver.plug.ui.media.MediaDataSource;

public class MediaViewerAdapter implements MediaSource {

    private final MediaDataSource dataSource;
    /**
     * The bridge currently registered on the data source, if any.
     */
    private MediaListLoader.LoadListener loadCallback;

    public MediaViewerAdapter(MediaDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public ArticleMedia getMedia(int index) {
        return dataSource.getMedia(index);
    }

    @Override
    public int getCount() {
        return dataSource.getCount();
    }

    /**
     * At most one bridge is registered at a time: the previous one is removed first. Passing null
     * only unregisters.
     */
    @Override
    public void setListener(Listener listener) {
        if (loadCallback != null) {
            dataSource.removeListener(loadCallback);
            loadCallback = null;
        }

        if (listener != null) {
            loadCallback = ViewerLoadCallback.create(listener);
            dataSource.addListener(loadCallback);
        }
    }
}
