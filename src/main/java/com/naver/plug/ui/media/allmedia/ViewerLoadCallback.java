/*
 * Adapts a viewer listener to data-source load events. Each successful load closes the viewer, and
 * failed loads are ignored.
 */
package com.naver.plug.ui.media.allmedia;

import com.naver.plug.cafe.api.response.MediaListResponse;
import com.naver.plug.cafe.ui.viewer.media.MediaSource;
import com.naver.plug.core.api.PlugError;

final class ViewerLoadCallback implements MediaListLoader.LoadListener {

    private final MediaSource.Listener viewerCallback;

    private ViewerLoadCallback(MediaSource.Listener viewerCallback) {
        this.viewerCallback = viewerCallback;
    }

    public static MediaListLoader.LoadListener create(MediaSource.Listener viewerCallback) {
        return new ViewerLoadCallback(viewerCallback);
    }

    @Override
    public void onLoaded(MediaListResponse response, PlugError error) {
        // A null response marks a failed load, and the viewer then stays open.
        if (response != null) {
            viewerCallback.onClose();
        }
    }
}
