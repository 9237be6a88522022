package com.naver.plug.ui.media;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Drives an AllMediaFragmentView: builds its grid (initView), loads the media list and answers
 * the taps on it. The member and the guest variant are chosen by PresenterFactory.
 */
public interface MediaPresenter {

    /**
     * The Moot media requests report here: a page loaded, a load failed, or the list reloaded.
     */
    void onMootLoaded(MootResponses.MootMediaResponse.Data data);

    void onMootFailed(MootResponses.MootMediaResponse.Data data);

    void onMootRefreshed(MootResponses.MootMediaResponse.Data data);

    /** Called once, after the view's layout is created. */
    void initView();

    void onResume();

    void onPause();

    /**
     * Loads from the first page; reset() calls it after clearing the selection.
     */
    void requestMedia();

    void refresh();

    ListView getListView();

    ListAdapter getListAdapter();

    /** A tap on a grid item: opens the viewer at it. */
    void onMediaClick(ArticleMedia selectedMedia);

    /** A tap on an item's article button: opens its article. */
    void onArticleClick(ArticleMedia selectedMedia);

    /** The viewer moved to this item: the grid follows it. */
    void onMediaSelected(ArticleMedia selectedMedia);

    /**
     * Tracking hooks for entering the page and opening a post.
     */
    void trackSceneEnter();

    void trackPostClick();
}
