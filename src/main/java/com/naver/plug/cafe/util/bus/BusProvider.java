package com.naver.plug.cafe.util.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one event bus of the community screens (an Otto Bus). Posts from any thread are delivered on
 * the main thread. Otto throws on unregistering an object that is not registered: unregister here
 * does nothing then; registering an object twice keeps one registration.
 */
public final class BusProvider {

    /**
     * ThreadEnforcer.ANY lets posts come from any thread. post below still moves delivery to the
     * main thread.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        try {
            BUS.unregister(subscriber);
        } catch (IllegalArgumentException notRegistered) {
            // not registered: nothing to do
        }
    }

    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread, delivery happens at once, before post returns.
            BUS.post(event);
        } else {
            // From another thread, the event is queued and delivered later on the main thread, in
            // the order posted.
            MAIN.post(() -> BUS.post(event));
        }
    }
}
