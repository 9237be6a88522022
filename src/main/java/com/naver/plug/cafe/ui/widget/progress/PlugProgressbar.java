/*
 * Always spins indeterminately. The theme tint is applied only at runtime and only when
 * GlinkScreenHelper has a context; otherwise the default tint stays.
 */
package com.naver.plug.cafe.ui.widget.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.naver.glink.android.sdk.GlinkScreenHelper;

/** The screens' spinner, in the theme colour. */
public class PlugProgressbar extends ProgressBar {

    public PlugProgressbar(Context context) {
        this(context, null);
    }

    public PlugProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        // isInEditMode keeps the theme lookup out of the layout editor.
        if (!isInEditMode() && GlinkScreenHelper.getContext() != null) {
            setIndeterminateTintList(ColorStateList.valueOf(GlinkScreenHelper.getTheme().color));
        }
    }
}
