/*
 * A subclass supplies the key and the value class and reacts in onAttached and onReceiveData,
 * while one shared Gson converts values both ways. Messages from the client on any thread are
 * re-posted to the main thread, so value and onReceiveData are only touched there. Repeated calls
 * to attach subscribe only once.
 */
package com.naver.plug.cafe.util.kaleido;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.naver.kaleido.KaleidoClient;

/**
 * One channel of the real-time server, carrying JSON values of type T: attach subscribes (the
 * channel's current value arrives as a full refresh), each value received becomes getValue and is
 * handed to onReceiveData on the main thread, send publishes a value, detach unsubscribes.
 */
public abstract class KaleidoChannel<T> {
    private static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final KaleidoClient client;
    private final String key;
    private final Class<T> type;
    @Nullable
    private T value;
    private boolean attached;

    /**
     * A single listener instance, so that unsubscribe removes the same object that subscribe
     * added.
     */
    private final KaleidoClient.ChannelListener listener = new KaleidoClient.ChannelListener() {
        @Override
        public void onMessage(String messageKey, final String json, final boolean refreshAll) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the posted message runs rather than when it arrives, so a
                    // message that was still queued at detach is dropped.
                    if (attached) {
                        receive(json, refreshAll);
                    }
                }
            });
        }
    };

    public KaleidoChannel(KaleidoClient client, String key, Class<T> type) {
        this.client = client;
        this.key = key;
        this.type = type;
    }

    @Nullable
    public T getValue() {
        return value;
    }

    public void attach() {
        // With a null client, attach does nothing and leaves the channel unattached, so detach
        // does nothing either.
        if (!attached && client != null) {
            attached = true;
            client.subscribe(key, listener);
            // Runs once for each attach that actually subscribes.
            onAttached();
        }
    }

    public void detach() {
        if (attached) {
            attached = false;
            client.unsubscribe(key, listener);
        }
    }

    public void send(T newValue) {
        if (client != null) {
            // value is not updated here: it changes only in receive, so a sent value shows up only
            // if it comes back as a message.
            client.send(key, GSON.toJson(newValue));
        }
    }

    private void receive(String json, boolean refreshAll) {
        T received;
        try {
            received = GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            // Malformed JSON is ignored, and the previous value and listeners stay untouched.
            return;
        }
        value = received;
        // received can be null even on success, which is why onReceiveData takes a nullable value.
        onReceiveData(received, refreshAll);
    }

    public abstract void onAttached();

    public abstract void onReceiveData(@Nullable T newValue, boolean refreshAll);
}
