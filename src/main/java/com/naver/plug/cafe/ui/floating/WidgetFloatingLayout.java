/*
 * Shows a draggable floating button in its own dialog window, kept as one static instance that the
 * static methods attach, show, hide and close. applyWindowParams sets the window flags and start
 * position from the saved side and height and picks the edge animation, which onViewCreated starts
 * before asking for the cafe status that decides the live icon. Dragging moves the window through
 * WindowManager; on release a MoveTimer posts step messages from a timer thread to MoveHandler,
 * which slides the window to an edge and restarts the edge animation, whose end saves the
 * position. animatedDistance and animating are shared between those threads.
 */
package com.naver.plug.cafe.ui.floating;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.alarm.LiveAlarmHelper;
import com.naver.plug.cafe.alarm.LiveAlarmMessage;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.streaming.StreamingDialogHelper;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.DensityUtils;
import com.naver.plug.cafe.util.DeviceUtils;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

public class WidgetFloatingLayout extends DialogFragmentView {

    /**
     * Captured in applyWindowParams and used afterwards for every clamp and edge calculation.
     */
    private Point screenSize;
    private View floatingButton;
    private View liveIcon;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Raw finger position at ACTION_DOWN; each later event measures its drag offset from it.
     */
    private float touchDownX, touchDownY;
    private int windowStartX, windowStartY;

    private static final int POSITION_LEFT = 1;
    private static final int POSITION_RIGHT = 2;
    private static final int LONG_PRESS_MS = 400;

    private static final String WIDGET_TAG = "floatingWidget";
    /**
     * The single live widget; set by toggle and cleared by close and onDetachedFromWindow, and the
     * static methods do nothing while it is null.
     */
    private static WidgetFloatingLayout instance;

    /**
     * Pixels moved so far in the current slide; zeroed by each MoveTimer, advanced by MoveHandler
     * and read by the timer thread to decide when to stop.
     */
    private volatile int animatedDistance;
    private static final int MAX_MOVE_SPEED = 6;
    /**
     * Pixels moved per slide step, taken from the widget_speed dimension.
     */
    private final int moveSpeed = getMoveSpeed();
    /**
     * Created on the thread that constructs the widget, so step messages sent from the timer
     * thread are handled there.
     */
    private Handler handler = new MoveHandler();

    private static final int DRAG_SLOP = 40;
    /**
     * Keeps onLongPress to one call per press.
     */
    private boolean longPressFired;
    private FloatingButtonHelper.FloatingButtonListener listener;
    /**
     * True while a MoveTimer is running; onTouchEvent ignores every touch during that time.
     */
    private volatile boolean animating;

    private Animation leftAnimation;
    private Animation rightAnimation;
    private Animation currentAnimation;


    public WidgetFloatingLayout(Context context) {
        super(context);
    }

    public static WidgetFloatingLayout newInstance(Context context) {
        Bundle arguments = new Bundle();

        WidgetFloatingLayout floatingLayout = new WidgetFloatingLayout(context);
        floatingLayout.setArguments(arguments);
        return floatingLayout;
    }

    /**
     * Returns true only when it creates and attaches a new widget; if one is already attached
     * under the tag it is shown again and false is returned.
     */
    public static boolean toggle(Context context) {
        boolean isAttachedFloatingWidget = false;
        if (FragmentManagerHolder.getInstance().findByTag(WIDGET_TAG) != null) {
            show();
        } else {
            GlinkScreenHelper.applyScreenState(GlinkScreenHelper.getScreenState());
            instance = newInstance(context);
            instance.attach(WIDGET_TAG);
            isAttachedFloatingWidget = true;
        }

        return isAttachedFloatingWidget;
    }

    /**
     * Applies only to an existing instance, so it must be called after toggle has created one;
     * before that the listener is dropped.
     */
    public static void setListener(FloatingButtonHelper.FloatingButtonListener listener) {
        if (instance != null){
            instance.listener = listener;
        }
    }

    /**
     * instance is cleared whether dismiss succeeds or throws, so a failed close does not leave the
     * old widget registered.
     */
    public static void close() {
        if (instance != null) {
            try {
                instance.dismiss();
                instance = null;
            } catch (Exception e) {
                Log.e("glink", "[error] closeFloatingView. " + e.getMessage());
                instance = null;
            }
        }
    }

    /**
     * Hides both the dialog's window content and the fragment; show reverses both and restarts the
     * edge animation.
     */
    public static void hide() {
        if (instance != null) {
            instance.dialog.getWindow().getDecorView().setVisibility(View.GONE);
            FragmentManagerHolder.getInstance().beginTransaction().hide(instance).commit();
        }
    }

