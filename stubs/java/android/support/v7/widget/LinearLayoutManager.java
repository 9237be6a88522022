package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's android.support.v7.widget.LinearLayoutManager (not served
 * here): the platform's own copy, com.android.internal.widget.LinearLayoutManager.
 */
public class LinearLayoutManager extends com.android.internal.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
