/*
 * Drives the broadcaster flow through real dialogs and a local StubApiServer. Each test gets a
 * fresh Activity and server, signs in through LoginHelper, and lets StreamingDialogHelper open the
 * settings dialog. Starting a stream then brings up the widget and chat dialogs, and finishing a
 * long stream brings up the upload dialog. Every action that sends HTTP requests is followed by
 * StubApiServer.awaitRequests. Every fragment lookup idles the main looper first, so dialogs shown
 * by posted transactions are already in the FragmentManager. Assertions read both the views and
 * the server's request log, whose entries look like "POST /api/streamings/2001/title -> 200".
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingVideosResponse;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.PermissionDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.streaming.StreamingDialogHelper;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.stub.StubApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Broadcasting as the stub member "player". StreamingDialogHelper loads the publisher's native
 * library, which the stand-in does not ship: instrumenting that one class makes Robolectric turn
 * System.loadLibrary into a no-op.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.naver.plug.cafe.ui.streaming.StreamingDialogHelper")
public class BroadcastTest {
    private StubApiServer server;
    private org.robolectric.android.controller.ActivityController<Activity> controller;
    private Activity activity;
    private FragmentManager manager;

    @Before
    public void setUp() {
        // Reset before init, so the screen helper is set up from this test's own activity and not
        // one left over from an earlier test.
        GlinkScreenHelper.reset();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        GlinkScreenHelper.init(activity);
        manager = activity.getFragmentManager();
        server = new StubApiServer();
        // Started before any request is sent; each test's requests go to this instance and show up
        // in its log.
        server.start();
    }

    @After
    public void tearDown() {
        // Stopped after each test, so the next setUp can start its own server.
        server.stop();
    }

    private void signIn() {
        // Waiting on the requests here means the signed-in state is in place before the caller
        // opens any streaming dialog.
        LoginHelper.getInstance().login(activity, null);
        StubApiServer.awaitRequests();
    }

    private DialogFragment dialog(String tag) {
        // Dialogs are shown through posted fragment transactions, so without idling the looper a
        // dialog just shown would not be found yet; returns null when no fragment has the tag.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) manager.findFragmentByTag(tag);
    }

    /** Signs in, opens the settings, titles the stream and starts it. */
    private StreamerFragment startLive() {
        // Both permissions must be granted before the start click;
        // aDeniedPermissionShowsThePermissionDialog shows that without them no publisher is made
        // and a permission dialog opens instead.
        org.robolectric.Shadows.shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        signIn();
        StreamingDialogHelper.startStreaming(activity, false);
        StubApiServer.awaitRequests();
        View settings = dialog("streaming-setting-fragment").getView();
        ((EditText) settings.findViewById(R.id.streaming_title)).setText("My first stream");
        settings.findViewById(R.id.streamer_create_or_finish).performClick();
        // Waited on twice so that requests started by the answers to the first round also finish
        // before the looper is idled.
        StubApiServer.awaitRequests();
        StubApiServer.awaitRequests();
        ShadowLooper.idleMainLooper();
        // The fragment returned is the one whose publisher and settings the tests then inspect.
        return StreamingDialogHelper.findStreamerFragment(manager);
    }

    @Test
    public void aGuestSignsInFirstThenSeesTheSettings() {
        StreamingDialogHelper.startStreaming(activity, false);
        ShadowLooper.idleMainLooper();
        // A guest gets no settings dialog; the flow stops before it.
        assertNull(dialog("streaming-setting-fragment"));
        signIn();                                         // what the sign-in prompt's confirm does
        StreamingDialogHelper.startStreaming(activity, false);
        StubApiServer.awaitRequests();
        assertNotNull(dialog("streaming-setting-fragment"));
        // The second start is let through only after the authorize call answered 200.
        assertTrue(server.getLog().contains("GET /api/streamings/authorize -> 200"));
    }

    @Test
    public void startingSendsTheStreamToThePublisher() {
        StreamerFragment streamer = startLive();
        assertTrue(streamer.getPublisher().isPublishing());
        // The RTMP URL ends in stream id 2001, the same id the later title and vod paths use.
        assertEquals("rtmp://127.0.0.1/live/2001", streamer.getPublisher().getUrl());
        assertTrue(streamer.getSettings().isStreaming());
        assertNotNull(dialog("streamer-widget-fragment"));
        assertNotNull(dialog("streaming-chatting-fragment"));
    }

    @Test
    public void aDeniedPermissionShowsThePermissionDialog() {
        signIn();
        StreamingDialogHelper.startStreaming(activity, false);
        StubApiServer.awaitRequests();
        View settings = dialog("streaming-setting-fragment").getView();
        ((EditText) settings.findViewById(R.id.streaming_title)).setText("No mic yet");
        settings.findViewById(R.id.streamer_create_or_finish).performClick();
        StubApiServer.awaitRequests();
        // No permission was granted in this test, so the fragment exists but holds no publisher.
        assertNull(StreamingDialogHelper.findStreamerFragment(manager).getPublisher());
        // The trailing space makes this match only the create request, not paths such as "POST
        // /api/streamings/2001/title".
        assertFalse(server.getLog().toString().contains("POST /api/streamings "));
        // The permission dialog is looked up through FragmentManagerHolder by its class name, not
        // through the activity's FragmentManager.
        View permission = FragmentManagerHolder.getInstance().findByTag(PermissionDialogFragmentView.class.getName());
        assertEquals(View.GONE, permission.findViewById(R.id.dialog_title_layout).getVisibility()); // no title set
        assertEquals("Allow", ((TextView) permission.findViewById(R.id.dialog_confirm)).getText().toString());
    }

    @Test
    public void theTitleChangesDuringTheStreamAndALongStreamOpensTheUpload() {
        StreamerFragment streamer = startLive();
        // During a live stream the widget's settings button reopens the settings dialog under the
        // same tag.
        dialog("streamer-widget-fragment").getView().findViewById(R.id.streamer_widget_settings).performClick();
        View during = dialog("streaming-setting-fragment").getView();
        ((EditText) during.findViewById(R.id.streaming_title)).setText("Renamed");
        during.findViewById(R.id.streaming_title_update).performClick();
        StubApiServer.awaitRequests();
        assertTrue(server.getLog().contains("POST /api/streamings/2001/title -> 200"));
        during.findViewById(R.id.mic_layout).performClick();
        // Tapping the mic row mutes the publisher directly, with no request awaited.
        assertTrue(streamer.getPublisher().isMuted());

        // 75 seconds is past the 60-second minimum checked in
        // aStreamShorterThanAMinuteMakesNoVideo, so finishing opens the upload dialog.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(75));
        during.findViewById(R.id.streamer_create_or_finish).performClick();
        StubApiServer.awaitRequests();
        assertFalse(streamer.getPublisher().isPublishing());
        View upload = dialog("streaming-upload-fragment").getView();
        upload.findViewById(R.id.upload).performClick();
        StubApiServer.awaitRequests();
        ShadowLooper.idleMainLooper();
        assertTrue(server.getLog().contains("POST /api/streamings/2001/vod -> 200"));

        // A one-element array lets the anonymous listener hand back its result; it is read only
        // after awaitRequests, when the callback has run.
        final StreamingVideosResponse[] videos = new StreamingVideosResponse[1];
        StreamingApi.getVideos(1, "newest", "player").execute(activity, new RequestListener<StreamingVideosResponse>() {
            @Override
            public void onSuccess(@NonNull StreamingVideosResponse response) {
                videos[0] = response;
            }
        });
        StubApiServer.awaitRequests();
        // The newest video carries "Renamed", so the title change made during the stream reached
        // the saved video.
        assertEquals("Renamed", videos[0].streamingVideos.get(0).title);
    }

    @Test
    public void aStreamShorterThanAMinuteMakesNoVideo() {
        StreamerSettings settings = startLive().getSettings();
        // The play time counts from the clock at startLive: 59 s fails the check, and one more
        // second reaches 60 s, which passes and formats as "1:00".
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        assertFalse(settings.hasMinimumVodTime());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(settings.hasMinimumVodTime());
        assertEquals("1:00", settings.getPlayTime());
    }

    @Test
    public void theSettingsKeepTheirButtonsAfterARotation() {
        signIn();
        StreamingDialogHelper.startStreaming(activity, false);
        StubApiServer.awaitRequests();
        dialog("streaming-setting-fragment");
        // recreate rebuilds the activity, so both fields must be reassigned; the old
        // FragmentManager belongs to the destroyed activity.
        activity = controller.recreate().get();
        manager = activity.getFragmentManager();
        // A tap outside the restored dialog still closes it, which shows its click handlers were
        // bound again after the rotation.
        dialog("streaming-setting-fragment").getView().findViewById(R.id.outside_view).performClick();
        assertNull(dialog("streaming-setting-fragment"));
    }

    @Test
    public void theTitleTakesAtMost100Characters() {
        signIn();
        StreamingDialogHelper.startStreaming(activity, false);
        StubApiServer.awaitRequests();
        EditText title = (EditText) dialog("streaming-setting-fragment").getView().findViewById(R.id.streaming_title);
        // new char[150] holds 150 '\0' characters; the replace turns them into 150 'a's, and the
        // field keeps only the first 100.
        title.setText(new String(new char[150]).replace('\0', 'a'));
        assertEquals(100, title.getText().length());
    }
}
