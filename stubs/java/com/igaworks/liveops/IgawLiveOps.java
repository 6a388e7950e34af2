/* Stand-in for the IGAWorks LiveOps push SDK (com.igaworks.liveops): each call only logs, with tag IGAW, what it was given. */
package com.igaworks.liveops;

import android.content.Context;
import android.util.Log;

public class IgawLiveOps {
	private static final String TAG = "IGAW";

	public static void resume(Context ctx) {
		Log.i(TAG, "resume " + ctx);
	}

	public static void enableService(Context ctx, boolean enable) {
		Log.i(TAG, "enableService " + enable);
	}

	public static void setTargetingData(Context ctx, String key, boolean value) {
		Log.i(TAG, "setTargetingData " + key + " " + value);
	}

	public static void setNotificationIconStyle(Context ctx, String smallIcon, String largeIcon, int argb) {
		Log.i(TAG, "setNotificationIconStyle " + smallIcon + " " + largeIcon + " " + String.format("0x%08X", argb));
	}
}
