package com.naver.plug.moot.login;

import android.content.Context;
import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * The signed-in user as Moot knows them. Sign-in itself is the community's (LoginHelper); the
 * user's Moot number is read from GET /moot/me and kept for the signed-in user id, read again when
 * that user changes.
 */
public class MootLogin {

    /** No user number known (signed out, or not read yet). */
    public static final long NO_USER = -1;

    /**
     * The user id that userNo was read for. It stays null until a read succeeds, so userNo is only
     * returned for that same user.
     */
    private static String userId;
    private static long userNo = NO_USER;
    /**
     * The user id a read is running for. It keeps a second refresh for the same user from starting
     * another request.
     */
    private static String loadingUserId;

    public static boolean isLoggedIn() {
        return GlinkScreenHelper.isLoggedIn();
    }

    /**
     * The signed-in user's Moot number, or NO_USER when signed out or not read yet (a read then
     * starts; see {@link #refresh()}).
     */
    public static long getUserNo() {
        Context context = GlinkScreenHelper.getContext();
        if (context == null || !isLoggedIn()) {
            return NO_USER;
        }
        String current = LoginHelper.getInstance().getUserId(context);
        // A number read for an earlier user is never returned once the signed-in user changes. A
        // new read starts instead.
        if (current.equals(userId)) {
            return userNo;
        }
        refresh();
        return NO_USER;
    }

    /** Reads the signed-in user's Moot number, unless it is known or being read. */
    public static void refresh() {
        final Context context = GlinkScreenHelper.getContext();
        if (context == null || !isLoggedIn()) {
            return;
        }
        final String current = LoginHelper.getInstance().getUserId(context);
        if (current.equals(userId) || current.equals(loadingUserId)) {
            return;
        }
        // Set before the request goes out, so calls made while it runs return early.
        loadingUserId = current;
        ApiRequests.requestLoginInfo(context, new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                MootResponses.MootUserResponse user = (MootResponses.MootUserResponse) response;
                // With no data, userId stays as it was, and the next getUserNo or refresh tries
                // again.
                if (user.data != null) {
                    userId = current;
                    userNo = user.data.getUserNo();
                }
            }

            // Cleared when the request ends, so a later refresh can read again.
            @Override
            public void onFinally(Response response, PlugError error) {
                loadingUserId = null;
            }
        });
    }
}
