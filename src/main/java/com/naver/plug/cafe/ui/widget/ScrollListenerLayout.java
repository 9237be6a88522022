package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame around a page's scrolling content. While not enabled (setEnable(false)) it keeps
 * touches from its content; setNestedScrollEnable lets the content's scrolls reach scrolling
 * parents.
 */
public class ScrollListenerLayout extends FrameLayout {

    private boolean enable = true;

    public ScrollListenerLayout(Context context) {
        super(context);
    }

    public ScrollListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Passes the flag to the View's nested scrolling switch.
     */
    public void setNestedScrollEnable(boolean enable) {
        setNestedScrollingEnabled(enable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled, every touch is intercepted, so the children get none.
        return !enable || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, touches are also consumed here instead of passing on to parents.
        return !enable || super.onTouchEvent(event);
    }
}
