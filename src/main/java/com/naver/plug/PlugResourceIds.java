package com.naver.plug;

import com.naver.glink.android.sdk.R;

/**
 * Resources the plug screens show in place of the cafe's own.
 */
public class PlugResourceIds {

    /** The plug copyright logo, shown at the foot of the cafe information page. */
    public static final int COPYRIGHT_LOGO = R.drawable.pl_copyright_logo;
}
