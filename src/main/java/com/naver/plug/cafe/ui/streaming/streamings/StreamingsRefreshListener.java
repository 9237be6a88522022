/*
 * Adapts SwipeRefreshLayout's refresh callback to the streaming fragment view: create wraps a
 * view, and each onRefresh calls that view's refresh.
 */
package com.naver.plug.cafe.ui.streaming.streamings;

import android.support.v4.widget.SwipeRefreshLayout;

// 스트리밍 메인 화면 리스트 새로고침 리스너
final class StreamingsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final StreamingsFragmentView fragmentView;

    private StreamingsRefreshListener(StreamingsFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    /**
     * Returns only the listener interface, and each call builds a new instance.
     */
    public static SwipeRefreshLayout.OnRefreshListener create(StreamingsFragmentView fragmentView) {
        return new StreamingsRefreshListener(fragmentView);
    }

    @Override
    public void onRefresh() {
        // Forwards swipe-to-refresh to the fragment view's refresh.
        fragmentView.refresh();
    }
}
