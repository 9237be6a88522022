/*
 * Holds a broadcaster's stream options and, once started, the stream's id, addresses and start and
 * end uptimes, from which it derives the time on air. Its fields are public and changed in place
 * by StreamerFragment. Being Parcelable, it can travel in a Bundle.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.hardware.Camera;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.naver.plug.cafe.api.streaming.AuthorizeResponse;

import java.util.Locale;

/**
 * The broadcaster's choices (title, resolution, chat, mic, self camera) and, once the stream has
 * started, its id, share address and start and end times.
 */
public class StreamerSettings implements Parcelable {
    /** A stream shorter than this ends without a video. */
    public static final long MINIMUM_VOD_TIME_MS = 60 * 1000;

    /**
     * Each level gives the publisher its frame width, height and bitrate; displayName is the
     * label.
     */
    public enum VideoResolution {
        LOW("360p", 640, 360, 1000 * 1000),
        MEDIUM("480p", 854, 480, 1500 * 1000),
        HIGH("720p", 1280, 720, 2500 * 1000);

        public final String displayName;
        public final int width;
        public final int height;
        public final int bitrate;

        VideoResolution(String displayName, int width, int height, int bitrate) {
            this.displayName = displayName;
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
        }
    }

    public String title;
    public String streamingId;
    public String shareUrl;
    public String publishUrl;
    public VideoResolution videoResolution = VideoResolution.MEDIUM;
    public boolean chattingEnabled = true;
    public boolean micEnabled = true;
    public boolean cameraAvailable;
    public boolean selfCameraEnabled;
    /** Uptime of the start and end of the stream, 0 while not yet started or ended. */
    public long startTime;
    public long endTime;

    /**
     * A null title becomes an empty string; cameraAvailable is true when the device reports at
     * least one camera.
     */
    public StreamerSettings(AuthorizeResponse response) {
        this.title = response.title == null ? "" : response.title;
        this.cameraAvailable = Camera.getNumberOfCameras() > 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding or moving a field
     * means changing both methods together.
     */
    protected StreamerSettings(Parcel in) {
        title = in.readString();
        streamingId = in.readString();
        shareUrl = in.readString();
        publishUrl = in.readString();
        // The resolution is stored by ordinal, so reordering the enum constants changes which
        // level an earlier parcel restores to.
        videoResolution = VideoResolution.values()[in.readInt()];
        chattingEnabled = in.readByte() != 0;
        micEnabled = in.readByte() != 0;
        cameraAvailable = in.readByte() != 0;
        selfCameraEnabled = in.readByte() != 0;
        startTime = in.readLong();
        endTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(streamingId);
        dest.writeString(shareUrl);
        dest.writeString(publishUrl);
        dest.writeInt(videoResolution.ordinal());
        dest.writeByte((byte) (chattingEnabled ? 1 : 0));
        dest.writeByte((byte) (micEnabled ? 1 : 0));
        dest.writeByte((byte) (cameraAvailable ? 1 : 0));
        dest.writeByte((byte) (selfCameraEnabled ? 1 : 0));
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StreamerSettings> CREATOR = new Creator<StreamerSettings>() {
        @Override
        public StreamerSettings createFromParcel(Parcel in) {
            return new StreamerSettings(in);
        }

        @Override
        public StreamerSettings[] newArray(int size) {
            return new StreamerSettings[size];
        }
    };

    /** Started and not yet ended. */
    public boolean isStreaming() {
        return startTime > 0 && endTime == 0;
    }

    /**
     * Also clears endTime, so a restarted stream counts as streaming again.
     */
    void markStarted() {
        // uptimeMillis does not advance during deep sleep, so such time is not counted as time on
        // air.
        startTime = SystemClock.uptimeMillis();
        endTime = 0;
    }

    void markEnded() {
        // Only the first call after a start records an end; later calls keep that first end time.
        if (startTime > 0 && endTime == 0) {
            endTime = SystemClock.uptimeMillis();
        }
    }

    /** Time on air so far (or until the end), in milliseconds. */
    public long getPlayTimeMillis() {
        // 0 means not started, so no time has passed.
        if (startTime == 0) {
            return 0;
        }
        // Example: start 10000 and now 75000 with no end gives 65000 ms; once ended at 40000 it
        // stays at 30000.
        return (endTime > 0 ? endTime : SystemClock.uptimeMillis()) - startTime;
    }

    public boolean hasMinimumVodTime() {
        // Example: 60000 ms qualifies; 59999 ms does not.
        return getPlayTimeMillis() >= MINIMUM_VOD_TIME_MS;
    }

    /** Time on air as m:ss, or h:mm:ss past an hour. */
    public String getPlayTime() {
        // Example: 3725000 ms is 3725 s and 1 hour, giving "1:02:05"; 65000 ms gives "1:05".
        long seconds = getPlayTimeMillis() / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
