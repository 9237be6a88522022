/*
 * Tests requests built with RequestBuilder, and sign-in through LoginHelper, against a
 * StubApiServer started for each test. listener() records each callback as a string in answers, so
 * a test checks both which callbacks ran and in what order. Its onSuccess also asserts that it
 * runs on the main looper. Other tests cover an error answer turned into a PlugError,
 * cancellation, the login event posted on the BusProvider bus, and an event posted off the main
 * thread arriving later on it.
 */
package com.naver.plug.core.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.stub.StubApiServer;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Requests against the stub API: answers on the main thread, errors, sign-in, the bus. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * The status answer is read into these public fields; cafeId and noticeUpdateTimestamp go into
     * the success record.
     */
    public static class Status extends Response {
        public int cafeId;
        public boolean live;
        public long noticeUpdateTimestamp;
    }

    private Activity activity;
    private StubApiServer server;
    private final List<String> answers = new ArrayList<>();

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
        // Logging out after every test keeps the signed-in state from
        // signInSignsTheLocalUserInAndPostsTheEvent out of the next test.
        LoginHelper.getInstance().logout(activity);
        server.stop();
    }

    private RequestListener<Status> listener() {
        return new RequestListener<Status>() {
            @Override
            public void onSuccess(@NonNull Status response) {
                // A success delivered off the main thread fails this assertion.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                answers.add("success " + response.cafeId + " " + response.noticeUpdateTimestamp);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                answers.add("failure " + error.statusCode + " " + error.errorCode);
            }

            @Override
            public void onFinally(Status response, PlugError error) {
                // Records which of response and error were non-null, e.g. "finally true false"
                // after a success.
                answers.add("finally " + (response != null) + " " + (error != null));
            }
        };
    }

    @Test
    public void getAnswersOnTheMainThreadWithTheReadResponse() {
        // The cafe id configured in the settings is answered with success, while /cafes/1 in the
        // next test is answered 404 NO_CAFE.
        int cafeId = GlinkScreenHelper.getSettings().cafeId;
        new RequestBuilder("/cafes/" + cafeId).<Status>get("/status", Status.class)
                .param("loungeNo", -1)
                .execute(activity, listener());
        StubApiServer.awaitRequests();

        // Exactly two answers in order, success then finally, with no failure in between.
        assertEquals(2, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("success " + cafeId + " "));
        assertEquals("finally true false", answers.get(1));
    }

    @Test
    public void anErrorAnswerBecomesAPlugError() {
        new RequestBuilder("/cafes/1").<Status>get("/status", Status.class).execute(activity, listener());
        StubApiServer.awaitRequests();

        assertEquals("failure 404 NO_CAFE", answers.get(0));
        assertEquals("finally false true", answers.get(1));
    }

    @Test
    public void aCancelledRequestAnswersNothing() {
        // get returns the Request itself, so it can be kept and cancelled after execute.
        Request<Status> request = new RequestBuilder("/cafes/1").get("/status", Status.class);
        request.execute(activity, listener());
        // Cancelled right after execute, before awaitRequests lets the answer arrive, so no
        // callback runs, not even onFinally.
        request.cancel();
        StubApiServer.awaitRequests();
        assertTrue(answers.isEmpty());
    }

    public static class LoginCatcher {
        /**
         * Holds the last LoginEvent the bus delivered, and stays null until one arrives.
         */
        LoginHelper.LoginEvent event;

        @Subscribe
        public void on(LoginHelper.LoginEvent event) {
            this.event = event;
        }
    }

    @Test
    public void signInSignsTheLocalUserInAndPostsTheEvent() {
        LoginCatcher catcher = new LoginCatcher();
        BusProvider.register(catcher);
        boolean[] result = {false};
        // The callback writes into a one-element array because a lambda can capture only
        // effectively final locals.
        LoginHelper.getInstance().login(activity, success -> result[0] = success);
        StubApiServer.awaitRequests();
        // Unregistered only after the wait, so the event posted during login has reached the
        // catcher.
        BusProvider.unregister(catcher);

        assertTrue(result[0]);
        assertTrue(LoginHelper.getInstance().isLogin(activity));
        assertEquals(LoginHelper.LOCAL_USER, LoginHelper.getInstance().getUserId(activity));
        assertNotNull(catcher.event);
        assertTrue(catcher.event.loggedIn);
    }

    @Test
    public void postsFromAnotherThreadArriveOnTheMainThread() throws Exception {
        LoginCatcher catcher = new LoginCatcher();
        BusProvider.register(catcher);
        // Posted from a second thread; after join the catcher still has nothing, and only after
        // awaitRequests lets the main thread run does the event arrive, so delivery happens on the
        // main thread, not on the posting thread.
        Thread thread = new Thread(() -> BusProvider.post(new LoginHelper.LoginEvent(false)));
        thread.start();
        thread.join();
        assertNull(catcher.event);
        StubApiServer.awaitRequests();
        BusProvider.unregister(catcher);
        assertNotNull(catcher.event);
    }
}
