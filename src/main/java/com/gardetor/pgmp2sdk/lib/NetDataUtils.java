package com.gardetor.pgmp2sdk.lib;

import org.json.simple.JSONObject;

/**
 * netdata: like appdata, with the netkey that init_game.jsp issued.
 */
public class NetDataUtils {
	public static String encryptJson(String netkey, JSONObject json) {
		return AppDataUtils.encrypt(netkey, json.toJSONString());
	}
}
