/*
 * Keeps a dialog, a margin (default 0) and a click listener, then attach installs a touch handler
 * on the handle view. On down it records the raw touch point and the window's position. Moves
 * beyond the touch slop move the window by the total offset since down, clamped within the
 * margins. An up with no drag calls the listener. Every touch is consumed, so only this handler
 * decides between tap and drag.
 */
package com.naver.plug.cafe.ui.parent.dialog;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

/**
 * Turns a view into the handle of a small floating dialog window: dragging it moves the window
 * (kept inside the screen by the margin), and a tap without a drag calls the click listener.
 */
public class PopupBuilder {
    private final Dialog dialog;
    private int margin;
    private View.OnClickListener clickListener;

    private PopupBuilder(Dialog dialog) {
        this.dialog = dialog;
    }

    public static PopupBuilder with(Dialog dialog) {
        return new PopupBuilder(dialog);
    }

    public PopupBuilder margin(int px) {
        this.margin = px;
        return this;
    }

    public PopupBuilder onClick(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public void attach(final View tapView) {
        tapView.setVisibility(View.VISIBLE);
        // The platform's distance in pixels, scaled for the device, that a finger must travel
        // before the touch counts as a drag.
        final int touchSlop = ViewConfiguration.get(tapView.getContext()).getScaledTouchSlop();
        tapView.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int startX, startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Window window = dialog.getWindow();
                if (window == null) {
                    // Without a window, the event is not consumed.
                    return false;
                }
                WindowManager.LayoutParams params = window.getAttributes();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        // Each gesture starts again as a possible tap.
                        dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE: {
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Until either axis reaches the slop, nothing moves. Once dragging is set,
                        // even small moves back toward the start move the window.
                        if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                            return true;
                        }
                        dragging = true;
                        DisplayMetrics metrics = v.getResources().getDisplayMetrics();
                        // The bounds use the handle view's size. For a 1080 px wide screen, a 200
                        // px view and a 16 px margin, x is allowed from 16 to 864. When the view
                        // is wider than that space, both bounds become the margin.
                        int maxX = Math.max(margin, metrics.widthPixels - v.getWidth() - margin);
                        int maxY = Math.max(margin, metrics.heightPixels - v.getHeight() - margin);
                        // The offset is the total since down, added to the starting position, so
                        // repeated moves do not add up rounding errors. A start of 800 plus dx 100
                        // gives 900, which is clamped to 864.
                        params.x = Math.min(maxX, Math.max(margin, startX + (int) dx));
                        params.y = Math.min(maxY, Math.max(margin, startY + (int) dy));
                        window.setAttributes(params);
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                        // A gesture that ever crossed the slop never counts as a click.
                        if (!dragging && clickListener != null) {
                            clickListener.onClick(v);
                        }
                        return true;
                    default:
                        return true;
                }
            }
        });
        // The touch handler consumes every touch, so this listener runs only through performClick
        // calls, not through ordinary taps.
        tapView.setOnClickListener(clickListener);
    }
}
