package com.naver.vapp.broadcast.publisher;

/**
 * Stand-in for the RTMP publisher library (com.naver.vapp.broadcast.publisher with its native
 * rtmp-publisher-lib), which no registry serves. It keeps the publishing state the streaming
 * screens drive (address, mute) and sends nothing over the network. Its native library is not
 * shipped: StreamingDialogHelper's System.loadLibrary("rtmp-publisher-lib") only passes under
 * Robolectric when that class is instrumented (there Robolectric makes loadLibrary a no-op), e.g.
 * {@code @Config(instrumentedPackages = "com.naver.plug.cafe.ui.streaming.StreamingDialogHelper")}.
 */
public class RTMPPublisher {
    private String url;
    private boolean muted;
    private boolean publishing;

    /** Starts publishing the screen at the size and bitrate given, with or without audio. */
    public void start(String url, int width, int height, int bitrate, boolean audio) {
        this.url = url;
        this.publishing = true;
    }

    public void stop() {
        publishing = false;
    }

    public boolean isPublishing() {
        return publishing;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public String getUrl() {
        return url;
    }
}
