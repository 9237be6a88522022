package com.naver.kaleido;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Kaleido SDK's client connection (see KaleidoManager): subscribes to channel
 * keys of the in-process hub and sends messages on them. Listeners are called on the thread that
 * published the message.
 */
public class KaleidoClient {
    public interface ChannelListener {
        void onMessage(String key, String json, boolean refreshAll);
    }

    public interface ConnectionListener {
        void onConnectionChanged(KaleidoClient client, boolean connected);
    }

    private final Map<String, List<ChannelListener>> subscribers = new HashMap<>();
    private ConnectionListener connectionListener;
    private volatile boolean connected = true;

    KaleidoClient() {
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    /**
     * Subscribes to a key; the key's current value, if any, is delivered at once as a full
     * refresh.
     */
    public void subscribe(String key, ChannelListener listener) {
        synchronized (subscribers) {
            List<ChannelListener> list = subscribers.get(key);
            if (list == null) {
                list = new ArrayList<>();
                subscribers.put(key, list);
            }
            list.add(listener);
        }
        String value = KaleidoManager.getValue(key);
        if (value != null && connected) {
            listener.onMessage(key, value, true);
        }
    }

    public void unsubscribe(String key, ChannelListener listener) {
        synchronized (subscribers) {
            List<ChannelListener> list = subscribers.get(key);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    public void send(String key, String json) {
        if (connected) {
            KaleidoManager.publish(key, json);
        }
    }

    public void close() {
        connected = false;
        synchronized (subscribers) {
            subscribers.clear();
        }
        KaleidoManager.remove(this);
    }

    void deliver(String key, String json, boolean refreshAll) {
        if (!connected) {
            return;
        }
        List<ChannelListener> list;
        synchronized (subscribers) {
            List<ChannelListener> found = subscribers.get(key);
            list = found == null ? new ArrayList<ChannelListener>() : new ArrayList<>(found);
        }
        for (ChannelListener listener : list) {
            listener.onMessage(key, json, refreshAll);
        }
    }

    void setConnected(boolean connected) {
        if (this.connected != connected) {
            this.connected = connected;
            if (connectionListener != null) {
                connectionListener.onConnectionChanged(this, connected);
            }
        }
    }
}
