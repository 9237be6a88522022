package com.naver.plug.cafe.ui.floating;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sets up the floating widget's button and names the listener that hears what is done with it.
 */
public class FloatingButtonHelper {

    /**
     * The button only draws the widget: it takes no clicks, long clicks or focus of its own, so
     * every touch falls through to WidgetFloatingLayout.onTouchEvent, which drags the widget and
     * reports taps, long presses and moves.
     */
    static void init(View floatingButton) {
        // If the button were clickable or long-clickable, its own onTouchEvent would consume the
        // touch, and WidgetFloatingLayout.onTouchEvent would not get it to drag or report taps.
        floatingButton.setClickable(false);
        floatingButton.setLongClickable(false);
        floatingButton.setFocusable(false);
    }

    /**
     * Told by WidgetFloatingLayout what the user does with the widget; the caller decides what a
     * tap does.
     */
    public interface FloatingButtonListener {
        /** The finger has stayed down for more than 400 ms; called once per gesture. */
        void onLongPress();

        /** The finger was lifted, after any drag. */
        void onTouchUp(MotionEvent event);

        /** A tap (less than 40 px of travel); x and y are the tap point in window coordinates. */
        void onClick(MotionEvent event, int x, int y);

        /** The widget is being dragged. */
        void onMove(MotionEvent event);
    }
}
