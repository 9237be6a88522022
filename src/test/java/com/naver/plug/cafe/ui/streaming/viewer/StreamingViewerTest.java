/*
 * Tests the stream viewer dialog for live stream 1001 and video 901, together with the classes
 * behind it. setUp signs in, shows the viewer and keeps its dialog and root view; most tests then
 * click through that view and check views, toasts and the server log. Other tests call
 * WatchingStreaming, StreamingPlayerController and StreamingStatus directly. The chat test runs
 * ChattingRequests through the call helper, which waits on the server and stores the last error in
 * chatError.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.ChattingRequests;
import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.api.streaming.StreamingStatus;
import com.naver.plug.cafe.api.streaming.StreamingVideoResponse;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.cafe.ui.streaming.animation.LikeSurfaceView;
import com.naver.plug.stub.StubApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The viewer of stream 1001 of the stub data (3 text messages and a like in its chat). */
@RunWith(RobolectricTestRunner.class)
public class StreamingViewerTest {
    private StubApiServer server;
    private org.robolectric.android.controller.ActivityController<Activity> controller;
    private Activity activity;
    private DialogFragment viewer;
    private View root;

    @Before
    public void setUp() {
        GlinkScreenHelper.reset();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        GlinkScreenHelper.init(activity);
        server = new StubApiServer();
        server.start();
        LoginHelper.getInstance().login(activity, null);
        StubApiServer.awaitRequests();
        // The viewer is shown through a posted transaction, so the looper is idled before its
        // requests are awaited.
        StreamingViewerFragment.showOnAir(activity, "1001");
        ShadowLooper.idleMainLooper();
        // Waited on twice so that requests started by the first answers also finish before the
        // fragment is looked up.
        StubApiServer.awaitRequests();
        StubApiServer.awaitRequests();
        viewer = (DialogFragment) activity.getFragmentManager().findFragmentByTag("streaming-viewer-fragment");
        root = viewer.getView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playsTheStreamAndShowsItsChat() {
        assertTrue(viewer.getDialog().isShowing());
        assertEquals("Boss rush, no items", ((TextView) root.findViewById(R.id.player_title)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.player_live_badge).getVisibility());
        // Three rows: the three text messages are listed and the like is not.
        assertEquals(3, ((ListView) root.findViewById(R.id.chatting_list)).getAdapter().getCount());
    }

    @Test
    public void postsAMessageAndALikeAnimates() {
        ((EditText) root.findViewById(R.id.chatting_input)).setText("hello");
        root.findViewById(R.id.chatting_send).performClick();
        StubApiServer.awaitRequests();
        ListView chat = (ListView) root.findViewById(R.id.chatting_list);
        // 3 rows plus the posted "hello" gives 4.
        assertEquals(4, chat.getAdapter().getCount());

        LikeSurfaceView likes = (LikeSurfaceView) root.findViewById(R.id.streaming_like_animation_layout);
        assertEquals(0, likes.getActiveLikeCount());
        root.findViewById(R.id.chatting_like).performClick();
        StubApiServer.awaitRequests();
        // The like animates only after the server answered, going from 0 to 1 active like.
        assertEquals(1, likes.getActiveLikeCount());
    }

    @Test
    public void miniModeShrinksAndATapRestores() {
        root.findViewById(R.id.player_mini).performClick();
        ShadowLooper.idleMainLooper();
        // In mini mode the window gets a positive pixel width; restoring sets -1, which is
        // MATCH_PARENT.
        assertTrue(viewer.getDialog().getWindow().getAttributes().width > 0);
        assertEquals(View.GONE, root.findViewById(R.id.streaming_chatting).getVisibility());
        root.findViewById(R.id.player_tap_view).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, viewer.getDialog().getWindow().getAttributes().width);
        assertEquals(View.VISIBLE, root.findViewById(R.id.streaming_chatting).getVisibility());
    }

    @Test
    public void miniModeLastsThroughAStopAndStart() {
        root.findViewById(R.id.player_mini).performClick();
        ShadowLooper.idleMainLooper();
        // A full pause, stop, restart, start and resume cycle must leave the window in mini mode.
        controller.pause().stop().restart().start().resume();
        assertTrue(viewer.getDialog().getWindow().getAttributes().width > 0);
    }

