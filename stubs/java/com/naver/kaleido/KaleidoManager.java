package com.naver.kaleido;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Kaleido real-time SDK (com.naver.kaleido), which no registry serves. It is an
 * in-process hub: clients connect to it, subscribe to channel keys, and every message published on
 * a key (by a client's send or by the stub API server) is handed to the subscribers of that key in
 * this process. The last value of each key is kept, as the real channels keep their current value.
 */
public class KaleidoManager {
    private static final List<KaleidoClient> clients = new ArrayList<>();
    private static final Map<String, String> lastValues = new HashMap<>();

    public static synchronized KaleidoClient connect() {
        KaleidoClient client = new KaleidoClient();
        clients.add(client);
        return client;
    }

    static synchronized void remove(KaleidoClient client) {
        clients.remove(client);
    }

    /**
     * Publishes a JSON message on a channel key: it becomes the key's value and reaches every
     * connected subscriber of the key. A message carries the channel's whole value, so it arrives
     * as a full refresh.
     */
    public static void publish(String key, String json) {
        List<KaleidoClient> targets;
        synchronized (KaleidoManager.class) {
            lastValues.put(key, json);
            targets = new ArrayList<>(clients);
        }
        for (KaleidoClient client : targets) {
            client.deliver(key, json, true);
        }
    }

    public static synchronized String getValue(String key) {
        return lastValues.get(key);
    }

    /**
     * Drops every connection, as a network loss would; each client tells its connection
     * listener, and reconnectAll brings them back.
     */
    public static void disconnectAll() {
        for (KaleidoClient client : snapshot()) {
            client.setConnected(false);
        }
    }

    public static void reconnectAll() {
        for (KaleidoClient client : snapshot()) {
            client.setConnected(true);
        }
    }

    /** Forgets the clients and channel values (between tests). */
    public static synchronized void reset() {
        clients.clear();
        lastValues.clear();
    }

    private static synchronized List<KaleidoClient> snapshot() {
        return new ArrayList<>(clients);
    }
}
