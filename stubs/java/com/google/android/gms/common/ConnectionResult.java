/* Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the reason GoogleApiClient.connect failed. Its resolution is the account-choice screen: startResolutionForResult starts
 * Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT") for result under the request code given, so the outcome (RESULT_OK / RESULT_CANCELED) comes back to that activity's onActivityResult. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;
	public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

	private final int errorCode;
	private final boolean resolution;

	public ConnectionResult(int errorCode, boolean hasResolution) {
		this.errorCode = errorCode;
		this.resolution = hasResolution;
	}

	public boolean hasResolution() {
		return resolution;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		Log.d("GMS", "ConnectionResult.startResolutionForResult activity=" + activity + " requestCode=" + requestCode + " errorCode=" + errorCode + " hasResolution=" + resolution);
		if (!resolution) return;
		activity.startActivityForResult(new Intent(ACTION_CHOOSE_ACCOUNT), requestCode);
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + GooglePlayServicesUtil.getErrorString(errorCode) + ", hasResolution=" + resolution + "}";
	}
}
