/*
 * When Firebase issues a new instance ID token, stores it in DKActivity's static mRegID, persists
 * it through storeRegistrationId, and sets mnNewRegID to 1.
 */
package com.soltelix.sm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
	public void onTokenRefresh() {
		DKActivity.mRegID = FirebaseInstanceId.getInstance().getToken();
		DKLog.d("Refreshed token: " + DKActivity.mRegID);
		DKActivity.storeRegistrationId(getApplicationContext(), DKActivity.mRegID);
		DKActivity.mnNewRegID = 1;
	}
}
