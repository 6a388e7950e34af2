package com.gardetor.pgmp2sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;

public class AppUtils {
	// 기준 단말의 짧은 변 크기.
	private static final float WORK_DEVICE_UNITS = 720f;

	public static int getDisplayWidth(Activity act) {
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static int getDisplayHeight(Activity act) {
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * The system status bar height in pixels, 0 when the system has no such dimension.
	 */
	public static int getStatusBarHeight(Context ctx) {
		int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? ctx.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * Units of the 720-unit work device scaled to this screen: for example 50 units on a screen
	 * whose shorter side is 1080 give 75 pixels.
	 */
	public static int getPixelByWorkDevice(int units, int width, int height) {
		return Math.round(units * Math.min(width, height) / WORK_DEVICE_UNITS);
	}

	/**
	 * A Base64 PNG decoded and scaled to w x h; null when the data does not decode.
	 */
	public static Bitmap ConvertToImage(String base64Png, int w, int h) {
		try {
			byte[] bytes = Base64.decode(base64Png, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if(bitmap == null) return null;
			return Bitmap.createScaledBitmap(bitmap, w, h, true);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isOverVersion_LOLLIPOP() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isOverVersion_M() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
