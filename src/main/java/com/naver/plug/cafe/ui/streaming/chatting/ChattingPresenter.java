/*
 * Holds the full message list, reactions and deleted messages included, plus a set of seen ids
 * that merges what arrives from page loads, posts and likes without duplicates. The view's
 * readiness triggers the first loadNext; each page asks for the next after lastTimeStamp until the
 * server marks the last one, after which history counts as loaded and a poll is scheduled, whose
 * loadNext schedules the following poll while started. The loading flag allows one request at a
 * time, and the generation counter lets refresh drop answers to requests it abandoned.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.ChattingRequests;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.ui.streaming.chatting.event.ChatEvent;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Chat of one stream through ChattingRequests: loads the messages page by page, then asks for newer
 * ones every POLL_INTERVAL_MS while shown; posts text and likes, deletes one's own messages. Likes
 * that arrive after the first load are posted on the bus as a ChatEvent.
 */
public class ChattingPresenter {
    public static final long POLL_INTERVAL_MS = 3000;

    private final Activity activity;
    private final ChattingFragment fragment;
    private final String channelId;
    private final boolean closed;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ChattingMessage> messages = new ArrayList<>();
    /**
     * Keyed by streamingMessageId; a message posted here that comes back in a poll is not added
     * again.
     */
    private final Set<String> seenIds = new HashSet<>();
    /**
     * Cursor for the next page; null asks for the first one.
     */
    private String lastTimeStamp;
    private boolean loading;
    private boolean started;
    private boolean historyLoaded;
    /**
     * Bumped by refresh; each request keeps the value it started with and ignores its answer when
     * they differ.
     */
    private int generation;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // No reschedule here: the request's callback schedules the next poll, and a call that
            // finds a request running returns at once, leaving that request's callback to
            // schedule.
            loadNext();
        }
    };

    public ChattingPresenter(Activity activity, ChattingFragment fragment, WatchingStreaming streaming) {
        this.activity = activity;
        this.fragment = fragment;
        this.channelId = streaming.streamId;
        // The chat of a past stream is read only.
        this.closed = streaming.isVideo();
        // The fragment calls onViewReady and start right away when its view and resume have
        // already happened.
        fragment.setPresenter(this);
    }

    void onViewReady() {
        if (closed) {
            fragment.hideInput();
        }
        fragment.showMessages(messages);
        // A recreated view gets the messages already held; the first load starts only when history
        // is incomplete and nothing is in flight.
        if (!historyLoaded && !loading) {
            loadNext();
        }
    }

    void start() {
        started = true;
        schedulePoll();
    }

    void stop() {
        started = false;
        // A request still in flight finishes, but its schedulePoll posts nothing once started is
        // false.
        handler.removeCallbacks(pollTask);
    }

    /** Loads the chat again from its first page. */
    public void refresh() {
        generation++;
        handler.removeCallbacks(pollTask);
        messages.clear();
        seenIds.clear();
        lastTimeStamp = null;
        historyLoaded = false;
        // Cleared so the new loadNext is not blocked by the abandoned request, whose answer the
        // generation check then drops.
        loading = false;
        fragment.showMessages(messages);
        loadNext();
    }

    private void schedulePoll() {
        // Removing first keeps at most one poll pending.
        handler.removeCallbacks(pollTask);
        if (started) {
            handler.postDelayed(pollTask, POLL_INTERVAL_MS);
        }
    }

    /** The page after lastTimeStamp; pages follow one another until the last, then polling waits. */
    private void loadNext() {
        if (loading) {
            return;
        }
        loading = true;
        final int requestGeneration = generation;
        ChattingRequests.getMessages(channelId, lastTimeStamp).execute(activity, new RequestListener<ChattingRequests.MessageListResponse>() {
            @Override
            public void onSuccess(@NonNull ChattingRequests.MessageListResponse response) {
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;
                int likes = 0;
                for (ChattingMessage message : response.messages) {
                    // Only unseen ids count; e.g. a poll of 4 messages, 2 of them new reactions
                    // and 1 a like already added by like(), yields 2.
                    if (seenIds.add(message.streamingMessageId)) {
                        messages.add(message);
                        if (message.getType() == ChattingMessage.MessageType.REACTION) {
                            likes++;
                        }
                    }
                }
                if (response.metaData != null && response.metaData.lastTimeStamp != null) {
                    // Kept when the answer carries no timestamp, so the next poll asks from the
                    // same point.
                    lastTimeStamp = response.metaData.lastTimeStamp;
                }
                fragment.showMessages(messages);
                // Reactions found while history is still loading are not animated; only those
                // arriving afterwards are.
                if (historyLoaded && likes > 0) {
                    BusProvider.post(new ChatEvent(true, likes));
                }
                // Missing metadata is treated as the last page, so paging stops and polling takes
                // over.
                boolean last = response.metaData == null || response.metaData.last;
                if (!last) {
                    loadNext();
                } else {
                    historyLoaded = true;
                    schedulePoll();
                }
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;
                // No immediate retry; the next poll retries after POLL_INTERVAL_MS, and only while
                // started. If the first load fails while not started, history stays unloaded until
                // onViewReady runs again.
                schedulePoll();
            }
        });
    }

    void postMessage(String text) {
        ChattingRequests.postMessage(channelId, ChattingMessage.MessageType.TEXT, text).execute(activity, new RequestListener<ChattingMessage>() {
            @Override
            public void onSuccess(@NonNull ChattingMessage message) {
                // Shown at once; if a poll has already brought it, add returns false and it is not
                // shown twice.
                if (seenIds.add(message.streamingMessageId)) {
                    messages.add(message);
                    fragment.showMessages(messages);
                }
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showError(error);
            }
        });
    }

    /** Sends a like; it animates at once, and is not counted again when the poll brings it back. */
    void like() {
        ChattingRequests.postMessage(channelId, ChattingMessage.MessageType.REACTION, null).execute(activity, new RequestListener<ChattingMessage>() {
            @Override
            public void onSuccess(@NonNull ChattingMessage message) {
                if (seenIds.add(message.streamingMessageId)) {
                    // Added to the list but not redrawn, since the adapter hides reactions; the
                    // animation comes from the bus event.
                    messages.add(message);
                    BusProvider.post(new ChatEvent(true, 1));
                }
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showError(error);
            }
        });
    }

    void deleteMessage(final ChattingMessage message) {
        ChattingRequests.deleteMessage(channelId, message.streamingMessageId).execute(activity, new RequestListener<Responses.ReportResult>() {
            @Override
            public void onSuccess(@NonNull Responses.ReportResult response) {
                // Flags the shared object; the adapter leaves deleted messages out when the list
                // is shown again.
                message.deleted = true;
                fragment.showMessages(messages);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showError(error);
            }
        });
    }

    /** One's own message is deleted; another's is reported. */
    void onMessageLongClick(ChattingMessage message) {
        if (message.own) {
            deleteMessage(message);
        } else if (activity != null) {
            StreamingReportFragment.newInstance(StreamingReportFragment.Report.newChattingReport(channelId, message))
                    .show(activity.getFragmentManager(), "streaming-report-fragment");
        }
    }

    private void showError(PlugError error) {
        // Errors without a message are dropped silently.
        if (activity != null && error.hasErrorMessage()) {
            Toast.makeText(activity, error.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
