/*
 * Drives the media tab end to end under Robolectric against a local stub API server. Each test
 * starts from a freshly reset screen helper and activity, opens the home screen for lounge 1,
 * selects the all-media tab and waits for the stub requests. Pages are found by tag through the
 * fragment manager holder, and each page's grid adapter is read through its list view, so the
 * checks are on rows, items and selection rather than drawing. Actions that should reach the
 * server are followed by StubApiServer.awaitRequests, so the assertions see the answered state.
 */
package com.naver.plug.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.profile.CafeJoinView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.viewer.MediaViewerDialog;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;
import com.naver.plug.stub.StubApiServer;
import com.naver.plug.ui.media.allmedia.AllMediaPresenter;
import com.naver.plug.ui.media.allmedia.MediaGridAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The media tab (photos and videos of the lounge in use, from the stub API), its grid, the viewer
 * it opens and the article the viewer leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTabTest {

    /**
     * The viewer dialog is registered under this tag. Tests look it up to see that it opened, and
     * after the jump to the article they check that it is gone.
     */
    private static final String VIEWER_TAG = "com.naver.glink.image-viewer";

    private Activity activity;
    private StubApiServer server;

    /**
     * The order matters here. The helper is reset before init so no state from an earlier test
     * remains. The lounge number is set before startHome so the home screen asks for lounge 1's
     * data. Both waits let the photo page exist with its first page loaded before any test runs.
     */
    @Before
    public void setUp() {
        GlinkScreenHelper.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkScreenHelper.init(activity);
        GlinkScreenHelper.getLoungeSettings().setLoungeNo(1); // a Moot lounge
        server = new StubApiServer();
        server.start();
        Glink.startHome(activity);
        StubApiServer.awaitRequests();
        TabsHelper.selectTab(Tab.Type.ALL_MEDIA);
        StubApiServer.awaitRequests();
    }

    /**
     * Releases the screen bound to this activity and stops this test's stub server.
     */
    @After
    public void tearDown() {
        GlinkScreenHelper.close(activity);
        server.stop();
    }

    /**
     * Pages are tagged with "plug.sdk.media." plus the menu type, for example
     * "plug.sdk.media.PHOTOS". If no page has that tag, the lookup gives null and the cast passes
     * it through, which is why tests assert non-null first.
     */
    private static AllMediaFragmentView page(String type) {
        return (AllMediaFragmentView) FragmentManagerHolder.getInstance().findByTag("plug.sdk.media." + type);
    }

    /**
     * The adapter counts rows, not media: two media per row, so lounge 1's 8 photos give a count
     * of 4.
     */
    private static MediaGridAdapter grid(AllMediaFragmentView page) {
        return (MediaGridAdapter) page.getListAdapter();
    }

    /** The cell of the index-th media of the grid (laid out as the list would). */
    private static View cell(AllMediaFragmentView page, int index) {
        MediaGridAdapter adapter = grid(page);
        // The row is index / span and the column is index % span; with a span of 2, index 3 is row
        // 1, column 1. A null convertView makes a new row, and passing the list as parent lays it
        // out as the list would.
        ViewGroup row = (ViewGroup) adapter.getView(index / adapter.getSpanCount(), null, page.getListView());
        return row.getChildAt(index % adapter.getSpanCount());
    }

    @Test
    public void showsThePhotosThenTheVideosBehindTheRadioButtons() {
        AllMediaFragmentView photos = page("PHOTOS");
        assertNotNull(photos);
        assertEquals(View.VISIBLE, photos.getVisibility());
        // lounge 1 has 8 photos: 4 rows of 2
        assertEquals(4, grid(photos).getCount());
        assertTrue(grid(photos).getItem(0) instanceof ArticleMedia);
        assertFalse(((ArticleMedia) grid(photos).getItem(0)).isVideo());

        View root = photos.getRootView();
        // The radio buttons are looked up from the root of the whole view hierarchy, not inside
        // the photo page.
        root.findViewById(R.id.media_menu_video).performClick();
        StubApiServer.awaitRequests();
        AllMediaFragmentView videos = page("VIDEOS");
        assertNotNull(videos);
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals(View.GONE, photos.getVisibility());
        // Lounge 1 has one video, so the video grid has a single row.
        assertEquals(1, grid(videos).getCount());
        assertTrue(((ArticleMedia) grid(videos).getItem(0)).isVideo());
        assertTrue(server.getLog().toString().contains("type=VIDEOS"));
    }

    @Test
    public void theGridShowsThePicturesThatTheApiServes() throws Exception {
        // findViewById on the list returns the first thumbnail found in its rows.
        android.widget.ImageView picture = (android.widget.ImageView) page("PHOTOS").getListView().findViewById(R.id.media_thumbnail);
        // The picture loads asynchronously. The loop polls up to 200 times, 10 ms apart (about 2
        // s), and idles the main looper so posted results are delivered.
        for (int i = 0; i < 200 && picture.getDrawable() == null; i++) {
            Thread.sleep(10);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertNotNull(picture.getDrawable());
    }

    @Test
    public void aGuestGetsTheGuestPresenterAndSigningInRebuildsWithTheMemberOne() throws Exception {
        assertFalse(GlinkScreenHelper.isLoggedIn());
        // The presenter is private, so reflection reads it; the same Field object is reused on the
        // rebuilt page.
        java.lang.reflect.Field field = AllMediaFragmentView.class.getDeclaredField("presenter");
        field.setAccessible(true);
        // Only the class is compared, so any guest presenter other than AllMediaPresenter passes.
        assertNotEquals(AllMediaPresenter.class, field.get(page("PHOTOS")).getClass());

        LoginHelper.getInstance().login(activity, null);
        StubApiServer.awaitRequests();
        assertTrue(GlinkScreenHelper.isLoggedIn());
        // The page is looked up again after login, since signing in rebuilds it under the same
        // tag.
        AllMediaFragmentView photos = page("PHOTOS");
        assertEquals(AllMediaPresenter.class, field.get(photos).getClass());
        assertEquals(4, grid(photos).getCount());
    }

    @Test
    public void aTapOpensTheViewerThatPagesAndLeadsToTheArticle() {
        AllMediaFragmentView photos = page("PHOTOS");
        // Cell 3 is row 1, column 1. The viewer's index counts media, not rows, so it opens at 3.
        cell(photos, 3).performClick();
        StubApiServer.awaitRequests();
        MediaViewerDialog viewer = (MediaViewerDialog) FragmentManagerHolder.getInstance().findByTag(VIEWER_TAG);
        assertNotNull(viewer);
        assertTrue(viewer.getDialog().isShowing());
        assertEquals(3, viewer.getCurrentIndex());

        viewer.findViewById(R.id.media_viewer_next).performClick();
        assertEquals(4, viewer.getCurrentIndex());
        // The media shown is captured before leaving, to compare with the grid's selection and the
        // article request afterwards.
        ArticleMedia shown = viewer.getCurrentMedia();

        viewer.findViewById(R.id.media_viewer_article).performClick();
        StubApiServer.awaitRequests();
        assertFalse(viewer.getDialog().isShowing());
        assertNull(FragmentManagerHolder.getInstance().findByTag(VIEWER_TAG));
        // the grid follows the item last shown
        assertEquals(shown, grid(photos).getSelectedMedia());
        String articleTag = null;
        // The whole back stack is scanned and the last matching name is kept, so the most recently
        // pushed article wins.
        for (String name : FragmentManagerHolder.getInstance().getBackStackNames()) {
            if (name.startsWith("plug.sdk.child.article")) {
                articleTag = name;
            }
        }
        assertNotNull(articleTag);
        assertTrue(FragmentManagerHolder.getInstance().findByTag(articleTag) instanceof MootArticleFragmentView);
        assertTrue(server.getLog().toString().contains("/moot/posts/" + shown.articleId));
    }

    @Test
    public void closingTheViewerScrollsTheGridToTheLastItemViewed() {
        AllMediaFragmentView photos = page("PHOTOS");
        cell(photos, 0).performClick();
        MediaViewerDialog viewer = (MediaViewerDialog) FragmentManagerHolder.getInstance().findByTag(VIEWER_TAG);
        // Starting at 0, seven pages lead to index 7, the last of the 8 photos, so the next button
        // must be disabled.
        for (int i = 0; i < 7; i++) {
            viewer.findViewById(R.id.media_viewer_next).performClick();
        }
        assertEquals(7, viewer.getCurrentIndex());
        assertFalse(viewer.findViewById(R.id.media_viewer_next).isEnabled());
        viewer.findViewById(R.id.media_viewer_close).performClick();
        StubApiServer.awaitRequests();
        assertEquals(viewer.getCurrentMedia(), grid(photos).getSelectedMedia());
        ListView list = photos.getListView();
        // item 7 sits in row 3, after the header: scrolled into view (the list moved off its top)
        int row = 3 + list.getHeaderViewsCount();
        // A first visible position above 0 shows the list really scrolled, rather than row 3
        // merely fitting on the first screen.
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertTrue(list.getFirstVisiblePosition() <= row && row <= list.getLastVisiblePosition());
    }

    @Test
    public void joiningTheCafeReloadsThePagesAndAnEmptyListSaysSo() {
        AllMediaFragmentView before = page("PHOTOS");
        // A join event with false leaves the page in place, the same instance. With true, the page
        // is rebuilt as a new instance with 4 rows again.
        BusProvider.post(new CafeJoinView.JoinEvent(false));
        StubApiServer.awaitRequests();
        assertSame(before, page("PHOTOS"));
        BusProvider.post(new CafeJoinView.JoinEvent(true));
        StubApiServer.awaitRequests();
        assertNotSame(before, page("PHOTOS"));
        assertEquals(4, grid(page("PHOTOS")).getCount());

        // lounge 2 has no videos
        GlinkScreenHelper.getLoungeSettings().setLoungeNo(2);
        // Changing the lounge number alone reloads nothing; this join event rebuilds the pages for
        // lounge 2 before the video page is opened.
        BusProvider.post(new CafeJoinView.JoinEvent(true));
        StubApiServer.awaitRequests();
        page("PHOTOS").getRootView().findViewById(R.id.media_menu_video).performClick();
        StubApiServer.awaitRequests();
        AllMediaFragmentView videos = page("VIDEOS");
        assertEquals(0, grid(videos).getCount());
        // With an adapter count of 0 the list shows its empty view, which carries the
        // article_empty text.
        View empty = videos.getListView().getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(videos.getString(R.string.article_empty),
                ((android.widget.TextView) empty.findViewById(R.id.empty_message)).getText().toString());
    }

    @Test
    public void theToolbarsAllVideosPageListsTheVideos() {
        // The toolbar path opens a child page tagged "plug.sdk.child.allMedia", separate from the
        // tab's "plug.sdk.media." pages. Its menu type is VIDEOS, and it lists lounge 1's single
        // video.
        TabsHelper.openAllMedia(Menu.allVideos(null));
        StubApiServer.awaitRequests();
        AllMediaFragmentView page = (AllMediaFragmentView) FragmentManagerHolder.getInstance().findByTag("plug.sdk.child.allMedia");
        assertNotNull(page);
        assertEquals(Menu.Type.VIDEOS, page.getMenu().getType());
        assertEquals(1, grid(page).getCount());
        assertTrue(((ArticleMedia) grid(page).getItem(0)).isVideo());
    }
}
