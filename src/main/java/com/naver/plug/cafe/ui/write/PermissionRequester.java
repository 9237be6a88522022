package com.naver.plug.cafe.ui.write;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and asks for runtime permissions (before API 23 every permission is granted at install).
 */
public class PermissionRequester {

    public static List<String> getDeniedPermissions(Activity activity, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked alone, so every denied one is listed in input order.
            // Below API 23 the list is always empty.
            if (!hasPermissions(activity, new String[]{permission})) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static boolean hasPermissions(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permission; when the user refused it before, the rationale is shown first.
     * The answer reaches the activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestPermission(Activity activity, String permission, String rationale, int requestCode) {
        // Below API 23 nothing is asked, and onRequestPermissionsResult is never called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // The rationale toast shows alongside the request, not before an answer. An empty
        // rationale shows nothing.
        if (!TextUtils.isEmpty(rationale) && activity.shouldShowRequestPermissionRationale(permission)) {
            Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
        }
        activity.requestPermissions(new String[]{permission}, requestCode);
    }
}
