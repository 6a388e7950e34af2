/* Stand-in for the IGAWorks adbrix tracking SDK (com.igaworks.adbrix): each call only logs, with tag IGAW, what it was given. */
package com.igaworks.adbrix;

import android.content.Context;
import android.util.Log;

import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductModel;

public class IgawAdbrix {
	private static final String TAG = "IGAW";

	public static void firstTimeExperience(String name) {
		Log.i(TAG, "firstTimeExperience " + name);
	}

	public static void retention(String name) {
		Log.i(TAG, "retention " + name);
	}

	public static void purchase(Context ctx, String orderId, IgawCommerceProductModel product, IgawCommerce.IgawPaymentMethod method) {
		Log.i(TAG, "purchase " + orderId + " " + product + " " + method);
	}
}
