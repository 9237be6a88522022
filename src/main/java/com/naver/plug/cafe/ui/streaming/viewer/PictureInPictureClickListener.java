/*
 * Runs a fragment's exitMiniMode and then a given action when a view is clicked; the private
 * constructor leaves the static create method as the only way to build one.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.view.View;

final class PictureInPictureClickListener implements View.OnClickListener {

    private final StreamingViewerFragment fragment;
    private final Runnable action;

    private PictureInPictureClickListener(StreamingViewerFragment fragment, Runnable action) {
        this.fragment = fragment;
        this.action = action;
    }

    public static View.OnClickListener create(StreamingViewerFragment fragment, Runnable action) {
        return new PictureInPictureClickListener(fragment, action);
    }

    @Override
    public void onClick(View v) {
        // Restores the full-size dialog before the action runs, so the action always acts on the
        // expanded viewer.
        fragment.exitMiniMode();
        action.run();
    }
}
