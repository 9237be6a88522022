/*
 * Robolectric tests that start the media viewer through MediaViewerLauncher and then fetch the
 * resulting MediaViewerDialog from FragmentManagerHolder by its tag to check its counter,
 * navigation buttons, play button and closing. Each test builds a fresh Activity and hands it to
 * GlinkScreenHelper. tearDown clears FragmentManagerHolder, so a viewer left open by one test
 * cannot be found by the next. The cases are a single image from a URL, an article's attachments
 * opened at a chosen one, and a custom MediaSource whose listener asks the viewer to close.
 */
package com.naver.plug.cafe.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.article.ArticleItem;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.viewer.media.ArticleMediaList;
import com.naver.plug.cafe.ui.viewer.media.MediaSource;
import com.naver.plug.cafe.ui.write.model.Attachment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

/** The viewer opened on a fixed list: one image, or an article's attachments at the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewerLauncherTest {

    /**
     * The tag viewer() looks up; it has to match the tag the dialog is registered under, or
     * viewer() finds nothing.
     */
    private static final String TAG = "com.naver.glink.image-viewer";
    private Activity activity;

    @Before
    public void setUp() {
        // Reset runs before the new activity is built and passed to init, so this test starts from
        // the screen state set up for its own activity.
        GlinkScreenHelper.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkScreenHelper.init(activity);
    }

    @After
    public void tearDown() {
        // Without this, a dialog still registered from one test would be returned by viewer() in
        // the next.
        FragmentManagerHolder.getInstance().clear();
    }

    /**
     * Returns null when no fragment carries TAG; the close checks rely on that null to show the
     * viewer went away.
     */
    private static MediaViewerDialog viewer() {
        return (MediaViewerDialog) FragmentManagerHolder.getInstance().findByTag(TAG);
    }

    private static Attachment attachment(Attachment.Type type, String url) {
        Attachment attachment = new Attachment();
        attachment.type = type;
        attachment.url = url;
        attachment.thumbnailUrl = url + ".thumb";
        return attachment;
    }

    @Test
    public void showImageOpensOneImageWithoutArticleButton() {
        // A single image: the counter reads "1 / 1", the article button is hidden and both prev
        // and next are disabled because there is nowhere to move.
        MediaViewerLauncher.showImage("http://127.0.0.1/profile.png");
        MediaViewerDialog viewer = viewer();
        assertTrue(viewer.getDialog().isShowing());
        assertEquals("http://127.0.0.1/profile.png", viewer.getCurrentMedia().getUrl());
        assertEquals("1 / 1", ((TextView) viewer.findViewById(R.id.media_viewer_counter)).getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.media_viewer_article).getVisibility());
        assertFalse(viewer.findViewById(R.id.media_viewer_prev).isEnabled());
        assertFalse(viewer.findViewById(R.id.media_viewer_next).isEnabled());
        viewer.findViewById(R.id.media_viewer_close).performClick();
        // The close click takes effect only once the main looper runs its queued work, so the
        // looper is idled before checking that the viewer is gone.
        ShadowLooper.idleMainLooper();
        assertNull(viewer());
    }

    @Test
    public void showArticleAttachmentOpensAtTheTappedOneAndPlaysVideos() {
        Attachment image = attachment(Attachment.Type.IMAGE, "http://127.0.0.1/a.png");
        Attachment video = attachment(Attachment.Type.VIDEO, "http://127.0.0.1/b.mp4");
        // The image sits at index 0 and the video at index 1, so opening at the video must start
        // the viewer at index 1.
        ArticleItem article = new ArticleItem(Arrays.asList(image, video));
        MediaViewerLauncher.showArticleAttachment(article, video);
        MediaViewerDialog viewer = viewer();
        assertEquals(1, viewer.getCurrentIndex());
        assertTrue(viewer.getCurrentMedia().isVideo());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.media_viewer_play).getVisibility());
        // Play hands the video to another app as an ACTION_VIEW intent whose data is the video
        // URL, read back from the shadow application's started-activity queue.
        viewer.findViewById(R.id.media_viewer_play).performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/b.mp4", intent.getDataString());

        // Stepping back to the image at index 0 hides the play button, which shows only for video.
        viewer.findViewById(R.id.media_viewer_prev).performClick();
        assertEquals(0, viewer.getCurrentIndex());
        assertEquals(View.GONE, viewer.findViewById(R.id.media_viewer_play).getVisibility());
        // Dismissed first, so the viewer found next belongs to the next launch.
        viewer.dismiss();

        // an attachment not in the article opens at the first; no attachments open nothing
        MediaViewerLauncher.showArticleAttachment(article, attachment(Attachment.Type.IMAGE, "http://other"));
        assertEquals(0, viewer().getCurrentIndex());
        viewer().dismiss();
        // An article with no attachments opens no viewer at all, so viewer() returns null.
        MediaViewerLauncher.showArticleAttachment(new ArticleItem(Collections.emptyList()), image);
        assertNull(viewer());
    }

    @Test
    public void aSourceThatAsksToCloseClosesTheViewer() {
        // A one-element array lets the anonymous source hand the listener it is given back to the
        // test, since a captured local must be effectively final.
        final MediaSource.Listener[] listener = new MediaSource.Listener[1];
        ArticleMediaList list = new ArticleMediaList(ArticleMedia.fromUrls(Arrays.asList("http://x/1.png", "http://x/2.png")));
        // Media and count come straight from the two-item ArticleMediaList; the only addition is
        // capturing the listener.
        MediaSource source = new MediaSource() {
            @Override
            public ArticleMedia getMedia(int position) {
                return list.getMedia(position);
            }

            @Override
            public int getCount() {
                return list.getCount();
            }

            @Override
            public void setListener(Listener l) {
                listener[0] = l;
            }
        };
        // Starting at index 1 of 2 gives "2 / 2": the counter shows the index plus one over the
        // count.
        MediaViewerLauncher.launch(MediaViewerDialog.newInstance(activity, MediaViewerDialog.From.ALL_MEDIA, source, 1));
        assertEquals("2 / 2", ((TextView) viewer().findViewById(R.id.media_viewer_counter)).getText().toString());
        // Calls onClose as a source would; after the looper idles the viewer is gone and
        // listener[0] is null, which shows the viewer passed null to setListener when it closed.
        listener[0].onClose();
        ShadowLooper.idleMainLooper();
        assertNull(viewer());
        assertNull(listener[0]);
        // Position 2 is past the end of the two-item list, and getMedia answers null rather than
        // throwing.
        assertNull(list.getMedia(2));
    }
}
