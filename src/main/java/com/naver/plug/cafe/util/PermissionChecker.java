package com.naver.plug.cafe.util;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestBuilder;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.model.lounge.Permissions;

/**
 * Asks the API whether the signed-in user may do something on a Moot board
 * (GET /moot/lounges/{loungeNo}/boards/{boardNo}/permissions) and answers on the main thread:
 * granted when the answer lists the permission; not granted when it does not or the call fails.
 */
public class PermissionChecker {

    public interface OnCheckedListener {
        void onChecked(boolean granted);
    }

    /**
     * The listener is called without a null check, so it must not be null.
     */
    public static void checkPermission(Activity activity, int loungeNo, int menuId,
                                       final Permissions.Permission permission, final OnCheckedListener listener) {
        // menuId fills the board number in the path.
        new RequestBuilder("/moot").<Permissions>get("/lounges/" + loungeNo + "/boards/" + menuId + "/permissions",
                Permissions.class).execute(activity, new RequestListener<Permissions>() {
            @Override
            public void onSuccess(@NonNull Permissions response) {
                listener.onChecked(response.has(permission));
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // A failed call is reported as not granted, so callers cannot tell a refusal from
                // a network error.
                listener.onChecked(false);
            }
        });
    }
}