    @Test
    public void aReportDialogClosedBeforeItsAnswerCameStaysClosed() {
        ListView chat = (ListView) root.findViewById(R.id.chatting_list);
        // A long click on the first chat row opens a report dialog that asks the server for its
        // types. The dialog is cancelled before that answer arrives, and the answer must not add
        // it back.
        chat.getOnItemLongClickListener().onItemLongClick(chat, null, 0, 0);   // a chat report asks for its types
        DialogFragment report = cancelReport();
        StubApiServer.awaitRequests();
        assertFalse(report.isAdded());

        root.findViewById(R.id.player_report).performClick();
        ShadowLooper.idleMainLooper();
        StubApiServer.awaitRequests();
        View view = activity.getFragmentManager().findFragmentByTag("streaming-report-fragment").getView();
        ((ViewGroup) view.findViewById(R.id.report_types)).getChildAt(0).performClick();
        view.findViewById(R.id.report).performClick();                          // the report is sent
        // This report is cancelled after it was sent but before the answer came, and the answer
        // still shows the thank-you toast.
        cancelReport();
        StubApiServer.awaitRequests();
        assertEquals("Thank you. The report was sent.", ShadowToast.getTextOfLatestToast());
    }

    private DialogFragment cancelReport() {
        // Committed before the lookup so the dialog just shown is found, and again after the
        // cancel so its removal is done before isAdded is checked.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment report = (DialogFragment) activity.getFragmentManager().findFragmentByTag("streaming-report-fragment");
        report.getView().findViewById(R.id.cancel).performClick();
        activity.getFragmentManager().executePendingTransactions();
        return report;
    }

