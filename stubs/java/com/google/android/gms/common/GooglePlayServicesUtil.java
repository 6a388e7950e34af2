/* Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common): names the error codes the stand-in uses. */
package com.google.android.gms.common;

public class GooglePlayServicesUtil {
	public static String getErrorString(int errorCode) {
		switch (errorCode) {
			case 0: return "SUCCESS";
			case ConnectionResult.SIGN_IN_REQUIRED: return "SIGN_IN_REQUIRED";
			default: return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
		}
	}
}
