package com.zenbevio.androidmanager.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the billing service reports it: the fields of its purchase data JSON. The
 * signature has already been checked by IabHelper.
 */
public class Purchase {
	private final String mOrderId;
	private final String mProductId;
	private final String mToken;
	private final String mDeveloperPayload;
	private final String mOriginalJson;

	public Purchase(String originalJson, String signature) throws JSONException {
		mOriginalJson = originalJson;
		JSONObject o = new JSONObject(originalJson);
		mOrderId = o.optString("orderId");
		mProductId = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getProductId() {
		return mProductId;
	}

	public String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