    @Test
    public void reportsTheStreamWithTheChosenType() {
        root.findViewById(R.id.player_report).performClick();
        ShadowLooper.idleMainLooper();
        StubApiServer.awaitRequests();
        DialogFragment report = (DialogFragment) activity.getFragmentManager().findFragmentByTag("streaming-report-fragment");
        View view = report.getView();
        // Report stays disabled until a type is chosen; choosing the fourth type keeps it disabled
        // until a reason is typed.
        assertFalse(view.findViewById(R.id.report).isEnabled());
        ViewGroup types = (ViewGroup) view.findViewById(R.id.report_types);
        assertEquals(4, types.getChildCount());
        types.getChildAt(3).performClick();              // "Something else" takes a reason
        assertFalse(view.findViewById(R.id.report).isEnabled());
        ((EditText) view.findViewById(R.id.report_reason)).setText("spoilers");
        assertTrue(view.findViewById(R.id.report).isEnabled());
        view.findViewById(R.id.report).performClick();
        StubApiServer.awaitRequests();
        assertEquals("Thank you. The report was sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.getLog().contains("POST /api/streamings/1001/report -> 200"));
        // A sent report closes its dialog.
        assertFalse(report.isAdded());
    }

    @Test
    public void closes() {
        root.findViewById(R.id.player_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(viewer.isAdded());
    }

    @Test
    public void watchingStreamingKeepsPlayableQualitiesAndPicksTheDefault() {
        StreamingResponse response = new StreamingResponse();
        // "" and "null" are dropped, leaving 360 and 720. The dropped "null" was marked as
        // default, yet 720, the kept default, is picked.
        response.qualities = new ArrayList<>(Arrays.asList(quality("", false), quality("null", true),
                quality("http://a/360", false), quality("http://a/720", true)));
        WatchingStreaming live = new WatchingStreaming("7", response);
        assertEquals(2, live.qualities.size());
        assertEquals("http://a/720", live.getSelectedQuality().url);
        live.setSelectedQuality(live.qualities.get(0));
        assertEquals("http://a/360", live.getSelectedQuality().url);
        // A live stream has no play time, marked by -1.
        assertEquals(-1, live.playTimeMillis);

        StreamingVideoResponse video = new StreamingVideoResponse();
        video.playTime = 90;
        video.qualities = new ArrayList<>(Arrays.asList(quality("http://v/1", false)));
        WatchingStreaming vod = new WatchingStreaming(video);
        // 90 seconds of play time become 90000 ms.
        assertEquals(90000, vod.playTimeMillis);
        assertEquals("http://v/1", vod.getSelectedQuality().url);
        // With no qualities, nothing is selected and the result is null.
        assertNull(new WatchingStreaming("8", new StreamingResponse()).getSelectedQuality());
    }

    @Test
    public void thePlayerRetriesFiveTimesThreeSecondsApartThenGivesUp() {
        // The set-up viewer's chat polls lay its window out at random times, which moves the clock
        // or holds the main looper's messages until the next frame: it is closed first.
        viewer.dismiss();
        server.stop();
        ShadowLooper.idleMainLooper();
        View player = android.view.LayoutInflater.from(activity).inflate(R.layout.fragment_streaming_player, null);
        android.widget.VideoView video = (android.widget.VideoView) player.findViewById(R.id.streaming_video);
        // The controller is built on an inflated layout, apart from any viewer fragment.
        StreamingPlayerController controller = new StreamingPlayerController(video, player);
        // A one-element array lets the lambda count the retries.
        final int[] retries = {0};
        controller.setRetryListener(() -> retries[0]++);
        StreamingResponse response = new StreamingResponse();
        controller.bind(new WatchingStreaming("7", response));
        android.media.MediaPlayer.OnErrorListener onError = org.robolectric.Shadows.shadowOf(video).getOnErrorListener();
        for (int i = 1; i <= 5; i++) {
            // Each error is reported handled (true). After 2999 ms the retry has not run, and
            // after 1 more ms, at 3000, it has.
            assertTrue(onError.onError(null, 1, 0));
            ShadowLooper.idleMainLooper(2999, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertEquals(i - 1, retries[0]);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertEquals(i, retries[0]);
        }
        // After the fifth retry a further error returns false: the player gives up.
        assertFalse(onError.onError(null, 1, 0));
    }

    @Test
    public void aVideoThatKeepsFailingIsReloadedFiveTimesThenGivesUp() {
        StreamingViewerFragment.showVod(activity, "901");
        ShadowLooper.idleMainLooper();
        StubApiServer.awaitRequests();
        DialogFragment vod = (DialogFragment) activity.getFragmentManager().findFragmentByTag("streaming-viewer-fragment");
        android.widget.VideoView video = (android.widget.VideoView) vod.getView().findViewById(R.id.streaming_video);
        // Each pass fails the video, waits the 3000 ms delay and lets the reload request finish.
        // The listener is looked up again on each pass.
        for (int i = 0; i < 5; i++) {
            assertTrue(org.robolectric.Shadows.shadowOf(video).getOnErrorListener().onError(null, 1, 0));
            ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
            StubApiServer.awaitRequests();
        }
        // A sixth failure is no longer handled.
        assertFalse(org.robolectric.Shadows.shadowOf(video).getOnErrorListener().onError(null, 1, 0));
    }

    @Test
    public void streamingStatusReadsItsCodes() {
        assertEquals(StreamingStatus.ON_AIR, StreamingStatus.from(1));
        assertEquals(StreamingStatus.BLOCK_VIDEO, StreamingStatus.from(10003));
        // A code with no status, such as 42, maps to UNKNOWN.
        assertEquals(StreamingStatus.UNKNOWN, StreamingStatus.from(42));
    }

    @Test
    public void chatListsByPagePostsAndDeletesOnlyOwnMessages() {
        // 17 posts plus the 4 messages already there make 21: a first page of 20 that is not the
        // last, then a page of 1.
        for (int i = 0; i < 16; i++) {
            call(ChattingRequests.postMessage("1001", ChattingMessage.MessageType.TEXT, "hi " + i));
        }
        ChattingMessage mine = call(ChattingRequests.postMessage("1001", ChattingMessage.MessageType.TEXT, "hello"));
        ChattingRequests.MessageListResponse first = call(ChattingRequests.getMessages("1001", null));
        assertEquals(20, first.messages.size());
        assertFalse(first.metaData.last);
        // Pages run oldest first, so the data's first message leads page one.
        assertEquals("Good luck!", first.messages.get(0).contents);
        // The last timestamp of a page is the cursor for the next page.
        String after = first.metaData.lastTimeStamp;
        ChattingRequests.MessageListResponse second = call(ChattingRequests.getMessages("1001", after));
        assertTrue(second.metaData.last);
        assertEquals(1, second.messages.size());
        assertEquals("hello", second.messages.get(0).contents);
        assertTrue(second.messages.get(0).own);

        // Deleting one's own message returns a response and empties the second page.
        assertNotNull(call(ChattingRequests.deleteMessage("1001", mine.streamingMessageId)));
        assertTrue(call(ChattingRequests.getMessages("1001", after)).messages.isEmpty());
        // Deleting another member's message yields no response and a 403 error, and that message
        // stays in place.
        assertNull(call(ChattingRequests.deleteMessage("1001", first.messages.get(0).streamingMessageId)));
        assertEquals(403, chatError.statusCode);
        assertEquals("Good luck!", call(ChattingRequests.getMessages("1001", null)).messages.get(0).contents);
    }

    /**
     * Written by call on every request, so it holds the error of the most recent call, or null
     * when that call reported none.
     */
    private PlugError chatError;

    /**
     * Sends the request and waits on the server, so onFinally has run before returning. Returns
     * the response, which is null when the request failed.
     */
    private <T extends Response> T call(Request<T> request) {
        Object[] answer = {null};
        request.execute(activity, new RequestListener<T>() {
            @Override
            public void onFinally(T response, PlugError error) {
                answer[0] = response;
                chatError = error;
            }
        });
        StubApiServer.awaitRequests();
        return (T) answer[0];
    }

    /**
     * Builds a quality with just the two fields WatchingStreaming filters and picks by.
     */
    private static StreamingResponse.Quality quality(String url, boolean defaultVideo) {
        StreamingResponse.Quality quality = new StreamingResponse.Quality();
        quality.url = url;
        quality.defaultVideo = defaultVideo;
        return quality;
    }
}
