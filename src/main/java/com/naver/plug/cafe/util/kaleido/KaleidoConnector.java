package com.naver.plug.cafe.util.kaleido;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoManager;
import com.naver.plug.cafe.util.bus.BusProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The one connection to the real-time (Kaleido) server. connect hands the connected client to the
 * listener on the main thread (at once when already connected); a lost or restored connection is
 * posted on the bus as a ReconnectEvent; disconnect closes it.
 */
public class KaleidoConnector {

    public interface KaleidoListener {
        void onConnected(KaleidoClient client);
    }

    /** The connection was lost (disconnected, client null) or is back (client set). */
    public static class ReconnectEvent {
        public final boolean disconnected;
        public final KaleidoClient client;

        public ReconnectEvent(boolean disconnected, KaleidoClient client) {
            this.disconnected = disconnected;
            this.client = client;
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<KaleidoListener> listeners = new ArrayList<>();
    private static KaleidoClient client;

    /**
     * Only the first call opens a client; later calls reuse it and only answer the new listener.
     * The answer is always posted, never called inline, even when already connected.
     */
    public static void connect(Activity activity, final KaleidoListener listener) {
        if (client == null) {
            client = KaleidoManager.connect();
            client.setConnectionListener(new KaleidoClient.ConnectionListener() {
                @Override
                public void onConnectionChanged(final KaleidoClient changed, final boolean connected) {
                    // A drop posts (true, null) and a restore posts (false, client), so
                    // subscribers never get a client that is down.
                    BusProvider.post(new ReconnectEvent(!connected, connected ? changed : null));
                }
            });
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        final KaleidoClient connected = client;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Skips the answer when disconnect, or a disconnect followed by a new connect,
                // replaced the client before this ran.
                if (client == connected) {
                    listener.onConnected(connected);
                }
            }
        });
    }

    public static void disconnect() {
        listeners.clear();
        if (client != null) {
            client.close();
            client = null;
            // Posted only when a client was open, so a second disconnect posts nothing.
            BusProvider.post(new ReconnectEvent(true, null));
        }
    }
}
