package com.gardetor.pgmp2sdk.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Each name is one SharedPreferences file. A file holds either one value (write/read without a
 * key) or several keys (write with a key, readAll).
 */
public class SharedPreferencesUtils {
	private static final String VALUE_KEY = "value";

	private static SharedPreferencesUtils instance = null;

	public static synchronized SharedPreferencesUtils getInstance() {
		if(instance == null) {
			instance = new SharedPreferencesUtils();
		}
		return instance;
	}

	public boolean write(String name, String value, Context ctx) {
		return write(name, VALUE_KEY, value, ctx);
	}

	public boolean write(String name, String key, String value, Context ctx) {
		return ctx.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * The one value of the file, null when none was written.
	 */
	public String read(String name, Context ctx) {
		return ctx.getSharedPreferences(name, Context.MODE_PRIVATE).getString(VALUE_KEY, null);
	}

	public Map<String, ?> readAll(String name, Context ctx) {
		return ctx.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
	}

	public boolean removeAll(String name, Context ctx) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		return editor.clear().commit();
	}
}
