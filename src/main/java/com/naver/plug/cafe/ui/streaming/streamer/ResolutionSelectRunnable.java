/*
 * Deferred action for one resolution-picker entry. Running it stores the chosen resolution in the
 * fragment's streamerSettings and shows its display name in the given TextView, so the stored
 * choice and the label stay in step.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.widget.TextView;

final class ResolutionSelectRunnable implements Runnable {

    private final StreamerSettingsFragment streamer;
    private final StreamerSettings.VideoResolution resolution;
    private final TextView view;

    private ResolutionSelectRunnable(StreamerSettingsFragment streamer, StreamerSettings.VideoResolution resolution, TextView view) {
        this.streamer = streamer;
        this.resolution = resolution;
        this.view = view;
    }

    public static Runnable create(StreamerSettingsFragment streamer, StreamerSettings.VideoResolution resolution, TextView view) {
        return new ResolutionSelectRunnable(streamer, resolution, view);
    }

    @Override
    public void run() {
        // The setting is written first, so a later start passes this resolution on to
        // startStreaming.
        streamer.streamerSettings.videoResolution = resolution;
        view.setText(resolution.displayName);
    }

}
