package com.soltelix.sm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Starts the expansion-file download when the downloader's alarm fires and a download is required.
 */
public class OBBAlarmReceiver extends BroadcastReceiver {
    /**
     * Start only what the downloader decides is needed; the service class given must be the one
     * this app declares for expansion downloads.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, OBBDownloaderService.class);
        } catch (NameNotFoundException e) {
            // A failed package lookup is only logged, so this broadcast ends without starting a
            // download.
            e.printStackTrace();
        }
    }
}
