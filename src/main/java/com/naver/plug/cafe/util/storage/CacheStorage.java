package com.naver.plug.cafe.util.storage;

import android.content.Context;

import com.naver.glink.android.sdk.GlinkScreenHelper;

import java.io.File;

/** The community's folders in the app's cache directory. */
public final class CacheStorage {

    private static final CacheStorage INSTANCE = new CacheStorage();

    private CacheStorage() {
    }

    public static CacheStorage getInstance() {
        return INSTANCE;
    }

    /** The folder for the kind (created if missing), or null without a host context. */
    public File getDirectory(CacheStorageType type) {
        Context context = GlinkScreenHelper.getContext();
        // No host context yet, so callers must handle a null folder.
        if (context == null) {
            return null;
        }
        // Example: IMAGE resolves to <cache dir>/glink/images, and every kind shares the glink
        // parent.
        File directory = new File(new File(context.getCacheDir(), "glink"), type.folder);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }
}
