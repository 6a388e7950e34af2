package com.brarirex.hqg;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.brarirex.hqg.update.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Receives the results of the image requests (request codes from 15535) and keeps the picked image
 * in the activity's files dir as image_picker_&lt;requestCode&gt;.jpg.
 */
public class ImagePicker {
	private static ImagePicker instance = null;
	private Activity mActivity = null;

	public static ImagePicker getInstance() {
		if (instance == null) {
			instance = new ImagePicker();
		}
		return instance;
	}

	public void init(Activity activity) {
		mActivity = activity;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a picked content uri is copied; a cancel or any other result leaves nothing.
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return;
		}
		File target = new File(mActivity.getFilesDir(), "image_picker_" + requestCode + ".jpg");
		try {
			Utils.copy(mActivity.getContentResolver().openInputStream(uri), new FileOutputStream(target));
		} catch (Exception e) {
			Log.e("ImagePicker", "copy failed: " + uri, e);
			target.delete();
		}
	}
}
