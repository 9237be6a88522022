/*
 * Drives the player fragment's views for one WatchingStreaming, which updateStreaming can replace.
 * onViewReady creates the controller on the fragment's VideoView and then binds. bind fills the
 * title and info, shows the live badge only for a live stream, hands the streaming to the
 * controller and starts playback. pause, resume and release follow the fragment lifecycle.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.util.CountFormatter;

/**
 * Plays a stream or video in the player fragment: title and counts, the selected quality's address
 * in the VideoView, retries through StreamingPlayerController (a video is reloaded from the API, a
 * live stream is reopened), and the stream report.
 */
public class StreamingPlayerPresenter {
    private final Activity activity;
    private final StreamingPlayerFragment fragment;
    private WatchingStreaming streaming;
    private StreamingPlayerController controller;
    /**
     * -1 means there is nothing to resume; pause sets it only when it actually stopped playing
     * video.
     */
    private int pausedPosition = -1;
    /**
     * Set on a video retry so that the next bind skips controller.bind; every bind clears it.
     */
    private boolean reloading;

    public StreamingPlayerPresenter(Activity activity, StreamingPlayerFragment fragment, WatchingStreaming streaming) {
        this.activity = activity;
        this.fragment = fragment;
        this.streaming = streaming;
        // Registering may call onViewReady at once if the view exists, so the fields above must be
        // set before this call.
        fragment.setPresenter(this);
    }

    public void updateStreaming(WatchingStreaming streaming) {
        this.streaming = streaming;
        // Without a view the new streaming waits; onViewReady binds it once the view is created.
        if (fragment.getView() != null) {
            bind();
        }
    }

    void onViewReady(View view) {
        controller = new StreamingPlayerController(fragment.videoView, view);
        controller.setRetryListener(new StreamingPlayerController.RetryListener() {
            @Override
            public void onRetry() {
                // Without a player listener, a video falls back to replaying the same address, as
                // a live stream does.
                if (streaming.isVideo() && fragment.getPlayerListener() != null) {
                    reloading = true;   // the reload keeps the retry count
                    fragment.getPlayerListener().onReloadVideo();
                } else {
                    play();
                }
            }
        });
        bind();
    }

    private void bind() {
        fragment.titleView.setText(streaming.title);
        fragment.infoView.setText(streaming.nickName + "  "
                + activity.getString(R.string.live_views, CountFormatter.format(activity, streaming.viewCount)));
        fragment.liveBadge.setVisibility(streaming.isStreaming() ? View.VISIBLE : View.GONE);
        // reloading is cleared before play whether or not it was set, so only the first bind after
        // a retry skips the controller.
        if (!reloading) {
            controller.bind(streaming);
        }
        reloading = false;
        play();
    }

    private void play() {
        StreamingResponse.Quality quality = streaming.getSelectedQuality();
        // With no selected quality nothing is started, and the URI set earlier stays in the
        // VideoView.
        if (quality == null) {
            return;
        }
        fragment.videoView.setVideoURI(Uri.parse(quality.url));
        fragment.videoView.start();
    }

    void pause() {
        if (fragment.videoView != null && fragment.videoView.isPlaying()) {
            pausedPosition = fragment.videoView.getCurrentPosition();
            fragment.videoView.pause();
        }
    }

    void resume() {
        if (fragment.videoView != null && pausedPosition >= 0) {
            // Only a video seeks back to the paused position; a live stream just starts again.
            if (streaming.isVideo()) {
                fragment.videoView.seekTo(pausedPosition);
            }
            fragment.videoView.start();
            pausedPosition = -1;
        }
    }

    void release() {
        if (fragment.videoView != null) {
            fragment.videoView.stopPlayback();
        }
    }

    void report() {
        // Without an activity or fragment manager the report dialog cannot be shown, so the tap
        // does nothing.
        if (activity == null || activity.getFragmentManager() == null) {
            return;
        }
        StreamingReportFragment.newInstance(streaming.getReport())
                .show(activity.getFragmentManager(), "streaming-report-fragment");
    }
}
