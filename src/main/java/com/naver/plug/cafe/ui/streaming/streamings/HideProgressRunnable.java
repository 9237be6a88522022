package com.naver.plug.cafe.ui.streaming.streamings;

/**
 * Runnable that tells the fragment view to hide its progress indicator.
 */
final class HideProgressRunnable implements Runnable {
    private final StreamingsFragmentView fragmentView;

    private HideProgressRunnable(StreamingsFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    public static Runnable create(StreamingsFragmentView fragmentView) {
        return new HideProgressRunnable(fragmentView);
    }

    @Override
    public void run() {
        fragmentView.hideProgress();
    }
}
