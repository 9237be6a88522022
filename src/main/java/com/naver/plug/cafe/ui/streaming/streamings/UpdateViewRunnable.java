/*
 * Wraps a streaming fragment view in a Runnable whose run calls updateViews, so the update can be
 * passed to anything that accepts a Runnable.
 */
package com.naver.plug.cafe.ui.streaming.streamings;

/**
 * Runnable that tells the fragment view to update its views.
 */
final class UpdateViewRunnable implements Runnable {
    private final StreamingsFragmentView fragmentView;

    private UpdateViewRunnable(StreamingsFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    public static Runnable create(StreamingsFragmentView fragmentView) {
        return new UpdateViewRunnable(fragmentView);
    }

    @Override
    public void run() {
        fragmentView.updateViews();
    }
}
