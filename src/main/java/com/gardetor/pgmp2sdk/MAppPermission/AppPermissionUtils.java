package com.gardetor.pgmp2sdk.MAppPermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.gardetor.pgmp2sdk.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 런타임 권한 확인 및 요청 (API 23 이상).
 */
public class AppPermissionUtils {
	private static AppPermissionUtils instance = null;

	public static synchronized AppPermissionUtils getInstance() {
		if(instance == null) {
			instance = new AppPermissionUtils();
		}
		return instance;
	}

	/**
	 * The permissions of perms that are not granted, null when all are (always null below API 23).
	 */
	public String[] checkDoNotAllowPermissions(Activity act, Context ctx, String[] perms) {
		if(!AppUtils.isOverVersion_M() || perms == null) return null;
		List<String> denied = new ArrayList<String>();
		for(String perm : perms) {
			if(perm != null && ctx.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
				denied.add(perm);
			}
		}
		return denied.isEmpty() ? null : denied.toArray(new String[denied.size()]);
	}

	/**
	 * Denied, and the system would not show its prompt again ("don't ask again").
	 */
	public boolean isDoNotShowAndPermissionDenied(Activity act, Context ctx, String perm) {
		if(!AppUtils.isOverVersion_M()) return false;
		return ctx.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED && !act.shouldShowRequestPermissionRationale(perm);
	}

	public void requestPermissions(Activity act, String[] perms, int code) {
		if(AppUtils.isOverVersion_M() && perms != null && perms.length > 0) {
			act.requestPermissions(perms, code);
		}
	}
}
