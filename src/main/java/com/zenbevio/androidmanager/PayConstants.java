/*
 * Holds store-type names, static purchase state that PayAct reads and writes, and getters that
 * pull Google API settings from the SDK's InitGameVO.
 */
package com.zenbevio.androidmanager;

import com.syvonia.corelib.DataMap;
import com.syvonia.corelib.SimpleJSONUtils;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.gardetor.pgmp2sdk.model.InitGameVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayConstants {
	public static boolean isUseCallConsumePurchaseForTest = true;
	public static final String STORE_TYPE_GOOGLE_PLAY = "google";
	public static final String STORE_TYPE_ONESTORE_DEV = "onestore_dev";
	public static final String STORE_TYPE_ONESTORE_REAL = "onestore_rel";

	/**
	 * Order id last reported as a success; PayAct skips new purchases whose order id equals it.
	 */
	protected static String beforePurchaseInfoOrderId = null;
	/**
	 * Most recent purchase JSON; PayAct reports it instead of a new receipt when the plugin asks
	 * for that.
	 */
	protected static JSONObject saveLatestPurchaseInfo = null;
	protected static boolean isLatestPurchaseInfo_Call_PurchaseSuccessListener = false;

	/**
	 * Falls back to an empty string when the init data or its Google API map is missing or empty,
	 * or when any exception is thrown.
	 */
	public static String getGoogleBase64EncodedPublicKey() {
		String base64EncodedPublicKey = "";
		try {
			InitGameVO vo = Pgmp2Sdk.getInstance().getInitGameVO();
			if (vo != null && vo.getGoogleApiMap() != null && vo.getGoogleApiMap().size() > 0) {
				base64EncodedPublicKey = vo.getGoogleApiMap().getString("base64EncodedPublicKey");
			}
		} catch (Exception e) {
			e.printStackTrace();
			base64EncodedPublicKey = "";
		}
		return base64EncodedPublicKey;
	}

	/**
	 * Parses the "in_app_product_list" JSON array and collects each entry's "id". For example,
	 * [{"id":"a"},{"id":"b"}] gives ["a","b"]. It returns null, not an empty list, when nothing is
	 * found.
	 */
	public static List<String> getGoogleInAppProducts() {
		List<String> datalist = null;
		try {
			InitGameVO vo = Pgmp2Sdk.getInstance().getInitGameVO();
			if (vo != null && vo.getGoogleApiMap() != null && vo.getGoogleApiMap().size() > 0) {
				String products = vo.getGoogleApiMap().getString("in_app_product_list");
				List<DataMap> dataMaps = SimpleJSONUtils.castJSONArrayToListMap(products);
				if (dataMaps != null && dataMaps.size() > 0) {
					datalist = new ArrayList<String>();
					for (int i = 0; i < dataMaps.size(); i++) {
						datalist.add(dataMaps.get(i).getString("id"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datalist;
	}

	/**
	 * Returns a fixed string without reading any configuration.
	 */
	public static String getPaymentPhoneNum() {
		String phoneNum = "000-0000-0000";

		return phoneNum;
	}

	/**
	 * Reads the app id from the same Google API map and returns an empty string when the map is
	 * unavailable or a call throws.
	 */
	public static String getOneStoreAppId() {
		String appId = "";
		try {
			InitGameVO vo = Pgmp2Sdk.getInstance().getInitGameVO();
			if (vo != null && vo.getGoogleApiMap() != null && vo.getGoogleApiMap().size() > 0) {
				appId = vo.getGoogleApiMap().getString("onestore_appid");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appId;
	}
}
