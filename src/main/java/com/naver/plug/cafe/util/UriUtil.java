package com.naver.plug.cafe.util;

import android.net.Uri;

/**
 * Uri helpers.
 */
public final class UriUtil {

    private UriUtil() {
    }

    /** Uri.parse, with null for null. */
    public static Uri parse(String uri) {
        // Uri.parse throws on null; this returns null instead.
        return uri == null ? null : Uri.parse(uri);
    }
}
