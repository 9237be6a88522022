/*
 * Adapts a media source's close event to the dialog, calling onMediaClosed each time onClose
 * fires.
 */
package com.naver.plug.cafe.ui.viewer;

import com.naver.plug.cafe.ui.viewer.media.MediaSource;

final class MediaViewerDismissListener implements MediaSource.Listener {

    private final MediaViewerDialog dialog;

    private MediaViewerDismissListener(MediaViewerDialog dialog) {
        this.dialog = dialog;
    }

    public static MediaSource.Listener create(MediaViewerDialog dialog) {
        return new MediaViewerDismissListener(dialog);
    }

    @Override
    public void onClose() {
        dialog.onMediaClosed();
    }

}
