/*
 * Wraps a WebChromeClient custom-view callback so that hiding the full-screen custom view first
 * resets MainFragmentView's state and then delegates. The wrapper clears the fragment's stored
 * callback, hides the view, removes it from customViewContainer and hides that container, and only
 * then calls the original callback. MainFragmentView.showCustomView creates it through wrap and
 * stores it, and hideCustomView or the back key invoke it.
 */
package com.naver.plug.cafe.ui.main;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * Wraps {@link WebChromeClient.CustomViewCallback}: removes the custom view from the
 * container of {@link MainFragmentView} before delegating.
 */
final class FullscreenExitCallback implements WebChromeClient.CustomViewCallback {
    private final WebChromeClient.CustomViewCallback callback;
    private final MainFragmentView mainFragment;
    private final View view;

    private FullscreenExitCallback(
            MainFragmentView fragment,
            View view,
            WebChromeClient.CustomViewCallback callback
    ) {
        this.mainFragment = fragment;
        this.view = view;
        this.callback = callback;
    }

    public static WebChromeClient.CustomViewCallback wrap(
            MainFragmentView fragment,
            View view,
            WebChromeClient.CustomViewCallback callback
    ) {
        return new FullscreenExitCallback(fragment, view, callback);
    }

    @Override
    public void onCustomViewHidden() {
        // Clearing the stored callback first lets showCustomView accept a new custom view after
        // this one closes.
        mainFragment.customViewCallback = null;

        view.setVisibility(View.GONE);

        mainFragment.customViewContainer.removeView(view);
        mainFragment.customViewContainer.setVisibility(View.GONE);

        callback.onCustomViewHidden();
    }
}
