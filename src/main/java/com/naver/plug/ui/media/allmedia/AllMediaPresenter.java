/*
 * Drives the all-media grid for one menu, which PresenterFactory uses for logged-in users.
 * initView builds the list header, a grid adapter over a MediaListLoader, pull-to-refresh and the
 * write button, so it must run before onResume. Load results reach the grid through loadListener,
 * which is attached in onResume and removed in onPause. requestMedia runs a refresh request that
 * reloads the loader on success, and fills in a missing menu name from the menu metadata. Taps
 * either open the media viewer or the article, or scroll the grid to the item.
 */
package com.naver.plug.ui.media.allmedia;

import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.MediaListResponse;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleTextUtil;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.viewer.MediaViewerDialog;
import com.naver.plug.cafe.ui.viewer.MediaViewerLauncher;
import com.naver.plug.cafe.ui.viewer.media.MediaSource;
import com.naver.plug.cafe.util.ClickStatistics;
import com.naver.plug.cafe.util.DensityUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.ui.media.AllMediaFragmentView;
import com.naver.plug.ui.media.MediaDataSource;
import com.naver.plug.ui.media.MediaPresenter;

public class AllMediaPresenter implements MediaPresenter {

    /**
     * Protected so subclasses can drive the same view.
     */
    protected AllMediaFragmentView view;
    /**
     * Its type chooses images or videos for the loader, the tracking events and the name lookup.
     * requestMedia may fill in its name.
     */
    private Menu menu;

    /**
     * Created in initView and null before it; onResume, onPause and every tap handler use it.
     */
    protected MediaDataSource mediaDataSource;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Columns per grid row, 3 on tablets and 2 otherwise. scrollToMedia uses it to turn an item
     * index into a row.
     */
    private int spanCount = GlinkScreenHelper.isTablet() ? 3 : 2;

    /**
     * On success the grid adapter redraws; on failure the error is shown. Either way the refresh
     * spinner is stopped.
     */
    private MediaListLoader.LoadListener loadListener = new MediaListLoader.LoadListener() {
        @Override
        public void onLoaded(MediaListResponse response, PlugError error) {
            if (response != null) {
                ((MediaGridAdapter) getListAdapter()).notifyDataSetChanged();
            } else {
                view.showError(error);
            }
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * The three Moot callbacks of MediaPresenter take no action in this presenter.
     */
    @Override
    public void onMootLoaded(MootResponses.MootMediaResponse.Data data) {

    }

    @Override
    public void onMootFailed(MootResponses.MootMediaResponse.Data data) {

    }

    @Override
    public void onMootRefreshed(MootResponses.MootMediaResponse.Data data) {

    }

    protected AllMediaPresenter(AllMediaFragmentView view, Menu menu) {
        this.view = view;
        this.menu = menu;
    }

    /**
     * Uses the menu held by the view itself.
     */
    public static MediaPresenter create(AllMediaFragmentView view) {
        return new AllMediaPresenter(view, view.getMenu());
    }

    /**
     * The header is 64 dp tall on tablets and 56 dp otherwise. The empty view starts invisible so
     * that nothing shows before the first load.
     */
    @Override
    public void initView() {
        View headerView = LayoutInflater.from(view.getContext()).inflate(R.layout.item_media_header, getListView(), false);
        headerView.getLayoutParams().height = (GlinkScreenHelper.isTablet()) ? DensityUtils.dpToPx(64.0F) : DensityUtils.dpToPx(56.0F);
        getListView().addHeaderView(headerView);
        getListView().getEmptyView().setVisibility(View.INVISIBLE);

        // Uses the same tablet rule as the field, so the adapter and scrollToMedia agree on the
        // column count.
        int spanCount = GlinkScreenHelper.isTablet() ? 3 : 2;
        // One loader per presenter, keyed by the menu type.
        mediaDataSource = new MediaListLoader(view.getContext(), menu.getType());
        view.setListAdapter(new MediaGridAdapter(view.getContext(), spanCount, mediaDataSource));

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkScreenHelper.getTheme().colors);
        // Pull-to-refresh is handed to a RefreshListener built on this presenter.
        refreshLayout.setOnRefreshListener(RefreshListener.create(this));
        // The spinner starts at 48 dp and settles at 112 dp from the top, which keeps it below the
        // header.
        refreshLayout.setProgressViewOffset(false, DensityUtils.dpToPx(48.0F), DensityUtils.dpToPx(112.0F));
        view.setEmptyMessage(R.drawable.cf_icon_error_info, R.string.article_empty);
        // The back control is disabled. The write control only records a post-click statistic
        // through WriteClickListener.
        ArticleTextUtil.setEnabled(view.findViewById(R.id.back), false);
        ArticleTextUtil.setClickListener(view.findViewById(R.id.article_write), -1, WriteClickListener.create(this));
    }

    /**
     * The listener is attached before any request is started here, so loads from this point reach
     * the grid. A refresh is requested only when the loader reports that it needs one, but scene
     * entry is tracked on every resume.
     */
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

    /**
     * The refresh request and the menu-name lookup run independently. Only a successful refresh
     * updates the list and reloads the loader.
     */
    @Override
    public void requestMedia() {
        ApiRequests.refreshRequest(view.getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response data) {
                AllMediaPresenter.this.view.updateList();
                mediaDataSource.reload();
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                view.showError(error);
            }
        });

