/* Stand-in for Google Plus' Person (com.google.android.gms.plus.model.people): the profile of the connected device account; toString() is its JSON text {"id":..,"displayName":..}. */
package com.google.android.gms.plus.model.people;

import org.json.simple.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Person {
	private final String id;
	private final String displayName;

	public Person(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		Map<String, String> json = new LinkedHashMap<String, String>();
		json.put("id", id);
		json.put("displayName", displayName);
		return JSONObject.toJSONString(json);
	}
}
