/* Stand-in for the IGAWorks analytics SDK (com.igaworks): each call only logs, with tag IGAW, what it was given; setDeferredLinkListener keeps the listener so a run can deliver a link through getDeferredLinkListener(). */
package com.igaworks;

import android.app.Activity;
import android.util.Log;

import com.igaworks.interfaces.DeferredLinkListener;

public class IgawCommon {
	private static final String TAG = "IGAW";
	private static DeferredLinkListener sDeferredLinkListener = null;

	public static void startApplication(Activity act) {
		Log.i(TAG, "startApplication " + act);
	}

	public static void startSession(Activity act) {
		Log.i(TAG, "startSession " + act);
	}

	public static void endSession() {
		Log.i(TAG, "endSession");
	}

	public static void protectSessionTracking(Activity act) {
		Log.i(TAG, "protectSessionTracking " + act);
	}

	public static void setDeferredLinkListener(Activity act, DeferredLinkListener listener) {
		Log.i(TAG, "setDeferredLinkListener " + act + " " + listener);
		sDeferredLinkListener = listener;
	}

	public static DeferredLinkListener getDeferredLinkListener() {
		return sDeferredLinkListener;
	}
}