        // Runs only when the menu has no name. IMAGES takes the allPhotos label; VIDEOS and any
        // other type take allVideos.
        if (TextUtils.isEmpty(menu.getMenuName())) {
            ApiRequests.menusRequest.execute(view.getContext(), new RequestListener() {
                @Override
                public void onSuccess(@NonNull Response data) {
                    onMenuResponse((Responses.MenuResponse) data);
                }

                public void onMenuResponse(@NonNull Responses.MenuResponse response) {
                    menu.setMenuName(menu.getType() == Menu.Type.IMAGES ? response.metadata.allPhotos : response.metadata.allVideos);
                }
            });
        }
    }

    /**
     * Resets the view and tracks scene entry again. No request is started here.
     */
    @Override
    public void refresh() {
        this.view.reset();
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
        // Opens the viewer only for viewable items held by the current data source, with the index
        // taken from that source.
        if (mediaDataSource.contains(selectedMedia) && selectedMedia.canView(false)) {
            // The index comes from the same source the viewer reads through MediaViewerAdapter, so
            // the viewer opens on the tapped item.
            int selectedIndex = mediaDataSource.indexOf(selectedMedia);
            MediaSource mediaSource = new MediaViewerAdapter(mediaDataSource);
            MediaViewerLauncher.launch(
                    MediaViewerDialog.newInstance(view.getContext(),
                            MediaViewerDialog.From.ALL_MEDIA,
                            mediaSource,
                            selectedIndex));
        }
    }

    @Override
    public void onArticleClick(ArticleMedia selectedMedia) {
        // Opens the article only for items held by the current source, using canView(true),
        // whereas a media tap uses canView(false).
        if (mediaDataSource.contains(selectedMedia) && selectedMedia.canView(true)) {
            TabsHelper.openArticle(selectedMedia.articleId);
        }
    }

    @Override
    public void onMediaSelected(ArticleMedia selectedMedia) {
        // Items not in the current source are ignored.
        if (mediaDataSource.contains(selectedMedia)) {
            scrollToMedia(selectedMedia);
        }
    }

    /**
     * A null menu, or a type other than IMAGES or VIDEOS, sends no event.
     */
    @Override
    public void trackSceneEnter() {
        if (menu != null) {
            if (menu.getType() == Menu.Type.IMAGES) {
                ClickStatistics.trackSceneEnter(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);
            } else if (menu.getType() == Menu.Type.VIDEOS) {
                ClickStatistics.trackSceneEnter(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
            }
        }
    }

    @Override
    public void trackPostClick() {
        if (menu != null) {
            if (menu.getType() == Menu.Type.IMAGES) {
                ClickStatistics.trackClick(JackpotEvent.CLICK.MEDIA_IMAGE_LIST_POST);
            } else if (menu.getType() == Menu.Type.VIDEOS) {
                ClickStatistics.trackClick(JackpotEvent.CLICK.MEDIA_VIDEO_LIST_POST);
            }
        }
    }

    /**
     * Does nothing when the item is already selected, so selecting it again does not move the
     * list. The target row is the item index divided by the column count, plus the header rows.
     * For example, index 5 with 2 columns and 1 header gives 5/2 + 1 = 3.
     */
    private void scrollToMedia(ArticleMedia media) {
        if (media != null) {
            if (!media.equals(((MediaGridAdapter) view.getListAdapter()).getSelectedMedia())) {
                ((MediaGridAdapter) view.getListAdapter()).setSelectedMedia(media);
                int position = (mediaDataSource.indexOf(media) / spanCount) + view.getListView().getHeaderViewsCount();
                view.getListView().setSelection(position);
            }
        }
    }
}
