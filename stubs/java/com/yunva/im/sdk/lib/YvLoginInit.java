/* Stand-in for the Yunva IM voice chat SDK (com.yunva.im.sdk.lib): each call only logs, with tag YunvaIM, what it was given. */
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

public class YvLoginInit {
	private static final String TAG = "YunvaIM";

	public static void initApplicationOnCreate(Application app, String appId) {
		Log.i(TAG, "initApplicationOnCreate " + app + " " + appId);
	}

	public static void onDestory() {
		Log.i(TAG, "onDestory");
	}
}
