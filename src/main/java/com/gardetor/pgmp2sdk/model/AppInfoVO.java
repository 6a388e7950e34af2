/*
 * Mutable holder for the app's init values and the device details. Every field stays at null or 0
 * until its setter runs. The appkey read here is the key that AppDataUtils uses to encrypt and
 * decrypt appdata.
 */
package com.gardetor.pgmp2sdk.model;

/**
 * 앱 초기 정보 (초기화 코드와 단말 정보).
 */
public class AppInfoVO {
	private int appno = 0;
	/**
	 * Its UTF-8 bytes are both the AES key and the CBC IV in AppDataUtils. The IV must be exactly
	 * 16 bytes, so the key must be 16 bytes long. With any other length the cipher init throws,
	 * and encrypt and decryptJson return null.
	 */
	private String appkey = null;
	private String android_id = null;
	private int market_type = 0;
	private String game_ver = null;
	private String device_model = null;
	private int config_notify = 0;
	private String pushid = null;

	public int getAppno() {
		return appno;
	}

	public void setAppno(int appno) {
		this.appno = appno;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getAndroid_id() {
		return android_id;
	}

	public void setAndroid_id(String android_id) {
		this.android_id = android_id;
	}

	public int getMarket_type() {
		return market_type;
	}

	public void setMarket_type(int market_type) {
		this.market_type = market_type;
	}

	public String getGame_ver() {
		return game_ver;
	}

	public void setGame_ver(String game_ver) {
		this.game_ver = game_ver;
	}

	public String getDevice_model() {
		return device_model;
	}

	public void setDevice_model(String device_model) {
		this.device_model = device_model;
	}

	public int getConfig_notify() {
		return config_notify;
	}

	public String getPushid() {
		return pushid;
	}
}
