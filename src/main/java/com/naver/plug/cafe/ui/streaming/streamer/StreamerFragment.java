/*
 * Runs one broadcast from a fragment with no view. startStreaming stores the settings and asks the
 * API to open a stream. On success it records the stream's id and addresses in those settings,
 * starts the RTMP publisher at the chosen resolution, pushes a live alarm and opens the on-air
 * overlays; on failure it shows the error and removes the streaming fragments. stopStreaming,
 * setMuted and onDestroy then act on the publisher and settings kept in fields.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.naver.plug.cafe.alarm.LiveAlarmHelper;
import com.naver.plug.cafe.alarm.LiveAlarmMessage;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.ui.streaming.StreamingDialogHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.vapp.broadcast.publisher.RTMPPublisher;

/**
 * Headless fragment that owns a broadcast: it opens the stream with the API, publishes to the
 * stream's address through the RTMP publisher, keeps the live alarm going, and shows the streamer's
 * widget, chat and self camera while on air.
 */
public class StreamerFragment extends Fragment {
    /**
     * The same object passed to startStreaming, so what is written here (ids, times, mic) is seen
     * by every holder of it, such as the widget through getSettings.
     */
    private StreamerSettings settings;
    /**
     * Null until the start request succeeds; each method checks for null before using it.
     */
    private RTMPPublisher publisher;

    public static StreamerFragment newInstance() {
        return new StreamerFragment();
    }

    public StreamerSettings getSettings() {
        return settings;
    }

    public RTMPPublisher getPublisher() {
        return publisher;
    }

    public void startStreaming(final StreamerSettings streamerSettings) {
        this.settings = streamerSettings;
        // Captured before the request and may be null if the fragment is not attached, which
        // onFailure checks before showing the toast.
        final Activity activity = getActivity();
        StreamingApi.startStreaming(settings.title, settings.videoResolution.name()).execute(activity, new RequestListener<StreamingApi.StartResponse>() {
            @Override
            public void onSuccess(@NonNull StreamingApi.StartResponse response) {
                settings.streamingId = response.streamingId;
                settings.shareUrl = response.shareUrl;
                settings.publishUrl = response.publishUrl;
                settings.markStarted();

                publisher = new RTMPPublisher();
                StreamerSettings.VideoResolution resolution = settings.videoResolution;
                publisher.start(response.publishUrl, resolution.width, resolution.height, resolution.bitrate, settings.micEnabled);
                LiveAlarmHelper.pushLiveAlarm(LiveAlarmMessage.create(settings.streamingId, null, settings.title, true));

                // The fragment may have been detached while the request ran; the overlays are then
                // not shown, though the publisher has already started.
                FragmentManager manager = getFragmentManager();
                if (manager != null) {
                    // The widget is opened with no ad image.
                    StreamingDialogHelper.showStreamerWidget(manager, null);
                    if (settings.chattingEnabled) {
                        StreamingDialogHelper.showStreamingChatting(manager, settings.streamingId);
                    }
                    if (settings.selfCameraEnabled) {
                        StreamingDialogHelper.showSelfCamera(manager);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                if (activity != null) {
                    Toast.makeText(activity, error.errorMessage, Toast.LENGTH_LONG).show();
                }
                FragmentManager manager = getFragmentManager();
                if (manager != null) {
                    StreamingDialogHelper.removeStreamingFragments(manager);
                }
            }
        });
    }

    /**
     * Can run more than once: markEnded records only the first end, and the live alarm is pushed
     * with null each time.
     */
    public void stopStreaming() {
        if (publisher != null) {
            publisher.stop();
        }
        if (settings != null) {
            settings.markEnded();
        }
        LiveAlarmHelper.pushLiveAlarm(null);
    }

    /** Mutes or unmutes the broadcast's microphone. */
    public void setMuted(boolean muted) {
        if (publisher != null) {
            publisher.setMuted(muted);
        }
        if (settings != null) {
            settings.micEnabled = !muted;
        }
    }

    @Override
    public void onDestroy() {
        // Only a publisher still publishing is stopped here, so a stream already ended through
        // stopStreaming is not stopped again.
        if (publisher != null && publisher.isPublishing()) {
            stopStreaming();
        }
        super.onDestroy();
    }
}
