/*
 * Follows the expansion-file download from the alarm receiver through the downloader service. The
 * receiver starts the service, and the service asks the licence server using the app's package,
 * key and salt. After a refusal it reports unlicensed, stops itself and leaves an alarm aimed back
 * at the receiver.
 */
package com.soltelix.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.google.android.vending.licensing.LicenseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OBBDownloadTest {
    @Test
    public void alarmStartsTheDownloadWhichStopsAtTheLicenceRefusal() {
        Application app = RuntimeEnvironment.getApplication();
        new OBBAlarmReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OBBDownloaderService.class.getName(), started.getComponent().getClassName());

        // The service is created and then given onStartCommand with no flags and start id 1.
        OBBDownloaderService service = Robolectric.buildService(OBBDownloaderService.class, started)
                .create().startCommand(0, 1).get();
        assertEquals(app.getPackageName(), LicenseServer.lastPackage());
        assertEquals(service.getPublicKey(), LicenseServer.lastPublicKey());
        // assertSame requires the very salt object the service holds to reach the licence server,
        // not an equal copy.
        assertSame(service.getSALT(), LicenseServer.lastSalt());
        assertEquals(DownloaderService.STATUS_UNLICENSED, service.getStatus());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The next scheduled alarm's PendingIntent is unwrapped to its saved intent to check that
        // it targets the receiver again.
        Intent alarm = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation)
                .getSavedIntent();
        assertEquals(OBBAlarmReceiver.class.getName(), alarm.getComponent().getClassName());
    }
}
