/*
 * Checks under Robolectric that a token refresh in the instance-ID service copies the current
 * Firebase token into DKActivity's static fields and its private preferences, and marks it as new.
 */
package com.soltelix.sm;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {
    @Test
    public void tokenRefreshKeepsStoresAndFlagsTheToken() {
        // Both fields are static and outlive a single test, so they are reset first; otherwise the
        // assertions could pass on values left behind.
        DKActivity.mRegID = "";
        DKActivity.mnNewRegID = 0;
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, DKActivity.mRegID);
        assertEquals(1, DKActivity.mnNewRegID);
        assertEquals(token, RuntimeEnvironment.getApplication()
                .getSharedPreferences("DKActivity", Context.MODE_PRIVATE).getString("registration_id", null));
    }
}
