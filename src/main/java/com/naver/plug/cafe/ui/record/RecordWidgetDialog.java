/*
 * Shows a small transparent, non-focusable dialog window that floats over the app as a recording
 * widget. The user can drag it, and on release it glides toward the screen corner of the quadrant
 * where the finger lifted. A tap starts or stops a recording through RecordManager. A state
 * listener then drives the countdown and collapse animations, the elapsed-time text and the save
 * handling. onCreateDialog captures layoutParams and windowManager and onResume captures
 * screenSize; the touch listener, WindowMoveHandler and SnapTimer all read and write these shared
 * fields, so those two callbacks must have run before the widget is touched.
 */
package com.naver.plug.cafe.ui.record;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkRecordHelper;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.floating.button.FloatingButtonListener;
import com.naver.plug.cafe.ui.main.MainActivityHolder;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.DensityUtils;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.UriUtil;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class RecordWidgetDialog extends DialogFragment {

    private static final Logger LOG = Logger.forClass(RecordWidgetDialog.class.getSimpleName());
    /**
     * Measured in raw pixels: a release within 40 px of the down point on both axes counts as a
     * tap rather than a drag.
     */
    private static final int TOUCH_SLOP = 40;
    /**
     * Compared against the time since ACTION_DOWN on every later event, so a long press can fire
     * on a MOVE or an UP, not only while the finger is still.
     */
    private static final int LONG_PRESS_MS = 400;
    private static final int ANIMATION_DURATION_MS = 1000;
    /**
     * Message codes shared by SnapTimer and WindowMoveHandler; each names the corner the widget
     * moves toward, and handleMessage turns it into the signs applied to the x and y steps.
     */
    private static final int SNAP_TOP_LEFT      = 1;
    private static final int SNAP_BOTTOM_LEFT   = 2;
    private static final int SNAP_TOP_RIGHT     = 3;
    private static final int SNAP_RIGHT         = 3;
    private static final int SNAP_BOTTOM_RIGHT  = 4;

    /**
     * The arguments bundle stays empty and recordSettings is held only in a field, so an instance
     * created any other way has it null, which onCreateDialog answers by requesting dismissal.
     */
    public static RecordWidgetDialog newInstance(RecordSettings recordSettings) {
        Bundle bundle = new Bundle();
        RecordWidgetDialog fragment = new RecordWidgetDialog();
        fragment.setArguments(bundle);
        fragment.recordSettings = recordSettings;
        return fragment;
    }

    private boolean recording;
    private View recordView;
    private View recordViewStop;
    private View recordLayout;
    private ViewGroup aniView;
    private TextView timerText;
    private View widgetView;
    private View decorView;
    /**
     * Raw screen position of the finger at ACTION_DOWN; drag offsets and the tap test are measured
     * from it.
     */
    private float downRawX, downRawY;
    private long lastClickTime;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * Window position at ACTION_DOWN, to which each move adds the finger offset.
     */
    private int startX, startY;
    /**
     * Volatile because WindowMoveHandler increments it while the SnapTimer thread reads it to
     * decide when to stop.
     */
    private volatile int timerTickCount;
    private Point screenSize;
    private boolean longPressed;
    /**
     * Set by the timer thread during a snap; the touch listener swallows all events while it is
     * true so a drag cannot fight the animation.
     */
    private volatile boolean snapping;
    private Handler handler = new WindowMoveHandler();
    private FloatingButtonListener floatingListener;
    private RecordSettings recordSettings;

    class WindowMoveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // arg1 and arg2 carry the per-step pixel distance computed once in SnapTimer; the case
            // only chooses the signs.
            int xStep = msg.arg1;
            int yStep = msg.arg2;
            switch (msg.what) {
                case SNAP_TOP_LEFT:{
                    layoutParams.x -= xStep;
                    layoutParams.y -= yStep;
                }break;
                case SNAP_BOTTOM_LEFT:{
                    layoutParams.x -= xStep;
                    layoutParams.y += yStep;
                }break;
                case SNAP_TOP_RIGHT:{
                    layoutParams.x += xStep;
                    layoutParams.y -= yStep;
                }break;
                case SNAP_BOTTOM_RIGHT:{
                    layoutParams.x += xStep;
                    layoutParams.y += yStep;
                }break;
                default:
                    break;
            }
            // keep the widget inside the screen
            if (layoutParams.x < 0) {
                layoutParams.x = 0;
            } else if (layoutParams.x + widgetView.getWidth() > screenSize.x) {
                layoutParams.x = screenSize.x - widgetView.getWidth();
            }
            if (layoutParams.y < 0) {
                layoutParams.y = 0;
            } else if (layoutParams.y + widgetView.getHeight() > screenSize.y) {
                layoutParams.y = screenSize.y - widgetView.getHeight();
            }
            // Counted for every message, including steps that the clamp undid, so a snap always
            // ends after maxSteps messages, however far the widget really moved.
            timerTickCount ++;
            // dismiss and onDestroy null decorView, so messages still queued after teardown change
            // layoutParams but no longer touch the window.
            if(decorView!=null){
                windowManager.updateViewLayout(decorView, layoutParams);
            }
        }
    };

    // Moves the widget step by step toward the given screen corner.
    class SnapTimer extends Timer {
        /**
         * The tick budget for one snap: the timer stops once the handler has applied this many
         * moves.
         */
        private final int maxSteps = 200;
        private TimerTask task;
        /**
         * Each snap is a new Timer with its own thread; the step sizes are fixed here from the
         * position at release.
         */
        SnapTimer(final Handler handler, final int direction) {
            timerTickCount = 0;
            int xSteps = 1;
            int ySteps = 1;
            if (direction == SNAP_TOP_RIGHT) {
                int xDist = screenSize.x - layoutParams.x + layoutParams.width;
                int yDist = layoutParams.y > 0 ? layoutParams.y : 0;
                // Step size is distance/200 rounded down plus one, at least 1. Example: x = 450
                // toward the left gives 450/200 = 2, so 3 px per step, and 200 steps cover 600 px,
                // enough for the clamp to stop it at 0; x = 150 gives 0, so 1 px per step.
                xSteps = xDist/maxSteps > 0 ? (xDist/maxSteps)+1 : 1;
                ySteps = yDist/maxSteps > 0 ? (yDist/maxSteps)+1 : 1;
            } else if (direction == SNAP_TOP_LEFT) {
                int xDist = layoutParams.x;
                int yDist = layoutParams.y > 0 ? layoutParams.y : 0;
                xSteps = xDist/maxSteps > 0 ? (xDist/maxSteps)+1 : 1;
                ySteps = yDist/maxSteps > 0 ? (yDist/maxSteps)+1 : 1;
            } else if (direction == SNAP_BOTTOM_RIGHT) {
                int xDist = layoutParams.x;
                int yDist = screenSize.y - layoutParams.y + layoutParams.height;
                xSteps = xDist/maxSteps > 0 ? (xDist/maxSteps)+1 : 1;
                ySteps = yDist/maxSteps > 0 ? (yDist/maxSteps)+1 : 1;
            } else if (direction == SNAP_BOTTOM_LEFT){
                int xDist = layoutParams.x;
                int yDist = screenSize.y - layoutParams.y + layoutParams.height;
                xSteps = xDist/maxSteps > 0 ? (xDist/maxSteps)+1 : 1;
                ySteps = yDist/maxSteps > 0 ? (yDist/maxSteps)+1 : 1;
            } else {
                // An unknown direction leaves task null; start is only called with the four corner
                // codes.
                return;
            }
            final int finalYSteps = ySteps;
            final int finalXSteps = xSteps;
            task = new TimerTask() {
                @Override
                public void run() {
                    // A move still queued is applied first, so moves do not pile up behind it.
                    if (handler.hasMessages(direction)) {
                        return;
                    }
                    snapping = true;
                    Message message = new Message();
                    message.what = direction;
                    message.arg1 = finalXSteps;
                    message.arg2 = finalYSteps;
                    handler.sendMessage(message);
                    // timerTickCount is raised on the main thread by the handler; with no move
                    // queued, the count seen here covers every move sent before this one.
                    if (timerTickCount >= maxSteps) {
                        SnapTimer.this.cancel();
                        snapping = false;
                    }
                }
            };
        }
        public void start() {
            // Fires every millisecond with no delay, but the hasMessages check keeps at most one
            // move queued at a time.
            schedule(task, 0, 1);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Dismissal is only requested here; the dialog is still built and returned below.
        if (recordSettings == null) {
            dismissAllowingStateLoss();
        }

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        // Assigning flags replaces any defaults. Not focusable keeps key input with the window
        // underneath, and outside touches pass through.
        params.flags =  WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // TYPE_TOAST is applied only below API 25; newer versions keep the dialog's default window
        // type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }

        // Left|top gravity makes x and y plain offsets from the screen's top-left corner, which
        // the drag, clamp and snap arithmetic all assume.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.0f;
        params.format = PixelFormat.TRANSPARENT;
        params.x = 0;
        params.y = 0;

        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.record_widget_anim);

        // Kept so the touch listener and WindowMoveHandler can move this window later with
        // updateViewLayout.
        layoutParams = params;
        windowManager = dialog.getWindow().getWindowManager();

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so the clamps and the quadrant test use the screen size as of
        // the latest resume.
        screenSize = GlinkScreenHelper.getInstance().getScreenSize();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        widgetView = inflater.inflate(R.layout.widget_record_layout, container, false);
        return widgetView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": Hi");
        super.onViewCreated(view, savedInstanceState);
        recordLayout = view.findViewById(R.id.record_layout);
        recordView = view.findViewById(R.id.record_view);
        recordViewStop = view.findViewById(R.id.record_view_stop);
        timerText = view.findViewById(R.id.record_timer);
        timerText.setText("00:00");
        aniView = view.findViewById(R.id.record_ani_view);
        // Window root used with updateViewLayout; the dismiss overrides null it.
        decorView = getDialog().getWindow().getDecorView();

        // Set to an empty listener; no click action is attached here, since taps are handled in
        // the touch listener's ACTION_UP branch.
        widgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        widgetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so nothing reacts while a snap runs or the
                // widget is hidden.
                if (snapping || widgetView.getVisibility() == View.GONE) {
                    return true;
                }
                int xDist = (int) (event.getRawX() - downRawX);
                int yDist = (int) (event.getRawY() - downRawY);

                if (event.getEventTime() - event.getDownTime() > LONG_PRESS_MS) {
                    // Fires once per gesture and only when not recording; longPressed is reset on
                    // ACTION_UP, but only when a listener is set.
                    if (!longPressed && floatingListener!=null && !recording) {
                        floatingListener.onLongPress();
                        longPressed = true;
                    }
                }

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        // Only the right and bottom edges are clamped during the drag, using the
                        // normal widget-size dimension; the left and top edges are clamped only by
                        // WindowMoveHandler during a snap.
                        if (startX + xDist > screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) {
                            layoutParams.x = screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
                        } else {
                            layoutParams.x = xDist + startX;
                        }
                        if (startY + yDist > screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) {
                            layoutParams.y = screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
                        } else {
                            layoutParams.y = yDist + startY;
                        }
                        if(decorView!=null){
                            windowManager.updateViewLayout(decorView, layoutParams);
                        }
                        if (floatingListener!=null) {
                            floatingListener.onMove(event);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        if (floatingListener!=null) {
                            floatingListener.onRelease(event);
                            longPressed = false;
                        }
                        // Picks the corner by the quadrant of the release point. Example: on a
                        // 1080×1920 screen, a release at (700, 500) is right of 540 and above 960,
                        // so the widget snaps top-right; a point exactly on a midline falls
                        // through to bottom-left.
                        if (event.getRawX() > screenSize.x/2 && event.getRawY() < (screenSize.y/2)) {
                            SnapTimer timer = new SnapTimer(handler, SNAP_TOP_RIGHT);
                            timer.start();
                        } else if (event.getRawX() < screenSize.x/2 && event.getRawY() < (screenSize.y/2)) {
                            SnapTimer timer = new SnapTimer(handler, SNAP_TOP_LEFT);
                            timer.start();
                        } else if (event.getRawX() > screenSize.x/2 && event.getRawY() > (screenSize.y/2)) {
                            SnapTimer timer = new SnapTimer(handler, SNAP_BOTTOM_RIGHT);
                            timer.start();
                        } else {
                            SnapTimer timer = new SnapTimer(handler, SNAP_BOTTOM_LEFT);
                            timer.start();
                        }
                        // A snap starts on every release, taps included; the tap test below runs
                        // alongside it.
                        if (Math.abs(downRawY - event.getRawY()) < TOUCH_SLOP
                                && Math.abs(downRawX - event.getRawX()) < TOUCH_SLOP) {
                            {
                                long now = System.currentTimeMillis();
                                // ignore taps that follow too quickly
                                if (lastClickTime != 0 && (now - lastClickTime) < 800) {
                                    return false;
                                } else {
                                    lastClickTime = now;
                                }
                                if (floatingListener != null) floatingListener.onClick(event, xDist + startX, yDist + startY);
                                // A tap while recording stops it; otherwise it starts one only if
                                // RecordManager is not already recording the widget type, then
                                // registers the listener that drives this widget's UI.
                                if (recording) {
                                    RecordManager.stopRecord(RecordManager.RECORD_TYPE.WIDGET);
                                }
                                else {
                                    if (!RecordManager.getInstance().isRecording(RecordManager.RECORD_TYPE.WIDGET)) {
                                        RecordManager.startRecord(RecordWidgetDialog.this, recordSettings, RecordManager.RECORD_TYPE.WIDGET);
                                        RecordManager.getInstance().setRecordStateListener(createRecordStateListener());
                                    }
                                }
                            }
                        }
                        return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Runs when recording starts: it hides the record button, grows the animation panel while
     * fading its text in, holds for a second, then hands over to playCollapseAnimation.
     */
    private void playCountdownAnimation() {

        final View aniLayout = aniView.findViewById(R.id.record_ani_layout);
        final TextView timerText = aniView.findViewById(R.id.record_ani_timer_text);
        final TextView copyText = aniView.findViewById(R.id.record_ani_copy_text);
        final View icon = aniView.findViewById(R.id.record_ani_icon);

        recordLayout.setVisibility(View.INVISIBLE);
        aniView.setVisibility(View.INVISIBLE);
        timerText.setText(String.format("Start Recording", 3));

        AnimatorSet set = new AnimatorSet();

        // Animating x from 0 to 0 leaves the view in place; the animator only supplies the timed
        // fraction to the update listener.
        ObjectAnimator anim = ObjectAnimator.ofFloat(aniView, "x", 0, 0);
        set.play(anim);
        set.setInterpolator(new DecelerateInterpolator(2.5f));
        set.setDuration(ANIMATION_DURATION_MS);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Disabling the widget during the animations keeps its state steady until
                // playCollapseAnimation turns it back on at its end.
                widgetView.setEnabled(false);
                aniView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                aniView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playCollapseAnimation();
                    }
                }, ANIMATION_DURATION_MS);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        final int endWidth = DensityUtils.dpToPx(48.0f);
        final int startWidth = aniLayout.getLayoutParams().width;

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();

                ViewGroup.LayoutParams params = aniLayout.getLayoutParams();
                // Width goes from 48 dp at fraction 0 to the panel's width read before the
                // animation at fraction 1, so the panel ends at its original width.
                params.width = endWidth + (int) ((startWidth - endWidth) * fraction);
                aniLayout.requestLayout();

                // Alpha rises from 0.0001 to 0.9991 and never reaches exactly 0.
                timerText.setAlpha(0.0001f+0.999f*fraction);
                copyText.setAlpha(0.0001f+0.999f*fraction);
                icon.setAlpha(1.0f);
            }
        });

        set.start();
    }

    /**
     * Reverses the countdown panel: it shrinks and fades out, then shows the stop button in place
     * of the record button.
     */
    private void playCollapseAnimation() {

        final View aniLayout = aniView.findViewById(R.id.record_ani_layout);
        final TextView timerText = aniView.findViewById(R.id.record_ani_timer_text);
        final TextView copyText = aniView.findViewById(R.id.record_ani_copy_text);
        final View icon = aniView.findViewById(R.id.record_ani_icon);

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator anim = ObjectAnimator.ofFloat(aniView, "x", 0, 0);
        set.play(anim);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(600);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recordView.setVisibility(View.GONE);
                recordViewStop.setVisibility(View.VISIBLE);

                recordLayout.setVisibility(View.VISIBLE);
                aniView.setVisibility(View.GONE);
                widgetView.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Countdown left the width at its original value, so this reads the same start width that
        // the countdown grew to.
        final int startWidth = aniLayout.getLayoutParams().width;
        final int endWidth = DensityUtils.dpToPx(48.0f);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();

                ViewGroup.LayoutParams params = aniLayout.getLayoutParams();
                // Example: with a start of 200 px and 48 dp as 144 px, fraction 0.5 gives 200 − 28
                // = 172 px.
                params.width = startWidth - (int) ((startWidth - endWidth) * fraction);
                aniLayout.requestLayout();

                timerText.setAlpha(1.0f - 0.999f * fraction);
                copyText.setAlpha(1.0f - 0.999f * fraction);
                icon.setAlpha(1.0f - 0.999f * fraction);
            }
        });

        set.start();
    }

    /**
     * One DecimalFormat is shared by every progress callback of this listener and pads each field
     * to two digits.
     */
    private RecordManager.RecordStateListener createRecordStateListener() {
        final DecimalFormat df = new DecimalFormat("00");
        return new RecordManager.RecordStateListener() {
            @Override
            public void onStart() {
                recording = true;
                playCountdownAnimation();
                LOG.log("recording - onStart()");
                // While recording, the plug dialog may be closed by an outside touch; onStop turns
                // that off again.
                if (MainActivityHolder.getInstance() != null && MainActivityHolder.getInstance().getPlugDialog() != null) {
                    MainActivityHolder.getInstance().getPlugDialog().setCanceledOnTouchOutside(true);
                }
            }

            @Override
            public void onStop(String filePath) {
                // The UI reset, toast and media scan need an attached activity and are skipped
                // without one; the save callback and the dismissal happen either way.
                if (getActivity() != null) {
                    LOG.log("recording = onStop()");
                    recordView.setVisibility(View.VISIBLE);
                    recordViewStop.setVisibility(View.GONE);
                    timerText.setText("00:00");
                    Toast.makeText(getActivity(), getResources().getString(R.string.record_saved), Toast.LENGTH_SHORT).show();
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, UriUtil.parse("file://" + filePath)));

                    if (MainActivityHolder.getInstance() != null && MainActivityHolder.getInstance().getPlugDialog() != null) {
                        MainActivityHolder.getInstance().getPlugDialog().setCanceledOnTouchOutside(false);
                    }
                }
                GlinkRecordHelper.onRecordSaved(UriUtil.parse("file://" + filePath).toString());
                dismissAllowingStateLoss();
            }

            @Override
            public void onError() {
                Log.e("PLUG", "Record error");
            }

            @Override
            public void onProgress(long time) {
                if (recording) {
                    // The cast applies to time before dividing. Example: 125 gives 125 / 60 = 2
                    // and 125 % 60 = 5, shown as "02:05"; from 6000 on the minutes field grows to
                    // three digits.
                    String sMinutes = df.format((int) time / 60);
                    String sSeconds = df.format((int) time % 60);
                    timerText.setText(sMinutes + ":" + sSeconds);
                }
            }
        };
    }

    public void setFloatingListener(FloatingButtonListener listener) {
        floatingListener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A recording in progress when the fragment pauses is cancelled, not saved, and the widget
        // closes.
        if (recording) {
            RecordManager.cancelRecord();
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        decorView=null;
        // Releases RecordManager when this fragment is destroyed, even if it never started a
        // recording.
        RecordManager.release();
    }

    @Override
    public void dismiss() {
        // decorView is cleared before dismissing so that snap moves still queued skip
        // updateViewLayout.
        decorView=null;
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        decorView=null;
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When RecordManager does not accept the result, the recording flag is cleared so the next
        // tap tries to start again.
        if (!RecordManager.handleActivityResult(requestCode, resultCode, data)){
            recording = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
