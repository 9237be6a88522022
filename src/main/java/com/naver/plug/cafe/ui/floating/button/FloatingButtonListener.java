package com.naver.plug.cafe.ui.floating.button;

import android.view.MotionEvent;

/**
 * Told by a floating widget (the record widget) what the user does with it; the caller decides
 * what a tap does.
 */
public interface FloatingButtonListener {
    /** The finger has stayed down long enough for a long press. */
    void onLongPress();

    /** The widget is being dragged. */
    void onMove(MotionEvent event);

    /** The finger was lifted. */
    void onRelease(MotionEvent event);

    /** A tap; x and y are the tap point in window coordinates. */
    void onClick(MotionEvent event, int x, int y);
}
