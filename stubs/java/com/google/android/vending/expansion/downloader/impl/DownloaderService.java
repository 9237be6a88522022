/*
 * Stand-in for the expansion-file downloader library's service (not served by a registry). A
 * download starts with a watchdog alarm to the app's alarm receiver and the licence check, made
 * with the app's key and salt; the licence server stand-in always refuses, so the download stops.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.google.android.vending.licensing.LicenseServer;

public abstract class DownloaderService extends Service {
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_UNLICENSED = 491;
    private static final long WATCHDOG_MS = 60 * 1000;

    private int mStatus;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    public int getStatus() {
        return mStatus;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mStatus = STATUS_RUNNING;
        Intent alarm = new Intent().setComponent(new ComponentName(this, getAlarmReceiverClassName()));
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + WATCHDOG_MS, pending);
        // The answer comes back at once here; the library's licence check reports through a
        // callback.
        if (LicenseServer.check(getPackageName(), getPublicKey(), getSALT()) == LicenseServer.NOT_LICENSED) {
            mStatus = STATUS_UNLICENSED;
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
