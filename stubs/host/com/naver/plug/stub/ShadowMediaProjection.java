package com.naver.plug.stub;

import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's screen capture (MediaProjection), which Robolectric does not stand in
 * for: the screen mirror into the encoder's surface is accepted and produces no frames (no virtual
 * display), and stop ends nothing.
 */
@Implements(MediaProjection.class)
public class ShadowMediaProjection {

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                  Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        // Always null here, unlike Android, which returns the display it creates.
        return null;
    }

    @Implementation
    protected void stop() {
    }
}
