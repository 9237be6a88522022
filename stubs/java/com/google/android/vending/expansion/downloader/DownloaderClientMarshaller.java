/*
 * Stand-in for the expansion-file downloader library (not served by a registry): starts the
 * downloader service when the app's expansion file is missing.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        File obb = new File(context.getObbDir(), "main." + versionCode + "." + context.getPackageName() + ".obb");
        // Only the main file's existence counts; the library checks its download records.
        if (obb.exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass).putExtras(intent));
        return DOWNLOAD_REQUIRED;
    }
}
