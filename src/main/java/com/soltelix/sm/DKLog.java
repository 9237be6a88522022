/*
 * Logs under the tag FOH: d only while mbShowLog is true, e always.
 */
package com.soltelix.sm;

import android.util.Log;

class DKLog {
	public static final boolean mbShowLog = false;
	
	public static final String mTag = "FOH";
	public static void d(String in_str) {
		if (mbShowLog) {
			Log.d(mTag, in_str);
		}
	}

	public static void e(String in_str) {
		Log.d(mTag, in_str);
	}
}
