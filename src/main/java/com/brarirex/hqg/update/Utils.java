package com.brarirex.hqg.update;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resource lookup by name in a generated R class, and the stream copy of the game's file writers.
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

	/**
	 * Copies in to out and closes both.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
