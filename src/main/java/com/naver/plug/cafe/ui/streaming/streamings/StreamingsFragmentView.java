/*
 * Lists streaming content in one ListView. The home request fills the first screen, and separate
 * requests append further pages of live streams (from the load-more row) or of videos (when the
 * list is scrolled to its end). A generation counter, bumped by each refresh, lets every response
 * tell whether it still belongs to the current screen, and stale results are dropped. memberId,
 * null for the whole tab, is sent with every request so the profile variant gets one member's
 * streams.
 */
package com.naver.plug.cafe.ui.streaming.streamings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingHomeResponse;
import com.naver.plug.cafe.api.streaming.StreamingVideosResponse;
import com.naver.plug.cafe.api.streaming.StreamingsResponse;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

/**
 * The streaming tab (live streams with load-more, popular streamers, past videos sorted newest or
 * by views and loaded page by page while scrolling, pull to refresh), or one member's streams on
 * their profile. StreamingsAdapter builds its rows.
 */
public class StreamingsFragmentView extends PlugFragmentView {
    private static final String ARG_TYPE = "com.naver.glink.ARG_STREAMINGS_TYPE";
    private static final String ARG_MEMBER_ID = "com.naver.glink.ARG_MEMBER_ID";

    public enum Type {
        ALL_STREAMING, PROFILE_STREAMING
    }

    /**
     * code is the value sent as the sort parameter of the home and video requests.
     */
    public enum SORT_BY {
        NEWEST("newest"), VIEWS("views");

        public final String code;

