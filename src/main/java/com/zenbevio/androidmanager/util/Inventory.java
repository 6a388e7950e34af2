package com.zenbevio.androidmanager.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned (not yet consumed) purchases, by product ID, as found by IabHelper.queryInventoryAsync.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	/** The owned purchase of this product, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getProductId(), p);
	}
}
