/*
 * Handles the login prompt's result for streaming. On success it calls startStreaming again with
 * the same context and flag, and on failure it goes through handleLoginCancel, so logoutOnCancel
 * applies to both outcomes.
 */
package com.naver.plug.cafe.ui.streaming;

import android.content.Context;

import com.naver.glink.android.sdk.Glink;

final class StreamingLoginCallback implements Glink.OnLoggedInListener {
    private final Context context;
    private final boolean logoutOnCancel;

    private StreamingLoginCallback(Context context, boolean logoutOnCancel) {
        this.context = context;
        this.logoutOnCancel = logoutOnCancel;
    }

    public static Glink.OnLoggedInListener create (Context context, boolean logoutOnCancel) {
        return new StreamingLoginCallback(context, logoutOnCancel);
    }

    @Override
    public void onLoggedIn(boolean success) {
        if (success) {
            StreamingDialogHelper.startStreaming(context, logoutOnCancel);
        } else {
            StreamingDialogHelper.handleLoginCancel(logoutOnCancel);
        }
    }
}