    public static void show() {
        if (instance != null) {
            instance.dialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
            FragmentManagerHolder.getInstance().beginTransaction().show(instance).commit();
            instance.startAnimation(instance.currentAnimation);
        }
    }

    public static boolean isShowing() {
        return instance != null;
    }

    /**
     * Unlike isShowing, this also requires this view's own visibility to be VISIBLE.
     */
    public static boolean isVisibleOnScreen() {
        return instance != null && instance.getVisibility() == View.VISIBLE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.widget_floating_layout, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": Hi");
        super.onViewCreated(view, savedInstanceState);

        floatingButton = view.findViewById(R.id.floating_button);
        liveIcon = view.findViewById(R.id.floating_live_icon);

        FloatingButtonHelper.init(floatingButton);

        // Relies on applyWindowParams having already chosen currentAnimation from the saved side.
        startAnimation(currentAnimation);

        ApiRequests.requestCafeStatus(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                if (response instanceof Responses.CafeStatusResponse) {
                    final Responses.CafeStatusResponse status = (Responses.CafeStatusResponse) response;

                    // The live icon is set up only when the cafe is live and RTMP streaming is
                    // available; a stale alarm keeps it hidden, and its margin follows the side
                    // the widget rests on.
                    if (status.live && StreamingDialogHelper.isRtmpAvailable()) {
                        LiveAlarmHelper.registerActivityListener(getContext());
                        liveIcon.setVisibility(LiveAlarmHelper.isAlarmStale() ? View.GONE : View.VISIBLE);
                        setLiveIconPosition(currentAnimation == leftAnimation);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // Any failure of the status request removes the widget.
                dismiss();
            }
        });
    }

    @Override
    protected void applyWindowParams(WindowManager.LayoutParams params) {
        screenSize = GlinkScreenHelper.getScreenInfo().getScreenSize();

        layoutParams = params;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.windowAnimations = R.style.widget_dialog_anim;

        boolean hasNavigationbar = hasNavigationBar(getContext());
        boolean needHideWidgetNavBar = GlinkScreenHelper.needHideWidgetNavBar();

        leftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.widget_half_left);
        // With a navigation bar present and the hide setting on, the right edge uses the alpha
        // animation instead of the half one.
        rightAnimation = AnimationUtils.loadAnimation(getContext(), (hasNavigationbar && needHideWidgetNavBar ? R.anim.widget_alpha_right : R.anim.widget_half_right));
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (instance != null) {
                    // The saved side comes from which half of the screen the window's x lies in;
                    // the window's y is saved as it is.
                    int animPosition = instance.layoutParams.x < screenSize.x / 2 ? POSITION_LEFT : POSITION_RIGHT;
                    DeviceUtils.saveWidgetPosition(instance.getContext(), animPosition, instance.layoutParams.y);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        leftAnimation.setAnimationListener(animationListener);
        rightAnimation.setAnimationListener(animationListener);

        Point initialPosition = DeviceUtils.getWidgetPosition(getContext());
        // Any saved x other than POSITION_RIGHT selects the left animation here; getFirstPosition
        // may replace that choice on the -1 path.
        currentAnimation = initialPosition.x == POSITION_RIGHT ? rightAnimation : leftAnimation;

        if (initialPosition.x == -1) {
            Point firstPosition = getFirstPosition();
            layoutParams.x = firstPosition.x;
            layoutParams.y = firstPosition.y;
        } else {
            // A saved side snaps to 0 or to the screen width minus the widget size; a saved height
            // outside 0 to the screen height falls back to mid-screen.
            layoutParams.x = initialPosition.x == POSITION_LEFT ? 0 : (screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal));
            if (initialPosition.y < 0 || initialPosition.y > screenSize.y) {
                layoutParams.y = screenSize.y / 2;
            } else {
                layoutParams.y = initialPosition.y;
            }
        }

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the registration in onStart, so onLiveAlarm only receives messages while the
        // widget is started.
        BusProvider.unregister(this);
        // The live alarm channel is left only when the community is closed too.
        if (FragmentManagerHolder.getInstance().findByTag(Glink.MAIN_TAG) == null) {
            LiveAlarmHelper.stopLiveAlarm(getContext(), false);
            LiveAlarmHelper.unregisterListener();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // nothing to do.
    }

    private int getMoveSpeed() {
        // Runs during construction, right after the superclass constructor, and caps the value at
        // MAX_MOVE_SPEED: a 9 px dimension gives 6, a 4 px one gives 4.
        int speed = getResources().getDimensionPixelSize(R.dimen.widget_speed);
        return speed <= MAX_MOVE_SPEED ? speed : MAX_MOVE_SPEED;
    }

    @Override
    protected void onDetachedFromWindow() {
        instance = null;
        super.onDetachedFromWindow();
    }

    public boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // Reads the framework's config_showNavigationBar flag when that resource exists; otherwise
        // a device with neither a permanent menu key nor a back key is taken to have a navigation
        // bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else {    // Check for keys
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !hasMenuKey && !hasBackKey;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        if (animating || getVisibility() == GONE) {
            return true;
        }

        // 애니메이션중에는 아무 작동도 하지 않는다
        // 버튼이 null 일 때
        if (floatingButton == null) {
            return true;
        }

        // Drag offset from the down point; on ACTION_DOWN it is computed from the previous press's
        // values and is not used.
        int x = (int) (motionEvent.getRawX() - touchDownX);
        int y = (int) (motionEvent.getRawY() - touchDownY);

        // Checked on every event, so the first event more than 400 ms after the down time reports
        // the long press, even a move or the up event.
        if (motionEvent.getEventTime() - motionEvent.getDownTime() > LONG_PRESS_MS) {
            if (!longPressFired && listener != null) {
                listener.onLongPress();
                longPressFired = true;
            }
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearAnimation();
                invalidate();
                touchDownX = motionEvent.getRawX();
                touchDownY = motionEvent.getRawY();
                windowStartX = layoutParams.x; // dialog window
                windowStartY = layoutParams.y; // dialog window
                break;
            case MotionEvent.ACTION_UP:
                // The edge is chosen from the finger's raw x, not the window position: on a 1080
                // px wide screen a release at x 600 passes 540 and slides right.
                if (motionEvent.getRawX()  > screenSize.x / 2) {
                    new MoveTimer(handler, POSITION_RIGHT).start();
                } else {
                    new MoveTimer(handler, POSITION_LEFT).start();
                }

                if (listener != null) {
                    listener.onTouchUp(motionEvent);
                    longPressFired = false;
                }

                // A release within 40 px of the down point on both axes counts as a tap, and
                // onClick gets the window position the drag offset gives.
                if (Math.abs(touchDownY - motionEvent.getRawY()) < DRAG_SLOP && Math.abs(touchDownX - motionEvent.getRawX()) < DRAG_SLOP) {
                    if (listener != null && isTapAllowed((int)motionEvent.getRawX())) {
                        listener.onClick(motionEvent, x + windowStartX, y + windowStartY);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the right and bottom limits, screen size minus the widget size, are applied
                // during the drag; a negative x is set back to 0 by MoveHandler after release.
                if (windowStartX + x > screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) {
                    layoutParams.x = screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
                } else {
                    layoutParams.x = x + windowStartX;
                }

                if (windowStartY + y > screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) {
                    layoutParams.y = screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
                } else {
                    layoutParams.y = y + windowStartY;
                }

                try {
                    // Moving the dialog's decor view applies the new position; a failure is only
                    // logged and the window stays where it was.
                    windowManager.updateViewLayout(dialog.getWindow().getDecorView(), layoutParams);
                } catch (RuntimeException e) {
                    Log.e("glink", "[error] updateViewLayout. " + e.getMessage());
                } catch (Exception e) {
                    Log.e("glink", "[error] updateViewLayout. " + e.getMessage());
                }

                if (listener != null) {
                    listener.onMove(motionEvent);
                }
                break;
        }
        return true;
    }

    /**
     * The first-run preferences give a side and a height percent of the usable range, screen
     * height minus the widget size: 1920 px high, a 150 px widget and 50 give y = 50 * 1770 / 100
     * = 885. A percent outside 0 to 100 falls back to the left edge at mid-screen.
     */
    private Point getFirstPosition() {
        Point point = new Point();

        Bundle initialState = DeviceUtils.getWidgetFirstPosition(getContext());
        boolean isLeftSide = initialState.getBoolean("pref_widget_first_position_isleft");
        int percent = initialState.getInt("pref_widget_first_position_percent");

        if (percent < 0 || percent > 100) {
            point.x = 0;
            point.y = screenSize.y / 2;
            currentAnimation = leftAnimation;
        } else {
            if (isLeftSide) {
                currentAnimation = leftAnimation;
                point.x = 0;
            } else {
                currentAnimation = rightAnimation;
                point.x = screenSize.x - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
            }
            point.y = percent * (screenSize.y - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal)) / 100;
        }

        return point;
    }

    private boolean isTapAllowed(int x) {
        return true;
    }

    @Override
    protected void removeDetachedView(View child, boolean animate) {
        super.removeDetachedView(child, animate);
    }

    @Override
    protected void detachAllViewsFromParent() {
        super.detachAllViewsFromParent();
    }

    private void setLiveIconPosition(boolean isLeft) {
        // Nothing changes while the icon is gone; otherwise a left-side widget gets a 30dp left
        // margin and a right-side one none, and setLayoutParams is called so the new margin is
        // laid out.
        if (liveIcon.getVisibility() != View.GONE) {
            if (isLeft) {
                ((FrameLayout.LayoutParams) liveIcon.getLayoutParams()).leftMargin = DensityUtils.dpToPx(30.0F);
            } else {
                ((FrameLayout.LayoutParams) liveIcon.getLayoutParams()).leftMargin = 0;
            }
            liveIcon.setLayoutParams(liveIcon.getLayoutParams());
        }
    }

    @Subscribe
    public void onLiveAlarm(LiveAlarmMessage message) {
        if (message != null) {
            // A null message is ignored; otherwise the icon shows only while the alarm has not
            // expired.
            boolean visible = !LiveAlarmHelper.isExpired(message);
            liveIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs one slide step per message, with what giving the direction and arg1 the total distance;
     * a 630 px slide at 6 px per step reaches the edge after 105 steps.
     */
    class MoveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int endPosition = msg.arg1;
            // A step handled after the distance was already covered only replays the ending, edge
            // animation and icon position, without moving the window.
            if (animatedDistance > endPosition) {
                if (msg.what == POSITION_LEFT) {
                    startAnimation(currentAnimation = leftAnimation);
                } else if (msg.what == POSITION_RIGHT) {
                    startAnimation(currentAnimation = rightAnimation);
                }
                setLiveIconPosition(msg.what == POSITION_LEFT);
                return;
            }

            // After the early return this is zero or more, so each step moves moveSpeed pixels.
            int additionalDistance = endPosition - animatedDistance;
            switch (msg.what) {
                case POSITION_LEFT:
                    layoutParams.x -= (additionalDistance > 0 ? moveSpeed : moveSpeed - additionalDistance);
                    if (layoutParams.x < 0) {
                        layoutParams.x = 0;
                    }
                    break;
                case POSITION_RIGHT:
                    layoutParams.x += (additionalDistance > 0 ? moveSpeed : moveSpeed - additionalDistance);
                    // Right slides keep x between 0 and the screen width minus the button width,
                    // so the button never passes the edge.
                    if (layoutParams.x < 0) {
                        layoutParams.x = 0;
                    } else if (layoutParams.x + floatingButton.getWidth() > screenSize.x) { // 화면 넘어 애니메이션 방지
                        layoutParams.x = screenSize.x - floatingButton.getWidth();
                    }
                    break;
            }

            animatedDistance += moveSpeed;

            try {
                if (instance != null) {
                    windowManager.updateViewLayout(dialog.getWindow().getDecorView(), layoutParams);
                }
            } catch (RuntimeException e) {
                Log.e("glink", "[error] updateViewLayout. " + e.getMessage());
            } catch (Exception e) {
                Log.e("glink", "[error] updateViewLayout. " + e.getMessage());
            }

            // The ending also runs when the widget was closed mid-slide; currentAnimation
            // remembers the side for show and later starts.
            if (animatedDistance >= endPosition || instance == null) {
                if (msg.what == POSITION_LEFT) {
                    startAnimation(currentAnimation = leftAnimation);
                } else if (msg.what == POSITION_RIGHT) {
                    startAnimation(currentAnimation = rightAnimation);
                }
                setLiveIconPosition(msg.what == POSITION_LEFT);
            }
        }
    }


    // Posts a step message every millisecond until the widget has reached the screen edge.
    class MoveTimer extends Timer {
        private TimerTask task;

        /**
         * Starts a fresh slide by zeroing animatedDistance; the distance is the gap to the chosen
         * edge, e.g. a 1080 px screen, x 300 and a 150 px button give 630 to the right or 300 to
         * the left.
         */
        MoveTimer(final Handler messageHandler, final int direction) {
            animatedDistance = 0;

            int distance;
            if (direction == POSITION_RIGHT) {
                distance = screenSize.x - layoutParams.x - floatingButton.getWidth();
            } else if (direction == POSITION_LEFT) {
                distance = layoutParams.x;
            } else {
                return;
            }

            task = new TimerTask() {
                @Override
                public void run() {
                    // A step still queued is applied first, so steps do not pile up behind it.
                    if (messageHandler.hasMessages(direction)) {
                        return;
                    }
                    // Set before the first step is posted, so touches are ignored from then on.
                    animating = true;

                    Message message = new Message();
                    message.what = direction;
                    message.arg1 = distance;
                    messageHandler.sendMessage(message);

                    // Stops once the handler has covered the distance or the widget is gone;
                    // animating is cleared only here.
                    if (animatedDistance >= distance || instance == null) {
                        MoveTimer.this.cancel();
                        animating = false;
                    }
                }
            };
        }

        public void start() {
            // Runs the task at once and then every millisecond on the timer's own thread.
            this.schedule(task, 0, 1);
        }
    }
}
