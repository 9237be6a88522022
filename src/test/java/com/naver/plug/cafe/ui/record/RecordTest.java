/*
 * Tests screen recording with ShadowMediaProjectionManager and ShadowMediaProjection installed for
 * the platform's capture classes. It covers the RecordWidgetDialog's edge snapping, the mapping in
 * RecordSettings and the choices from RecordSettingDialog. It also covers a record cycle started
 * by one tap on the widget and stopped by another, and CustomRecordControl. setUp resets and
 * initialises GlinkScreenHelper with a fresh activity and calls RecordManager.release before every
 * test.
 */
package com.naver.plug.cafe.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkRecordHelper;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.stub.ShadowMediaProjection;
import com.naver.plug.stub.ShadowMediaProjectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Screen recording with the screen-capture stand-in (ShadowMediaProjection[Manager]). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMediaProjectionManager.class, ShadowMediaProjection.class})
public class RecordTest {
    private Activity activity;

    @Before
    public void setUp() {
        GlinkScreenHelper.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkScreenHelper.init(activity);
        RecordManager.release();
    }

    // A down and an up at (10, 10), 50 ms apart in event time, then one idle so queued click
    // handling runs.
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    // Public so other tests, such as the floating widget test, can drag a view. It sends a down at
    // (x, y), one move and an up at (toX, toY), 50 ms apart in event time. It then idles the main
    // looper for one second of wall-clock time, so the snap has finished before the caller reads
    // the window position.
    public static void drag(View view, float x, float y, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();                 // the snap ticks come from a Timer thread
        }
    }

    @Test
    public void aDragSnapsToTheNearestCorner() {
        RecordWidgetDialog dialog = RecordWidgetDialog.newInstance(RecordSettings.createDefault());
        dialog.show(activity.getFragmentManager(), "record-widget");
        ShadowLooper.idleMainLooper();
        View widget = dialog.getView();
        WindowManager.LayoutParams window = dialog.getDialog().getWindow().getAttributes();
        Point screen = GlinkScreenHelper.getScreenSize();
        // Ending 90 pixels from the right and bottom edges snaps the widget to screen size minus
        // its own width and height.
        drag(widget, 10, 10, screen.x - 90, screen.y - 90);
        assertEquals(screen.x - widget.getWidth(), window.x);
        assertEquals(screen.y - widget.getHeight(), window.y);
        // Ending 60 pixels from the left and bottom snaps x to 0, while y stays on the bottom
        // edge.
        drag(widget, screen.x - 20, screen.y - 20, 60, screen.y - 60);
        assertEquals(0, window.x);
        assertEquals(screen.y - widget.getHeight(), window.y);
    }

    @Test
    public void settingsMapToResolutionAndBitrate() {
        // 480 with the standard rate gives 70 percent of BITRATE_STD, cut to an int; 360 with the
        // low rate gives 450 * 1000.
        assertEquals((int) (RecordSettings.BITRATE_STD * 0.7f), new RecordSettings(480, RecordSettings.BITRATE_STD, true).getVideoBitrate());
        assertEquals(450 * 1000, new RecordSettings(360, RecordSettings.BITRATE_LOW, true).getVideoBitrate());
        // A 1080 request is not kept. The resolution falls back to 480, and the bitrate follows
        // the 480 mapping with the standard rate rather than the high rate asked for.
        RecordSettings invalid = new RecordSettings(1080, RecordSettings.BITRATE_HIGH, false);
        assertEquals(480, invalid.getResolution());
        assertEquals((int) (RecordSettings.BITRATE_STD * 0.7f), invalid.getVideoBitrate());
    }

    @Test
    public void theSettingsDialogHandsTheChoicesToTheListener() {
        org.robolectric.Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final RecordSettings[] confirmed = new RecordSettings[1];
        RecordSettingDialog dialog = RecordSettingDialog.newInstance();
        dialog.setListener(settings -> confirmed[0] = settings);
        dialog.show(activity.getFragmentManager(), "record-setting");
        ShadowLooper.idleMainLooper();
        View view = dialog.getView();
        ((RadioButton) view.findViewById(R.id.rb_resolution_720)).setChecked(true);
        ((RadioButton) view.findViewById(R.id.rb_quality_high)).setChecked(true);
        ((RadioButton) view.findViewById(R.id.record_setting_mic_off)).setChecked(true);
        // OK hands the listener a RecordSettings with 720, BITRATE_HIGH and the mic off, then
        // removes the dialog.
        view.findViewById(R.id.record_setting_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(720, confirmed[0].getResolution());
        assertEquals(RecordSettings.BITRATE_HIGH, confirmed[0].getVideoBitrate());
        assertFalse(confirmed[0].isMicOn());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void tapRecordTapSavesTheFile() throws Exception {
        RecordWidgetDialog dialog = RecordWidgetDialog.newInstance(new RecordSettings(720, RecordSettings.BITRATE_HIGH, true));
        dialog.show(activity.getFragmentManager(), "record-widget");
        ShadowLooper.idleMainLooper();
        View widget = dialog.getView();
        // The first tap asks for capture consent with an activity started for result. The test
        // answers it by calling onActivityResult with RESULT_OK itself.
        tap(widget);
        Intent consent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(consent);
        dialog.onActivityResult(RecordManager.REQUEST_CODE_SCREEN_CAPTURE, Activity.RESULT_OK, new Intent());
        assertTrue(RecordManager.getInstance().isRecording(RecordManager.RECORD_TYPE.WIDGET));
        // 5.5 seconds of looper time show as 00:05; the timer counts whole seconds.
        ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
        assertEquals("00:05", ((TextView) widget.findViewById(R.id.record_timer)).getText().toString());

        // One more second of looper time; the loop below then lets real time pass, so the next tap
        // counts as a new tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (long end = System.currentTimeMillis() + 850; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();   // taps 800 ms apart count (wall clock); the tap's snap moves meanwhile
        }
        tap(widget);
        // Stopping saves the file: recording ends, a toast confirms it, and the widget dialog is
        // removed. The last URI names an mp4 under Movies as NCR_ with an 8-digit and a 6-digit
        // group.
        assertFalse(RecordManager.getInstance().isRecording(RecordManager.RECORD_TYPE.WIDGET));
        assertEquals("The recording was saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(GlinkRecordHelper.getLastRecordUri().matches("file://.*/Movies/NCR_\\d{8}_\\d{6}\\.mp4"));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aRefusedConsentRecordsNothing() {
        RecordWidgetDialog dialog = RecordWidgetDialog.newInstance(RecordSettings.createDefault());
        dialog.show(activity.getFragmentManager(), "record-widget");
        ShadowLooper.idleMainLooper();
        tap(dialog.getView());
        // A cancelled result with no data leaves nothing recording.
        dialog.onActivityResult(RecordManager.REQUEST_CODE_SCREEN_CAPTURE, Activity.RESULT_CANCELED, null);
        assertFalse(RecordManager.getInstance().isRecording(RecordManager.RECORD_TYPE.WIDGET));
    }

    @Test
    public void theCustomControlStartsAndStops() {
        Fragment host = new Fragment();
        // A plain Fragment added with commitNow hosts the consent request.
        // RecordManager.handleActivityResult returns true for the capture request code and starts
        // recording.
        activity.getFragmentManager().beginTransaction().add(host, "host").commitNow();
        final String[] saved = new String[1];
        RecordControl control = CustomRecordControl.getInstance();
        control.setRecordListener(new RecordManager.RecordStateListener() {
            @Override public void onStart() { }
            @Override public void onStop(String filePath) { saved[0] = filePath; }
            @Override public void onError() { }
            @Override public void onProgress(long seconds) { }
        });
        control.startRecording(host, RecordSettings.createDefault());
        assertTrue(RecordManager.handleActivityResult(RecordManager.REQUEST_CODE_SCREEN_CAPTURE, Activity.RESULT_OK, new Intent()));
        assertTrue(control.isRecording());
        // Stopping reports the file path to onStop before any looper idle.
        control.stopRecording();
        assertNotNull(saved[0]);
        assertFalse(control.isRecording());
    }
}
