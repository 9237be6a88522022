/*
 * Tests the paged media-list loader against the stub API server. Each listener callback is
 * recorded in answers, so tests can count the callbacks and check their kind. Lounge number -1 is
 * used for the cafe's lists and 2 for a lounge's. The tests cover paging to the end, reloading
 * from the first page, video and lounge lists, and the error path when the server is down.
 */
package com.naver.plug.ui.media.allmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.plug.cafe.api.response.MediaListResponse;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.stub.StubApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The media list pages of the cafe (23 photos, 3 videos in the stub data) and of a lounge. */
@RunWith(RobolectricTestRunner.class)
public class MediaListLoaderTest {

    private StubApiServer server;
    private Activity activity;
    /**
     * Each callback adds exactly one entry: the response if it is non-null, otherwise the error.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        GlinkScreenHelper.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkScreenHelper.init(activity);
        server = new StubApiServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a loader for one menu type with the recording listener already attached.
     */
    private MediaListLoader loader(Menu.Type type) {
        MediaListLoader loader = new MediaListLoader(activity, type);
        loader.addListener((response, error) -> answers.add(response != null ? response : error));
        return loader;
    }

    @Test
    public void loadsTheCafePhotosPageByPageAndReloadsFromTheFirst() {
        GlinkScreenHelper.getLoungeSettings().setLoungeNo(-1);
        MediaListLoader loader = loader(Menu.Type.IMAGES);
        assertTrue(loader.needsRefresh());
        loader.loadMore();                       // nothing loaded yet: no next page to ask for
        StubApiServer.awaitRequests();
        // With no page loaded there is no next page, so loadMore sends nothing and the listener is
        // not called.
        assertTrue(answers.isEmpty());

        loader.reload();
        StubApiServer.awaitRequests();
        assertFalse(loader.needsRefresh());
        // A page holds 20 media. With 23 photos the second page brings the last 3, and hasMore
        // turns false.
        assertEquals(20, loader.getCount());
        assertTrue(loader.hasMore());
        assertTrue(answers.get(0) instanceof MediaListResponse);

        loader.loadMore();
        StubApiServer.awaitRequests();
        assertEquals(23, loader.getCount());
        assertFalse(loader.hasMore());
        assertNotNull(loader.getMedia(22));
        // Index 23 is one past the last item; getMedia returns null there rather than throwing.
        assertNull(loader.getMedia(23));
        assertEquals(22, loader.indexOf(loader.getMedia(22)));

        loader.reload();
        StubApiServer.awaitRequests();
        assertEquals(20, loader.getCount());
        // Three answers: the first reload, the loadMore and the second reload. The count of 20
        // shows a reload starts again from the first page instead of appending.
        assertEquals(3, answers.size());
    }

    @Test
    public void videosOfTheCafeAndPhotosOfALounge() {
        GlinkScreenHelper.getLoungeSettings().setLoungeNo(-1);
        MediaListLoader videos = loader(Menu.Type.VIDEOS);
        videos.reload();
        StubApiServer.awaitRequests();
        assertEquals(3, videos.getCount());
        assertTrue(videos.getMedia(0).isVideo());
        assertEquals(17, videos.getMedia(0).articleId);
        // Media URLs start with the stub server's base URL.
        assertTrue(videos.getMedia(0).getUrl().startsWith(server.getBaseUrl()));

        GlinkScreenHelper.getLoungeSettings().setLoungeNo(2);
        MediaListLoader lounge = loader(Menu.Type.IMAGES);
        lounge.reload();
        StubApiServer.awaitRequests();
        assertEquals(1, lounge.getCount());
        assertEquals(5008, lounge.getMedia(0).articleId);
    }

    @Test
    public void aFailureIsHandedOnWithItsError() {
        // With the server stopped before reload, the request fails. The listener gets a PlugError,
        // and needsRefresh stays true because nothing was loaded.
        server.stop();
        MediaListLoader loader = loader(Menu.Type.IMAGES);
        loader.reload();
        StubApiServer.awaitRequests();
        assertTrue(answers.get(0) instanceof PlugError);
        assertTrue(loader.needsRefresh());
    }
}
