package com.naver.plug.stub;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the device's screen-capture consent service behind MediaProjectionManager, which
 * Robolectric does not stand in for: an accepted consent (RESULT_OK with its answer intent) gives a
 * screen capture (see ShadowMediaProjection), a refused one gives none. Tests that record the
 * screen use it with @Config(shadows = {ShadowMediaProjectionManager.class,
 * ShadowMediaProjection.class}).
 */
@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        // Unlike Android, any OK intent gives a projection here, even one without the projection
        // extra.
        return Shadow.newInstanceOf(MediaProjection.class);
    }
}
