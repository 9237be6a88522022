package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the support library's SwipeRefreshLayout (not served here): a layout around one
 * scrolling child; pulling down when the child is at its top (further than 64dp) calls the
 * listener and shows a spinner at the top until setRefreshing(false).
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float PULL_DP = 64f;

    private final ProgressBar spinner;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(View.GONE);
        int size = dp(40);
        LayoutParams lp = new LayoutParams(size, size, android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.TOP);
        lp.topMargin = dp(8);
        addView(spinner, lp);
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        spinner.bringToFront();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.bringToFront();
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the first colour tints the spinner here, unlike the support library, which cycles its
     * progress arrow through every colour given.
     */
    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            spinner.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        }
    }

    /** Where the spinner rests: {@code end} px from the top. */
    public void setProgressViewOffset(boolean scale, int start, int end) {
        // This stub ignores scale and start, unlike the support library, which uses start as the
        // spinner's position before a pull and can scale the spinner in.
        LayoutParams lp = (LayoutParams) spinner.getLayoutParams();
        lp.topMargin = end;
        spinner.setLayoutParams(lp);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canChildScrollUp() {
        View child = content();
        return child != null && child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // This stub shows the spinner only after a release past the threshold, unlike the
                // support library, which moves it with the finger during the pull.
                boolean pulled = dragging && event.getY() - downY > dp(PULL_DP);
                dragging = false;
                if (pulled && !refreshing) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
