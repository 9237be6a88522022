package com.naver.plug.ui.banner;

/**
 * Loads what the banners page shows: the cafe's cover banner and the notice and event banners.
 */
public interface BannerPresenter {
    /**
     * Starts the loads; called again on every refresh.
     */
    void load();
}
