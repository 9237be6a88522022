/*
 * Checks the live alarm: starting a stream must post one LiveAlarmMessage on the bus, and that
 * alarm becomes stale against LiveAlarmHelper.staleThresholdMs. setUp resets the shared
 * singletons, starts a StubApiServer, signs in, registers the bus subscriber and the activity
 * listener, and idles the main looper. Each test reads posted, which the anonymous subscriber
 * fills, so the assertions count bus posts rather than server calls. tearDown drops both
 * registrations, stops the alarm and stops the server.
 */
package com.naver.plug.cafe.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.Glink;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.kaleido.KaleidoManager;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.main.MainActivityHolder;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.stub.StubApiServer;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The live alarm of the cafe's streamingPush channel, through the real-time stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveAlarmTest {
    private StubApiServer server;
    private Activity activity;
    /**
     * Filled only by the subscriber below. JUnit makes a new instance for each test, so every test
     * starts with it empty.
     */
    private final List<LiveAlarmMessage> posted = new ArrayList<>();
    private final Object subscriber = new Object() {
        @Subscribe
        public void onLiveAlarm(LiveAlarmMessage message) {
            posted.add(message);
        }
    };

    @Before
    public void setUp() {
        GlinkScreenHelper.reset();
        KaleidoManager.reset();
        // Tests lower this static threshold, so it is set back to 32000 ms before each one. The
        // first test treats those 32 s as not yet passed when it starts a stream.
        LiveAlarmHelper.staleThresholdMs = 32000;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkScreenHelper.init(activity);
        server = new StubApiServer();
        server.start();
        LoginHelper.getInstance().login(activity, null);
        StubApiServer.awaitRequests();
        BusProvider.register(subscriber);
        LiveAlarmHelper.registerActivityListener(activity);
        // Idling the main looper and then waiting again lets work the registration queued on the
        // main thread run, and any request it sent finish, before a test starts.
        ShadowLooper.idleMainLooper();
        StubApiServer.awaitRequests();
    }

    @After
    public void tearDown() {
        BusProvider.unregister(subscriber);
        LiveAlarmHelper.stopLiveAlarm(activity, false);
        LiveAlarmHelper.unregisterListener();
        server.stop();
    }

    private void startStream() {
        // The listener overrides nothing. The tests read the outcome from the bus posts, not from
        // the response.
        StreamingApi.startStreaming("Alarm", "MEDIUM").execute(activity, new RequestListener<StreamingApi.StartResponse>() {
        });
        StubApiServer.awaitRequests();
        // The assertions after startStream expect the alarm to be in posted once the main looper
        // has been idled.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startingAStreamLightsTheBadgeUntilItIsStale() throws Exception {
        assertTrue(LiveAlarmHelper.isAlarmStale());
        startStream();
        assertEquals(1, posted.size());
        assertFalse(LiveAlarmHelper.isExpired(posted.get(0)));
        assertFalse(LiveAlarmHelper.isAlarmStale());

        // With the threshold at 0 and a 2 ms sleep, the alarm's age is past the threshold, so
        // isAlarmStale turns true. The test expects that flip to post one more message, taking
        // posted from 1 to 2.
        int before = posted.size();
        LiveAlarmHelper.staleThresholdMs = 0;            // the 32 s have passed
        Thread.sleep(2);
        assertTrue(LiveAlarmHelper.isAlarmStale());
        assertEquals(before + 1, posted.size());         // the flip reposts the message for the badges
    }

    @Test
    public void aResentAlarmIsFresh() throws Exception {
        // A timestamp 60000 ms old is past the 32000 ms threshold, so isExpired holds. The clone
        // is expected to be neither expired nor first, and a null message counts as expired.
        LiveAlarmMessage message = LiveAlarmMessage.create("1", "Player", "Alarm", true);
        message.timestamp = String.valueOf(System.currentTimeMillis() - 60000);
        assertTrue(LiveAlarmHelper.isExpired(message));
        LiveAlarmMessage resent = message.clone();
        assertFalse(LiveAlarmHelper.isExpired(resent));
        assertFalse(resent.isFirst);
        assertTrue(LiveAlarmHelper.isExpired(null));
    }

    @Test
    public void theChannelIsRejoinedAfterAReconnect() {
        // Each connection is dropped and restored with a looper idle after each step. A stream
        // started afterwards must still reach posted exactly once, with a fresh alarm.
        KaleidoManager.disconnectAll();
        ShadowLooper.idleMainLooper();
        KaleidoManager.reconnectAll();
        ShadowLooper.idleMainLooper();
        startStream();
        assertEquals(1, posted.size());
        assertFalse(LiveAlarmHelper.isAlarmStale());
    }

    @Test
    public void withTheCommunityOpenAStreamLightsTheStreamingTab() {
        // The alarm and listener from setUp are torn down first, so only the home screen reacts to
        // the stream. The new_icon of tab index 2 must go from GONE to VISIBLE.
        LiveAlarmHelper.stopLiveAlarm(activity, false);
        LiveAlarmHelper.unregisterListener();
        Glink.startHome(activity);
        StubApiServer.awaitRequests();
        ViewGroup tabs = MainActivityHolder.getMainFragmentView().findViewById(R.id.tabs_view);
        View badge = tabs.getChildAt(2).findViewById(R.id.new_icon); // banners, notice, streaming
        assertEquals(View.GONE, badge.getVisibility());
        startStream();
        assertEquals(View.VISIBLE, badge.getVisibility());
        GlinkScreenHelper.close(activity);
    }
}
