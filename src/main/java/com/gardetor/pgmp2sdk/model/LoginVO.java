/*
 * Holds the data of one login: a numeric guid, the id and its sort, a guest flag kept as an int,
 * the email, the login key, popup entries as DataMaps and a JSON array of level products. All
 * fields start at 0 or null until their setters run.
 */
package com.gardetor.pgmp2sdk.model;

import com.syvonia.corelib.DataMap;

import java.util.List;

import org.json.simple.JSONArray;

/**
 * 로그인 정보.
 */
public class LoginVO {
	/**
	 * A long, so guids beyond the int range are kept whole.
	 */
	private long guid = 0;
	private String id = null;
	private int idsort = 0;
	private int is_guest = 0;
	private String email = null;
	private String loginkey = null;
	/**
	 * Null until set; Utils.isExistsKeyInListDataMap returns false for a null list, so it can
	 * guard an index into this list.
	 */
	private List<DataMap> popupListMap = null;
	private JSONArray level_product_json = null;

	public long getGuid() {
		return guid;
	}

	public void setGuid(long guid) {
		this.guid = guid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIdsort() {
		return idsort;
	}

	public void setIdsort(int idsort) {
		this.idsort = idsort;
	}

	public int getIs_guest() {
		return is_guest;
	}

	public void setIs_guest(int is_guest) {
		this.is_guest = is_guest;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLoginkey() {
		return loginkey;
	}

	public void setLoginkey(String loginkey) {
		this.loginkey = loginkey;
	}

	public List<DataMap> getPopupListMap() {
		return popupListMap;
	}

	public void setPopupListMap(List<DataMap> popupListMap) {
		this.popupListMap = popupListMap;
	}

	public void setLevel_product_json(JSONArray level_product_json) {
		this.level_product_json = level_product_json;
	}
}
