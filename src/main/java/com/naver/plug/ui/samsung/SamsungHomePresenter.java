package com.naver.plug.ui.samsung;

/**
 * Loads what the Samsung home page shows: the cafe's name, description and icon.
 */
public interface SamsungHomePresenter {
    /**
     * Runs when the view is created and on each refresh. A failure shows as a message.
     */
    void load();
}
