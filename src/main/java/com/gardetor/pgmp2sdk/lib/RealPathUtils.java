/*
 * Turns a content uri into a file path by querying its MediaStore DATA column. It falls back to
 * uri.getPath() when the query throws, returns no row, or holds null in that column.
 */
package com.gardetor.pgmp2sdk.lib;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class RealPathUtils {
	/**
	 * The file path that MediaStore keeps for the uri, else the uri's own path.
	 */
	public static String getRealPath(Context ctx, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if(cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				if(path != null) return path;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return of a found path and after a caught
			// exception.
			if(cursor != null) cursor.close();
		}
		return uri.getPath();
	}
}
