/*
 * Callbacks through which purchase success or failure and consume outcomes are reported to the
 * host.
 */
package com.zenbevio.androidmanager;

import org.json.JSONObject;

public interface PgpPayListener {
	public void PurchaseSuccessListener(JSONObject jsonObj);

	public void PurchaseFailListener(String msg);

	public void CompleteConsumeListener(String msg);

	public void NotCompleteConsumeListener(JSONObject jsonObj);
}
