package com.naver.plug.ui.media.allmedia;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh on the media grid: loads the list again from its first page.
 */
final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final AllMediaPresenter presenter;

    private RefreshListener(AllMediaPresenter presenter) {
        this.presenter = presenter;
    }

    static SwipeRefreshLayout.OnRefreshListener create(AllMediaPresenter presenter) {
        return new RefreshListener(presenter);
    }

    @Override
    public void onRefresh() {
        // Hands the pull to the presenter, which decides how the list is loaded again.
        presenter.requestMedia();
    }
}
