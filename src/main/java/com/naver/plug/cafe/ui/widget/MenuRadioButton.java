package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/** A radio button of a page's menu bar (themed by GlinkScreenHelper.getTheme()). */
public class MenuRadioButton extends RadioButton {

    /**
     * Adds nothing to RadioButton; both constructors pass straight through.
     */
    public MenuRadioButton(Context context) {
        super(context);
    }

    public MenuRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
