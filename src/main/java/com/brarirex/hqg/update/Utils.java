package com.brarirex.hqg.update;

/**
 * Resource lookup by name in a generated R class.
 */
public class Utils {
	/**
	 * The id of "type.entry" (for example "layout.update_engine") in rClass, 0 when there is none.
	 */
	public static int getResourceId(Class rClass, String name) {
		int dot = name.indexOf('.');
		if (rClass == null || dot < 0) {
			return 0;
		}
		try {
			Class<?> typeClass = Class.forName(rClass.getName() + "$" + name.substring(0, dot), true, rClass.getClassLoader());
			return typeClass.getField(name.substring(dot + 1)).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
