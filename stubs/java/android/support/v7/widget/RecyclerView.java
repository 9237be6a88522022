package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the support library's android.support.v7.widget.RecyclerView (not served here):
 * the platform's own copy, com.android.internal.widget.RecyclerView, under the support name.
 * Its nested Adapter, ViewHolder and LayoutManager are the platform copy's.
 */
public class RecyclerView extends com.android.internal.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
