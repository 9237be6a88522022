package com.naver.plug.cafe.ui.record;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.naver.plug.cafe.util.Logger;

import java.io.File;

/**
 * The screen recorder: asks for screen-capture consent through the host fragment, then records the
 * screen (MediaProjection into a MediaRecorder, with the microphone when chosen) to the settings'
 * output file. One recording at a time, of one type (the record widget's or the game's own
 * controls). The listener hears onStart, onProgress every second, onStop with the saved file, or
 * onError, on the main thread.
 */
public class RecordManager {
    private static final Logger LOG = Logger.getLogger(RecordManager.class.getSimpleName());
    /**
     * Only handleActivityResult checks this code. Results with any other request code are left to
     * the caller.
     */
    public static final int REQUEST_CODE_SCREEN_CAPTURE = 8091;

    public enum RECORD_TYPE {
        CUSTOM, WIDGET
    }

    public interface RecordStateListener {
        void onStart();

        void onStop(String filePath);

        void onError();

        void onProgress(long seconds);
    }

    /**
     * Created lazily by getInstance and shared by every caller, so only one request or recording
     * exists at a time.
     */
    private static RecordManager instance;

    /**
     * Main looper, so progress ticks and their listener calls always run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecordStateListener listener;
    private Context context;
    /**
     * Non-null from the consent request until reset. It marks a request or recording as in
     * progress.
     */
    private RECORD_TYPE activeType;
    private RecordSettings settings;
    private boolean recording;
    private long startTime;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder recorder;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                if (listener != null) {
                    // Whole seconds since start, truncated: 2999 ms reports 1, 3000 ms reports 3.
                    listener.onProgress((SystemClock.uptimeMillis() - startTime) / 1000);
                }
                // Reschedules itself only while recording. reset removes it, so ticks end with
                // stop or cancel.
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /**
     * Asks for capture consent; the recording starts when the parent hands the answer to
     * handleActivityResult. Ignored while a recording is asked for or running.
     */
    public static void startRecord(Fragment parent, RecordSettings settings, RECORD_TYPE type) {
        RecordManager manager = getInstance();
        Activity activity = parent.getActivity();
        // A pending consent request blocks a second start just as a running recording does.
        if (manager.activeType != null || activity == null || settings == null) {
            return;
        }
        manager.activeType = type;
        manager.settings = settings;
        // The singleton keeps the application context, so it holds no reference to the activity
        // after this call.
        manager.context = activity.getApplicationContext();
        MediaProjectionManager projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        parent.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
    }

    /**
     * The consent answer: true when recording started; false for another request, a refusal or a
     * failure to start (the listener hears onError then).
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SCREEN_CAPTURE) {
            return false;
        }
        RecordManager manager = getInstance();
        // Ignores a result with no pending request, and a repeated result while already recording.
        if (manager.activeType == null || manager.recording) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            // A refusal clears activeType so a new startRecord is accepted. The listener hears
            // nothing.
            manager.reset();
            return false;
        }
        try {
            manager.begin(resultCode, data);
            return true;
        } catch (Exception e) {
            LOG.error("recording failed to start", e);
            // Releases whatever begin created before it threw.
            manager.reset();
            if (manager.listener != null) {
                manager.listener.onError();
            }
            return false;
        }
    }

    /** Stops and saves the recording of this type; the listener gets the file. */
    public static void stopRecord(RECORD_TYPE type) {
        RecordManager manager = getInstance();
        // A stop for the other type is ignored, so widget and game controls cannot stop each
        // other's recording.
        if (manager.activeType == type && manager.recording) {
            manager.finish(true);
        }
    }

    /** Stops without saving (the file is removed); nothing happens when not recording. */
    public static void cancelRecord() {
        RecordManager manager = getInstance();
        if (manager.recording) {
            manager.finish(false);
        } else {
            // Clears a consent request still pending. Its later result then fails the activeType
            // check and is ignored.
            manager.reset();
        }
    }

    /** Cancels whatever runs and forgets the listener. */
    public static void release() {
        cancelRecord();
        getInstance().listener = null;
    }

    public boolean isRecording(RECORD_TYPE type) {
        return recording && activeType == type;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        this.listener = listener;
    }

    private void begin(int resultCode, Intent data) throws Exception {
        MediaProjectionManager projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = projectionManager.getMediaProjection(resultCode, data);
        if (projection == null) {
            throw new IllegalStateException("no screen capture");
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A null size means the full display size in pixels.
        Point size = settings.getVideoSize();
        if (size == null) {
            size = new Point(metrics.widthPixels, metrics.heightPixels);
        }

        recorder = new MediaRecorder();
        // MediaRecorder needs sources set before setOutputFormat and encoders after it. Reordering
        // these calls throws IllegalStateException.
        if (settings.isMicOn()) {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(settings.getOutputPath());
        recorder.setVideoSize(size.x, size.y);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (settings.isMicOn()) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        recorder.setVideoEncodingBitRate(settings.getVideoBitrate());
        recorder.setVideoFrameRate(settings.getFrameRate());
        // The recorder's surface exists only after prepare, so the virtual display cannot be
        // created before this.
        recorder.prepare();

        // The display matches the video size, so frames reach the encoder unscaled.
        virtualDisplay = projection.createVirtualDisplay("glink-record", size.x, size.y, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();

        // Set only after start succeeds. A throw above leaves recording false, so the caller's
        // reset cleans up.
        recording = true;
        startTime = SystemClock.uptimeMillis();
        if (listener != null) {
            listener.onStart();
        }
        handler.postDelayed(progressTick, 1000);
    }

    private void finish(boolean save) {
        String path = settings.getOutputPath();
        // The path is read before reset so the file can still be deleted or reported below.
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any frame was written: nothing usable was saved
            stopped = false;
        }
        // Reset runs before the listener is called, so the listener sees no recording and may
        // start a new one.
        reset();
        if (!save || !stopped) {
            // A cancelled or empty recording leaves no file behind.
            new File(path).delete();
        }
        if (listener != null) {
            if (save && stopped) {
                listener.onStop(path);
            } else if (save) {
                listener.onError();
            }
        }
    }

    private void reset() {
        // Every field is null-checked, so this works at any stage of begin and when called twice.
        handler.removeCallbacks(progressTick);
        recording = false;
        activeType = null;
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }
}
