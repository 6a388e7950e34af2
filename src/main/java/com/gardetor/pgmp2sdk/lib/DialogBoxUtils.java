/*
 * Shows one-button alert dialogs and builds the app-details settings intent, through one lazily
 * created shared instance. The public show methods differ only in the title and in whether
 * confirming ends the activity. Each of them passes its arguments to one private builder, which
 * makes the same non-cancelable dialog.
 */
package com.gardetor.pgmp2sdk.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.gardetor.pgmp2sdk.AppUtils;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;

public class DialogBoxUtils {
	/** getActionIntent 코드: 앱 상세 설정 화면. */
	private static final int ACTION_APPLICATION_DETAILS_SETTINGS = 29132;

	private static DialogBoxUtils instance = null;

	/**
	 * Synchronized so that two threads calling at the same moment cannot each create their own
	 * instance.
	 */
	public static synchronized DialogBoxUtils getInstance() {
		if(instance == null) {
			instance = new DialogBoxUtils();
		}
		return instance;
	}

	public void networkWarningDialogBox(Activity act, Context ctx, boolean finish) {
		showAlertDialogBox(act, ctx, null, "네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.", finish);
	}

	public void showAlertDialogBoxAndFinish(Activity act, Context ctx, String msg) {
		showAlertDialogBox(act, ctx, null, msg, true);
	}

	public void showAlertDialogBoxAndFinish(Activity act, Context ctx, String title, String msg) {
		showAlertDialogBox(act, ctx, title, msg, true);
	}

	/**
	 * The settings screen of this app for code 29132, null for any other code.
	 */
	public Intent getActionIntent(int code) {
		// Any other code, including 0 or a negative number, yields null, so callers must check the
		// result before starting it.
		if(code != ACTION_APPLICATION_DETAILS_SETTINGS) return null;
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package name comes from the SDK's current context, not from a parameter, so that
		// context must be set before this is called.
		intent.setData(Uri.parse("package:" + Pgmp2Sdk.getInstance().getCurCtx().getPackageName()));
		return intent;
	}

	// 확인 버튼 하나의 알림창. finish 면 확인 시 act 를 종료한다.
	private void showAlertDialogBox(final Activity act, Context ctx, String title, String msg, final boolean finish) {
		AlertDialog.Builder builder;
		// On Lollipop and later the Material light alert theme is used; older versions get the
		// context's default dialog theme.
		if(AppUtils.isOverVersion_LOLLIPOP()) builder = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Light_Dialog_Alert);
		else builder = new AlertDialog.Builder(ctx);

		if(title != null && !title.isEmpty()) builder.setTitle(title);
		builder.setMessage(msg);
		// Back presses and outside taps cannot close the dialog, so the confirm handler, which may
		// finish the activity, always runs.
		builder.setCancelable(false);
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A null act still lets the dialog show on ctx, but then nothing is finished.
				if(finish && act != null) act.finish();
			}
		});
		builder.show();
	}
}
