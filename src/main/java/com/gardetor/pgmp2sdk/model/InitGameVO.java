/*
 * Holds the init_game.jsp answer: the netkey, two rule page urls, and four DataMap groups of
 * settings. Each field is null until its setter runs. Code that reads a map must therefore check
 * it for null before calling DataMap getters, which give "" or 0 for an absent key.
 */
package com.gardetor.pgmp2sdk.model;

import com.syvonia.corelib.DataMap;

/**
 * init_game.jsp 응답 정보.
 */
public class InitGameVO {
	/**
	 * A netkey passed to NetDataUtils.encryptJson becomes both the AES key and the IV. It must
	 * therefore be exactly 16 bytes in UTF-8, or encryption returns null.
	 */
	private String netkey = null;
	private String terms_rule_url = null;
	private String privacy_rule_url = null;
	/**
	 * DataMap values keep the JSON parser's types, so read them through getString or getInt rather
	 * than by casting.
	 */
	private DataMap googleApiMap = null;
	private DataMap naverApiMap = null;
	private DataMap cafeUrlMap = null;
	private DataMap gameOptionMap = null;

	public String getNetkey() {
		return netkey;
	}

	public void setNetkey(String netkey) {
		this.netkey = netkey;
	}

	public String getTerms_rule_url() {
		return terms_rule_url;
	}

	public void setTerms_rule_url(String terms_rule_url) {
		this.terms_rule_url = terms_rule_url;
	}

	public String getPrivacy_rule_url() {
		return privacy_rule_url;
	}

	public void setPrivacy_rule_url(String privacy_rule_url) {
		this.privacy_rule_url = privacy_rule_url;
	}

	public DataMap getGoogleApiMap() {
		return googleApiMap;
	}

	public void setGoogleApiMap(DataMap googleApiMap) {
		this.googleApiMap = googleApiMap;
	}

	public DataMap getNaverApiMap() {
		return naverApiMap;
	}

	public void setNaverApiMap(DataMap naverApiMap) {
		this.naverApiMap = naverApiMap;
	}

	public DataMap getCafeUrlMap() {
		return cafeUrlMap;
	}

	public void setCafeUrlMap(DataMap cafeUrlMap) {
		this.cafeUrlMap = cafeUrlMap;
	}

	public DataMap getGameOptionMap() {
		return gameOptionMap;
	}

	public void setGameOptionMap(DataMap gameOptionMap) {
		this.gameOptionMap = gameOptionMap;
	}
}
