package com.naver.plug.cafe.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Opens links in the browser and shares them. */
public final class LinkOpener {

    private LinkOpener() {
    }

    /**
     * Opens the URL in a browser; with a request code of 0 or more it is started for a result
     * (when the context is an activity).
     */
    public static void open(Context context, String url, int requestCode) {
        // A null context or an empty URL opens nothing.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // A negative request code, or a context that is not an activity, starts the browser
            // without waiting for a result.
            if (requestCode >= 0 && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                if (!(context instanceof Activity)) {
                    // Android requires a new task when an activity is started from a context that
                    // is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException ignored) {
            // no browser
        }
    }

    /** Shares the URL through the system chooser, titled. */
    public static void share(Activity activity, String title, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        // The URL goes as plain text, so the chooser offers any app that takes text.
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        try {
            // The chooser asks every time, even when a default app is set.
            activity.startActivity(Intent.createChooser(send, title));
        } catch (ActivityNotFoundException ignored) {
            // nothing to share with
        }
    }
}
