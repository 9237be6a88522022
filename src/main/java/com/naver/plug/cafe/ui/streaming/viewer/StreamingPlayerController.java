/*
 * Drives the player UI around a VideoView. bind sets prepared, error and completion callbacks on
 * the view, and for VIDEO items it also wires up play/pause, a seek bar and time labels. A Handler
 * carries two messages. One is a progress tick that keeps rescheduling itself until the user drags
 * the seek bar or playback stops. The other is a delayed retry that calls the registered
 * RetryListener. Retries are limited by retryCount: bind and each successful prepare reset it to
 * the maximum, and each retry that reaches a listener lowers it by one.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming.Type;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.TimeFormatter;

class StreamingPlayerController {
    private static final Logger LOG = Logger.getLogger(StreamingPlayerController.class.getSimpleName());

    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_RETRY = 2;
    /**
     * Wait applied before every retry, whether it follows a player error or the end of a live
     * stream.
     */
    private static final int RETRY_DELAY_MS = 3000;
    private static final int MAX_RETRY_COUNT = 5;

    private final View preparingOverlay;
    private final VideoView videoView;
    private final View controlsLayout;
    private final ImageButton playPauseButton;
    private final SeekBar seekBar;
    private final TextView currentTimeView;
    private final TextView endTimeView;

    /**
     * True while the seek bar thumb is dragged; it freezes updateProgress and stops the progress
     * tick from rescheduling.
     */
    private boolean isUserSeeking;
    /**
     * Retries left; at zero the error listener returns false and no more retries are scheduled.
     */
    private int retryCount;
    private RetryListener retryListener;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    int position = updateProgress();
                    if (!isUserSeeking && videoView.isPlaying()) {
                        // Aligns the next tick to the next whole second of playback: at position
                        // 2350 ms the delay is 1000 - 350 = 650 ms, so the labels change near 3000
                        // ms.
                        sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000 - (position % 1000));
                    }
                    break;
                case MSG_RETRY:
                    sendRetryEvent();
                    break;
            }
        }
    };

    StreamingPlayerController(VideoView videoView, View rootView) {
        this.videoView = videoView;

        preparingOverlay = rootView.findViewById(R.id.black_overlay_while_video_prepared);

        playPauseButton = rootView.findViewById(R.id.vod_pause_play);
        controlsLayout = rootView.findViewById(R.id.vod_controls_layout);
        seekBar = rootView.findViewById(R.id.vod_seek_bar);
        currentTimeView = rootView.findViewById(R.id.vod_current_time);
        endTimeView = rootView.findViewById(R.id.vod_end_time);
    }

    void bind(final WatchingStreaming streaming) {
        // Only VIDEO items make the VOD controls visible and set their listeners; live streams go
        // straight to the player callbacks.
        if (Type.VIDEO.equals(streaming.type)) {
            setupVodControls(streaming);
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LOG.debug("Video OnPrepared " + retryCount);
                // Takes down the black overlay that covers the view until the first frame can be
                // shown.
                preparingOverlay.setVisibility(View.GONE);
                if (Type.VIDEO.equals(streaming.type)) {
                    updateProgress();
                    updatePlayButton(true);
                    handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                }
                // A successful prepare, including one after a retry, restores the full retry
                // budget.
                resetRetryCount();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.stopPlayback();
                LOG.debug("Video OnError " + retryCount);
                // Returning true marks the error as handled; once retries run out, false lets
                // VideoView fall back to its own error handling.
                if (retryCount > 0) {
                    handler.sendEmptyMessageDelayed(MSG_RETRY, RETRY_DELAY_MS);
                    return true;
                }
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LOG.debug("Video OnCompletion " + retryCount);
                switch (streaming.type) {
                    case VIDEO:
                        syncPlayState();
                        break;
                    // For a live stream, reaching the end is treated like a dropped connection and
                    // retried while the budget lasts.
                    case STREAMING:
                        if (retryCount > 0) {
                            handler.sendEmptyMessageDelayed(MSG_RETRY, RETRY_DELAY_MS);
                        }
                        break;
                }
            }
        });

        // Each bind starts with a full retry budget, before any callback can use it.
        resetRetryCount();
    }

    private void setupVodControls(final WatchingStreaming streaming) {
        playPauseButton.setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.VISIBLE);

        playPauseButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                refreshControls();
            }
        });
        currentTimeView.setText(formatTime(0));
        endTimeView.setText(formatTime(streaming.playTimeMillis));

        // The seek bar works on a 0–1000 scale, which updateProgress and onProgressChanged both
        // assume.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUserSeeking = true;
                // Cancels any pending tick so the thumb is not moved while the user holds it.
                handler.removeMessages(MSG_UPDATE_PROGRESS);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps the 0–1000 progress onto the duration in long arithmetic: a 3,000,000
                    // ms video at progress 800 gives 2,400,000,000 before the division, which
                    // would overflow an int.
                    long newPosition = (long) videoView.getDuration() * progress / 1000L;
                    videoView.seekTo((int) newPosition);
                    currentTimeView.setText(formatTime((int) newPosition));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isUserSeeking = false;
                updateProgress();
                syncPlayState();
                // Starts the tick again after the drag; it stops on its own if playback is not
                // running.
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        });
    }

    private void refreshControls() {
        updateProgress();
        syncPlayState();
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    private void syncPlayState() {
        updatePlayButton(videoView.isPlaying());
    }

    private void updatePlayButton(boolean isPlay) {
        playPauseButton.setImageResource(isPlay ? R.drawable.cf_icon_pause_l : R.drawable.cf_icon_play_l);
    }

    private int updateProgress() {
        int position = 0;
        // While dragging, nothing is read or drawn and 0 is returned, so the tick handler will not
        // reschedule itself.
        if (videoView != null && !isUserSeeking) {
            position = videoView.getCurrentPosition();
            int duration = videoView.getDuration();
            if (duration > 0) {
                // Converts position to the 0–1000 scale: 30,000 ms of 120,000 ms gives 250; a
                // duration of zero or less leaves the bar as it was.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = videoView.getBufferPercentage();
            // The buffer percentage is scaled to the same range, so 40 percent buffered becomes
            // 400.
            seekBar.setSecondaryProgress(percent * 10);

            endTimeView.setText(formatTime(duration));
            currentTimeView.setText(formatTime(position));
        }
        return position;
    }

    private String formatTime(int position) {
        return TimeFormatter.formatDuration(position);
    }

    private void resetRetryCount() {
        retryCount = MAX_RETRY_COUNT;
        LOG.debug("Video initRetryCount " + retryCount);
    }

    private void sendRetryEvent() {
        // With no listener set, a retry message does nothing and the count does not drop.
        if (retryListener != null) {
            retryListener.onRetry();
            retryCount--;
            LOG.debug("Video sendRetryEvent " + retryCount);
        }
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public interface RetryListener {

        void onRetry();
    }
}
