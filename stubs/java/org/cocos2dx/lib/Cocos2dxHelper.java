/* Stand-in for the cocos2d-x engine helper (org.cocos2dx.lib): each call only logs, with tag cocos2d-x, that it was made. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
	private static final String TAG = "cocos2d-x";

	public static void initNative() {
		Log.d(TAG, "initNative");
	}

	public static void end() {
		Log.d(TAG, "end");
	}

	public static void terminateProcess() {
		Log.d(TAG, "terminateProcess");
	}
}
