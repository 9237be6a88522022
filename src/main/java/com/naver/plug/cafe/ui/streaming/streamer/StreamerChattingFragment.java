/*
 * Polls the chat messages of one stream and lists the new text messages as "nickname: contents" in
 * an overlay at the bottom left. Polling runs only while resumed: onResume registers on the bus
 * and starts a load, each finished load schedules the next one, and onPause unregisters and drops
 * the pending poll. Each request passes the last timestamp of the previous response, and message
 * ids already seen are skipped.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.ChattingRequests;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The viewers' chat shown to the broadcaster over the game while on air (read only). It follows
 * the new messages of the stream and hides or shows on ChattingVisibilityEvent.
 */
public class StreamerChattingFragment extends BaseDialogFragment {
    private static final String ARG_STREAMING_ID = "com.naver.glink.ARG_STREAMING_ID";
    /**
     * Delay before the next poll when the server reports no further page.
     */
    private static final long POLL_INTERVAL_MS = 3000;

    /** Hides (false) or shows (true) the broadcaster's chat. */
    public static class ChattingVisibilityEvent {
        public final boolean visible;

        public ChattingVisibilityEvent(boolean visible) {
            this.visible = visible;
        }

        public void post() {
            BusProvider.post(this);
        }
    }

    /**
     * Main-looper handler, so the poll runnable and thus load run on the UI thread, where lines
     * and the adapter are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The adapter is built over this very list, so adding to it and then calling
     * notifyDataSetChanged is how rows appear.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * Ids of every message already handled, deleted and non-text ones included, so a message
     * returned again by a later poll is not listed twice.
     */
    private final Set<String> seenIds = new HashSet<>();
    private ArrayAdapter<String> adapter;
    private String streamingId;
    /**
     * Paging cursor: null on the first request, then the last timestamp of the latest response
     * that carried one.
     */
    private String lastTimeStamp;
    /**
     * True while a request is in flight and cleared in onFinally, so the loads from onResume and
     * from the poll never overlap.
     */
    private boolean loading;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    public static StreamerChattingFragment newInstance(String streamingId) {
        StreamerChattingFragment fragment = new StreamerChattingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STREAMING_ID, streamingId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // FLAG_NOT_TOUCHABLE keeps this window from taking touches, so they go to the game
        // beneath.
        return overlay(super.onCreateDialog(savedInstanceState), WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        wrapAt(Gravity.LEFT | Gravity.BOTTOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_streamer_chatting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        streamingId = getArguments().getString(ARG_STREAMING_ID);
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_streamer_chatting, lines);
        ((ListView) view.findViewById(R.id.streamer_chatting_list)).setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.register(this);
        load();
    }

    @Override
    public void onPause() {
        BusProvider.unregister(this);
        handler.removeCallbacks(poll);
        super.onPause();
    }

    @Subscribe
    public void onChattingVisibility(ChattingVisibilityEvent event) {
        // The view is null before onViewCreated; the event is then ignored and not remembered.
        if (getView() != null) {
            getView().setVisibility(event.visible ? View.VISIBLE : View.GONE);
        }
    }

    private void load() {
        if (loading || streamingId == null) {
            return;
        }
        loading = true;
        ChattingRequests.getMessages(streamingId, lastTimeStamp).execute(getActivity(), new RequestListener<ChattingRequests.MessageListResponse>() {
            @Override
            public void onSuccess(@NonNull ChattingRequests.MessageListResponse response) {
                for (ChattingMessage message : response.messages) {
                    // seenIds.add runs first and marks the id even when the message is then
                    // rejected as deleted or not text.
                    if (seenIds.add(message.streamingMessageId) && !message.deleted
                            && message.getType() == ChattingMessage.MessageType.TEXT) {
                        lines.add(message.nickName + ": " + message.contents);
                    }
                }
                if (response.metaData != null && response.metaData.lastTimeStamp != null) {
                    lastTimeStamp = response.metaData.lastTimeStamp;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinally(ChattingRequests.MessageListResponse response, com.naver.plug.core.api.PlugError error) {
                loading = false;
                // No new poll once paused, since onPause has already removed the pending one and
                // would not see one posted later.
                if (isResumed()) {
                    // Example: metadata.last false gives a delay of 0 and the next page at once;
                    // last true gives 3000 ms. After a failure response is null, so the 3000 ms
                    // delay applies.
                    boolean more = response != null && response.metaData != null && !response.metaData.last;
                    handler.postDelayed(poll, more ? 0 : POLL_INTERVAL_MS);
                }
            }
        });
    }
}
