package com.naver.plug.ui.media.guest;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.MediaListResponse;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleTextUtil;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.viewer.MediaViewerDialog;
import com.naver.plug.cafe.ui.viewer.MediaViewerLauncher;
import com.naver.plug.cafe.util.ClickStatistics;
import com.naver.plug.cafe.util.DensityUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.ui.media.AllMediaFragmentView;
import com.naver.plug.ui.media.MediaDataSource;
import com.naver.plug.ui.media.MediaPresenter;
import com.naver.plug.ui.media.allmedia.MediaGridAdapter;
import com.naver.plug.ui.media.allmedia.MediaListLoader;
import com.naver.plug.ui.media.allmedia.MediaViewerAdapter;

/**
 * Presenter of the media grid for a visitor: the same grid and viewer as a member's, loaded
 * without a session refresh; the write button asks to sign in (the media tab rebuilds its pages
 * with the member presenter once signed in).
 */
class GuestAllMediaPresenter implements MediaPresenter {

    private final AllMediaFragmentView view;
    private final Menu menu;
    private final int spanCount = GlinkScreenHelper.isTablet() ? 3 : 2;
    private MediaDataSource mediaDataSource;
    private SwipeRefreshLayout refreshLayout;

    private final MediaListLoader.LoadListener loadListener = new MediaListLoader.LoadListener() {
        @Override
        public void onLoaded(MediaListResponse response, PlugError error) {
            if (response != null) {
                view.updateList();
            } else {
                view.showError(error);
            }
            refreshLayout.setRefreshing(false);
        }
    };

    GuestAllMediaPresenter(AllMediaFragmentView view, Menu menu) {
        this.view = view;
        this.menu = menu;
    }

    @Override
    public void onMootLoaded(MootResponses.MootMediaResponse.Data data) {
    }

    @Override
    public void onMootFailed(MootResponses.MootMediaResponse.Data data) {
    }

    @Override
    public void onMootRefreshed(MootResponses.MootMediaResponse.Data data) {
    }

    @Override
    public void initView() {
        View headerView = LayoutInflater.from(view.getContext()).inflate(R.layout.item_media_header, getListView(), false);
        headerView.getLayoutParams().height = DensityUtils.dpToPx(GlinkScreenHelper.isTablet() ? 64.0F : 56.0F);
        getListView().addHeaderView(headerView);
        getListView().getEmptyView().setVisibility(View.INVISIBLE);

        mediaDataSource = new MediaListLoader(view.getContext(), menu.getType());
        view.setListAdapter(new MediaGridAdapter(view.getContext(), spanCount, mediaDataSource));

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkScreenHelper.getTheme().colors);
        refreshLayout.setOnRefreshListener(this::requestMedia);
        refreshLayout.setProgressViewOffset(false, DensityUtils.dpToPx(48.0F), DensityUtils.dpToPx(112.0F));
        view.setEmptyMessage(R.drawable.cf_icon_error_info, R.string.article_empty);
        ArticleTextUtil.setEnabled(view.findViewById(R.id.back), false);
        view.findViewById(R.id.article_write).setOnClickListener(v ->
                LoginHelper.getInstance().builder(view.getContext(), success -> {
                }).setMessage(view.getString(R.string.need_login), null).show());
    }

    @Override
    public void onResume() {
        mediaDataSource.addListener(loadListener);
        if (mediaDataSource.needsRefresh()) {
            requestMedia();
        }
        trackSceneEnter();
    }

    @Override
    public void onPause() {
        mediaDataSource.removeListener(loadListener);
    }

    @Override
    public void requestMedia() {
        view.updateList();
        mediaDataSource.reload();
    }

    @Override
    public void refresh() {
        view.reset();
        trackSceneEnter();
    }

    @Override
    public ListView getListView() {
        return view.getListView();
    }

    @Override
    public ListAdapter getListAdapter() {
        return view.getListAdapter();
    }

    @Override
    public void onMediaClick(ArticleMedia selectedMedia) {
        if (mediaDataSource.contains(selectedMedia) && selectedMedia.canView(false)) {
            MediaViewerLauncher.launch(MediaViewerDialog.newInstance(view.getContext(),
                    MediaViewerDialog.From.ALL_MEDIA, new MediaViewerAdapter(mediaDataSource),
                    mediaDataSource.indexOf(selectedMedia)));
        }
    }

    @Override
    public void onArticleClick(ArticleMedia selectedMedia) {
        if (mediaDataSource.contains(selectedMedia) && selectedMedia.canView(true)) {
            TabsHelper.openArticle(selectedMedia.articleId);
        }
    }

    @Override
    public void onMediaSelected(ArticleMedia selectedMedia) {
        if (mediaDataSource.contains(selectedMedia)) {
            MediaGridAdapter adapter = (MediaGridAdapter) view.getListAdapter();
            if (!selectedMedia.equals(adapter.getSelectedMedia())) {
                adapter.setSelectedMedia(selectedMedia);
                view.getListView().setSelection(mediaDataSource.indexOf(selectedMedia) / spanCount
                        + view.getListView().getHeaderViewsCount());
            }
        }
    }

    @Override
    public void trackSceneEnter() {
        ClickStatistics.trackSceneEnter(menu.getType() == Menu.Type.VIDEOS
                ? JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST : JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);
    }

    /** The write button asks to sign in instead; nothing is posted. */
    @Override
    public void trackPostClick() {
    }
}
