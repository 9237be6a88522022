package com.naver.plug.cafe.ui.write;

import android.content.Context;

import com.naver.plug.cafe.util.bus.BusProvider;

/**
 * What follows a saved article.
 */
public class WriteHelper {

    /**
     * Tells the open pages (the article screen reloads) that an article was saved.
     */
    public static void onArticleSaved(Context context) {
        // Sent through BusProvider.post, so subscribers get the event on the main thread even when
        // this runs from a request callback.
        BusProvider.post(new WriteFragmentView.WriteCompletedEvent());
    }
}
