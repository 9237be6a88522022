/*
 * Keeps one growing list of media for one type, built from pages of PER_PAGE items fetched through
 * the cafe request builder. A successful first page clears the list and later pages are appended
 * to it. pending blocks overlapping next-page requests, and loaded and hasNext decide whether
 * another page may be asked for. getMedia, getCount, contains and indexOf read the list that has
 * built up so far.
 */
package com.naver.plug.ui.media.allmedia;

import android.content.Context;
import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.MediaListResponse;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.media.MediaDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos or videos of the cafe, or of the Moot lounge in use
 * (GET /cafes/{cafeId}/media?type=&page=&perPage=&loungeNo=), loaded a page at a time. reload
 * starts again from the first page and replaces the list; loadMore appends the next page. Every answer is handed to the listeners: the response on success, null and the error on
 * failure.
 */
public class MediaListLoader implements MediaDataSource {

    /**
     * Sent as perPage on every request.
     */
    static final int PER_PAGE = 20;

    /**
     * Told after each page load: response non-null on success, null with the error otherwise.
     */
    public interface LoadListener {
        void onLoaded(MediaListResponse response, PlugError error);
    }

    private final Context context;
    private final Menu.Type type;
    /**
     * Cleared only when page 1 succeeds, so a failed reload leaves the earlier media showing.
     */
    private final List<ArticleMedia> mediaList = new ArrayList<>();
    private final List<LoadListener> listeners = new ArrayList<>();
    /**
     * The request in flight, or null; while it is set, loadMore does nothing.
     */
    private Request<MediaListResponse> pending;
    /**
     * Set only after a success and never back to false here, so needsRefresh is true only until
     * the first page arrives.
     */
    private boolean loaded;
    private boolean hasNext;
    /**
     * The last page that loaded successfully.
     */
    private int page;

    public MediaListLoader(Context context, Menu.Type type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public void addListener(LoadListener listener) {
        // A listener added twice is kept once, so it is told once per load.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(LoadListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean needsRefresh() {
        return !loaded;
    }

    @Override
    public void reload() {
        // A request in flight, whether the first page or a next one, is cancelled before loading
        // starts again from page 1.
        if (pending != null) {
            pending.cancel();
        }
        load(1);
    }

    @Override
    public void loadMore() {
        // Needs no request in flight, a page already loaded and the server's hasNext; after page 2
        // this loads page 3.
        if (pending == null && loaded && hasNext) {
            load(page + 1);
        }
    }

    @Override
    public boolean hasMore() {
        return loaded && hasNext;
    }

    private void load(final int requestPage) {
        // The type parameter is VIDEOS for the video menu type and IMAGES for any other type;
        // loungeNo is read from the screen config on each load.
        Request<MediaListResponse> request = RequestBuilders.cafe()
                .<MediaListResponse>get("/media", null, MediaListResponse.class)
                .param("type", type == Menu.Type.VIDEOS ? "VIDEOS" : "IMAGES")
                .param("page", requestPage)
                .param("perPage", PER_PAGE)
                .param("loungeNo", GlinkScreenHelper.getConfig().getLoungeNo());
        // Set before execute so that a loadMore call made while the request runs is ignored.
        pending = request;
        request.execute(context, new RequestListener<MediaListResponse>() {
            @Override
            public void onSuccess(@NonNull MediaListResponse response) {
                // Cleared before the listeners run, so a listener may call loadMore at once.
                pending = null;
                if (requestPage == 1) {
                    mediaList.clear();
                }
                // A page with a null media list counts as an empty page.
                if (response.mediaList != null) {
                    mediaList.addAll(response.mediaList);
                }
                // Only a success moves page forward, so after a failed next page the same page
                // number is tried again.
                page = requestPage;
                hasNext = response.hasNext;
                loaded = true;
                notifyLoaded(response, null);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                pending = null;
                // On failure the list, page, hasNext and loaded stay as they were.
                notifyLoaded(null, error);
            }
        });
    }

    private void notifyLoaded(MediaListResponse response, PlugError error) {
        // Loops over a copy so that a listener can add or remove listeners while it is being told.
        for (LoadListener listener : new ArrayList<>(listeners)) {
            listener.onLoaded(response, error);
        }
    }

    @Override
    public boolean contains(ArticleMedia media) {
        return mediaList.contains(media);
    }

    @Override
    public int indexOf(ArticleMedia media) {
        return mediaList.indexOf(media);
    }

    @Override
    public ArticleMedia getMedia(int index) {
        // An index out of range gives null instead of an exception; the grid hides cells that get
        // null.
        return index >= 0 && index < mediaList.size() ? mediaList.get(index) : null;
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }
}
