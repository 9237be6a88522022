/*
 * Forwards every click on a view it is set on to the owning dialog's onViewClicked, passing the
 * clicked view through.
 */
package com.naver.plug.cafe.ui.viewer;

import android.view.View;

final class MediaViewerClickListener implements View.OnClickListener {

    private final MediaViewerDialog dialog;

    private MediaViewerClickListener(MediaViewerDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(MediaViewerDialog dialog) {
        return new MediaViewerClickListener(dialog);
    }

    @Override
    public void onClick(View v) {
        dialog.onViewClicked(v);
    }
}
