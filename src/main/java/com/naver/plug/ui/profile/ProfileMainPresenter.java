package com.naver.plug.ui.profile;

/**
 * Decides whose articles the profile page shows.
 */
public interface ProfileMainPresenter {
    /**
     * Runs once the profile page's views exist, and shows either the articles or the sign-in
     * message.
     */
    void start();
}
