/*
 * Holds one recording's resolution, frame rate, microphone flag and a video bitrate derived from
 * resolution. The constructor accepts only the three listed resolutions and three bitrates, and
 * any other combination falls back to the mutable defaults. getVideoSize scales the resolution to
 * the current screen's aspect ratio. getOutputPath builds a timestamped file path under the public
 * Movies directory once and reuses it.
 */
package com.naver.plug.cafe.ui.record;

import android.graphics.Point;
import android.os.Environment;

import com.naver.glink.android.sdk.GlinkScreenHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordSettings {

	public static final int RESOLUTION_720 = 720;
	public static final int RESOLUTION_480 = 480;
	public static final int RESOLUTION_360 = 360;

	public static final int BITRATE_LOW = 900 * 1000;
	public static final int BITRATE_STD = 2200 * 1000;
	public static final int BITRATE_HIGH = 4000 * 1000;

	/**
	 * These defaults are mutable statics, and resetToDefaults reads them when it runs, so changing
	 * them affects objects built afterwards.
	 */
	public static int DEFAULT_RESOLUTION = RESOLUTION_480;
	public static int DEFAULT_BITRATE = BITRATE_STD;
	public static int DEFAULT_FRAME_RATE = 30;

	private int resolution;
	private int frameRate;
	private boolean micOn;
	private String outputPath;

	private int videoBitrate;

	/**
	 * Uses the constants directly rather than the mutable defaults, and has the microphone off.
	 */
	public static RecordSettings createDefault() {
		return new RecordSettings(RESOLUTION_480, BITRATE_STD, false);
	}

	public RecordSettings(int resolution, int bitrate, boolean micOn) {
		this.resolution = resolution;
		this.micOn = micOn;
		this.frameRate = DEFAULT_FRAME_RATE;
		// The bitrate is computed before validation, so an invalid pair is overwritten by
		// resetToDefaults below.
		computeVideoBitrate(resolution, bitrate);

		// Example: resolution 1080 fails this check, so resetToDefaults sets 480, frame rate 30
		// and a bitrate of 1540000, while micOn keeps the passed value.
		if (resolution !=  RESOLUTION_480 && resolution != RESOLUTION_720 && resolution != RESOLUTION_360) {
			resetToDefaults();
		} else {
			if (bitrate != BITRATE_LOW && bitrate != BITRATE_STD && bitrate != BITRATE_HIGH) {
				resetToDefaults();
			}
		}
	}

	/**
	 * Leaves micOn unchanged.
	 */
	private void resetToDefaults() {
		resolution = DEFAULT_RESOLUTION;
		frameRate = DEFAULT_FRAME_RATE;
		computeVideoBitrate(resolution, DEFAULT_BITRATE);
	}

	/**
	 * Scales the bitrate by resolution: 720 keeps the bitrate, 480 and unknown values scale
	 * by 0.7, 360 by 0.5; e.g. BITRATE_STD at 480 gives 1540000.
	 */
	private void computeVideoBitrate(int resolution, int bitrate) {
		if (resolution == RESOLUTION_720) {
			videoBitrate = bitrate;
		} else if (resolution == RESOLUTION_480) {
			videoBitrate = (int) (bitrate * 0.7f);
		} else if (resolution == RESOLUTION_360) {
			videoBitrate = (int)(bitrate * 0.5f);
		} else {
			videoBitrate = (int) (bitrate * 0.7f);
		}
	}

	public int getResolution() {
		return resolution;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public int getVideoBitrate() {
		return videoBitrate;
	}

	/**
	 * Example: a portrait display of 1080x1920 at 480 gives x 480 and y 853, which is rounded up
	 * to 864, so the size is 480x864.
	 */
	public Point getVideoSize() {
		Point p = new Point();

		boolean isLandscape = GlinkScreenHelper.isLandscape();
		Point displaySize = GlinkScreenHelper.getScreenInfo().getDisplaySize();

		// The method returns null when the screen info has no display size.
		if (displaySize == null) {
			p = null;
		} else {
			if (isLandscape) {
				// In landscape the resolution is the height and the width follows the display's
				// aspect ratio; in portrait it is the reverse.
				p.x = (int) ((double) resolution / displaySize.y * displaySize.x);
				p.y = resolution;
			} else {
				p.x = resolution;
				p.y = (int) ((double) resolution / displaySize.x * displaySize.y);
			}

			// round each side up to a multiple of 16
			if (p.x % 16 != 0)
				p.x = (p.x / 16 + 1) * 16;

			if (p.y % 16 != 0)
				p.y = (p.y / 16 + 1) * 16;
		}

		return p;
	}

	public boolean isMicOn() {
		return micOn;
	}

	public String getOutputPath() {

		// Computed on the first call and cached, so every later call on this object returns the
		// same file path.
		if (outputPath == null) {
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
			if (!path.exists()) {
				path.mkdir();
			}

			String fileName = createFileName();
			// fileName starts with "/", so it is joined directly to the directory's string form.
			outputPath = path + fileName;
		}

		return outputPath;
	}

	private String createFileName() {
		return "/NCR_" + formatTime(System.currentTimeMillis()) + ".mp4";
	}

	private String formatTime(long timestamp) {
		Date date = new Date(timestamp);
		// The pattern has one-second resolution, and the file name is fixed at the first
		// getOutputPath call, not at construction.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return formatter.format(date);
	}
}