        SORT_BY(String code) {
            this.code = code;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Type type = Type.ALL_STREAMING;
    private String memberId;
    private SORT_BY sortBy = SORT_BY.NEWEST;

    private StreamingsAdapter adapter;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private View progressView;
    private TextView errorView;

    @Nullable
    private StreamingHomeResponse homeResponse;
    @Nullable
    private PlugError loadError;
    /**
     * The last page loaded of each list; requests ask for page + 1, and the counters move forward
     * only on success. Both go back to 1 when a home response arrives.
     */
    private int livePage = 1;
    private int vodPage = 1;
    /**
     * True until a home response says otherwise, so no video page is requested before the first
     * screen has loaded.
     */
    private boolean vodLast = true;
    /**
     * In-flight flags that keep the same load-more from being sent twice; refresh clears them so
     * loads can start on the new screen.
     */
    private boolean loadingLive;
    private boolean loadingVod;
    private int generation;

    public StreamingsFragmentView(Context context) {
        super(context);
    }

    public static StreamingsFragmentView newInstance(Context context) {
        return newInstance(context, Type.ALL_STREAMING, null);
    }

    /** A member's streams (PROFILE_STREAMING with their member id) or the whole tab. */
    public static StreamingsFragmentView newInstance(Context context, Type type, String memberId) {
        StreamingsFragmentView fragmentView = new StreamingsFragmentView(context);
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        args.putString(ARG_MEMBER_ID, memberId);
        fragmentView.setArguments(args);
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Type argType = (Type) getArguments().getSerializable(ARG_TYPE);
            // A missing type falls back to the whole tab.
            type = argType == null ? Type.ALL_STREAMING : argType;
            memberId = getArguments().getString(ARG_MEMBER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_streamings, this, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.streamings_list);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        progressView = view.findViewById(R.id.streamings_progress);
        errorView = view.findViewById(R.id.streamings_error);

        adapter = new StreamingsAdapter(getContext(), type);
        adapter.setLoadMoreListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreLive();
            }
        });
        adapter.setSortListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the order: NEWEST becomes VIEWS and VIEWS becomes NEWEST.
                setSortBy(sortBy == SORT_BY.NEWEST ? SORT_BY.VIEWS : SORT_BY.NEWEST);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback while the last row is in view. Example: first 10,
                // 5 visible, 15 in total gives 15 >= 15 and a call; the guards in loadMoreVideos
                // stop repeats.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMoreVideos();
                }
            }
        });
        refreshLayout.setOnRefreshListener(StreamingsRefreshListener.create(this));

        progressView.setVisibility(View.VISIBLE);
        refresh();
    }

    /** Loads the first screen again (live streams, popular streamers, first page of videos). */
    @Override
    public void refresh() {
        // Nothing to fill before onViewCreated has created the adapter.
        if (adapter == null) {
            return;
        }
        // Bumping first makes any home or load-more response still in flight stale, since each
        // compares against the new value.
        final int requestGeneration = ++generation;
        loadingLive = false;
        loadingVod = false;
        StreamingApi.getHome(sortBy.code, memberId).execute(getContext(), new RequestListener<StreamingHomeResponse>() {
            @Override
            public void onSuccess(@NonNull StreamingHomeResponse response) {
                if (requestGeneration != generation) {
                    return;
                }
                homeResponse = response;
                loadError = null;
                livePage = 1;
                vodPage = 1;
                // Taken from the first video page, so when that page is the last one,
                // loadMoreVideos sends nothing.
                vodLast = response.vod.metadata.last;
                // The views are changed from a runnable posted to the main-looper handler, not
                // inside the callback.
                handler.post(UpdateViewRunnable.create(StreamingsFragmentView.this));
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                if (requestGeneration != generation) {
                    return;
                }
                loadError = error;
                handler.post(UpdateViewRunnable.create(StreamingsFragmentView.this));
            }

            @Override
            public void onFinally(StreamingHomeResponse response, PlugError error) {
                // Runs for stale responses too, so the progress view and pull-to-refresh spinner
                // stop after any finished home request.
                handler.post(HideProgressRunnable.create(StreamingsFragmentView.this));
            }
        });
    }

    /** Videos sorted again: the screen reloads with the new order. */
    void setSortBy(SORT_BY sortBy) {
        this.sortBy = sortBy;
        progressView.setVisibility(View.VISIBLE);
        refresh();
    }

    /** Shows the loaded screen, or the error when the load failed. */
    void updateViews() {
        if (adapter == null) {
            return;
        }
        // Success shows the list and a failure shows the message. If a refresh fails after an
        // earlier success, the error text appears while the list keeps its old rows; if neither is
        // set, nothing changes.
        if (homeResponse != null && loadError == null) {
            adapter.setHomeData(homeResponse, sortBy);
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else if (loadError != null) {
            errorView.setText(loadError.errorMessage);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    void hideProgress() {
        // progressView and refreshLayout are both set in onViewCreated, so this one check covers
        // both.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }
    }

    /** The next page of live streams, in place of the load-more row. */
    void loadMoreLive() {
        if (loadingLive) {
            return;
        }
        loadingLive = true;
        // Captured without bumping, so only a later refresh makes this response stale.
        final int requestGeneration = generation;
        StreamingApi.getLiveStreamings(livePage + 1, memberId).execute(getContext(), new RequestListener<StreamingsResponse>() {
            @Override
            public void onSuccess(@NonNull StreamingsResponse response) {
                if (requestGeneration != generation) {
                    return;
                }
                // A stale success returns before this, appending nothing and leaving loadingLive
                // as refresh set it.
                loadingLive = false;
                livePage++;
                adapter.appendLiveItems(response);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // A failure clears the flag without a generation check, so the row can be tapped
                // again.
                loadingLive = false;
            }
        });
    }

    /** The next page of videos at the end of the list, until the last page. */
    void loadMoreVideos() {
        // No request while one is in flight, after the last page, or before the home screen has
        // loaded.
        if (loadingVod || vodLast || homeResponse == null) {
            return;
        }
        loadingVod = true;
        final int requestGeneration = generation;
        StreamingApi.getVideos(vodPage + 1, sortBy.code, memberId).execute(getContext(), new RequestListener<StreamingVideosResponse>() {
            @Override
            public void onSuccess(@NonNull StreamingVideosResponse response) {
                if (requestGeneration != generation) {
                    return;
                }
                loadingVod = false;
                vodPage++;
                // Example: with vodPage 1 this request asked for page 2; on success vodPage
                // becomes 2, and last true ends further loading.
                vodLast = response.metadata.last;
                adapter.appendVodItems(response);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                loadingVod = false;
            }
        });
    }
}
