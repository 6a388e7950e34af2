/*
 * Checks a server version number against the one kept in shared preferences and, when the server's
 * is newer, downloads the listed files into the app's files dir, then returns a result code to the
 * caller. onCreate builds the screen from resources found by name, then starts a worker thread
 * that runs update. Whether update returns or throws an exception, the thread posts setResult and
 * finish back to the UI thread. The loop in update calls download for each file and posts progress
 * after it. The new version is stored only after every file has downloaded, so a failure partway
 * keeps the old number and the next run fetches every file again.
 */
package com.brarirex.hqg.update;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarirex.hqg.BaseActivity;
import com.syvonia.androidLibs.SubHttpURLObj;
import com.syvonia.corelib.SimpleJSONUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Update step: reads update_url + version.json ({"version":n,"files":["a/b.lua",..]}); a version above
 * the kept one downloads every file into the files dir and finishes with 99, so BaseActivity runs
 * initGame again. Not newer, or no answer: finishes with 0.
 */
public class UpdateEngineActivity extends Activity {
	private static final int RESULT_UPDATED = 99;
	/**
	 * In milliseconds, used as the connect and read timeout of each file download, and passed to
	 * the version.json read as well.
	 */
	private static final int TIMEOUT = 10000;
	/**
	 * The preferences file and key hold the last installed version. The default is 0, so the first
	 * server version above 0 triggers a full download.
	 */
	private static final String PREF_NAME = "update_engine";
	private static final String PREF_VERSION = "version";

	private ProgressBar progressBar;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ids are looked up by name through the game activity's R class
		BaseActivity app = BaseActivity.getApp();
		setContentView(app.getUpdateResourceId("layout.update_engine"));
		progressBar = (ProgressBar) findViewById(app.getUpdateResourceId("id.update_progress"));
		textView = (TextView) findViewById(app.getUpdateResourceId("id.update_text"));
		final String baseUrl = getString(app.getUpdateResourceId("string.update_url"));

		new Thread(new Runnable() {
			public void run() {
				// Stays 0 when update throws, so any failure finishes the activity with 0 rather
				// than 99.
				int result = 0;
				try {
					result = update(baseUrl);
				} catch (Exception e) {
					Log.e("UpdateEngineActivity", "update failed", e);
				}
				final int resultCode = result;
				// setResult and finish go through the UI thread because this code runs on the
				// worker thread.
				runOnUiThread(new Runnable() {
					public void run() {
						setResult(resultCode);
						finish();
					}
				});
			}
		}).start();
	}

	private int update(String baseUrl) throws Exception {
		JSONObject versionJson = SimpleJSONUtils.parsingJSON(new SubHttpURLObj().read(baseUrl + "version.json", TIMEOUT, null));
		// An answer that does not parse, or that has no version, ends the step with 0 and leaves
		// stored state untouched.
		if (versionJson == null || versionJson.get("version") == null) {
			return 0;
		}
		// The value goes through toString, so a JSON number 3 parses as 3. A value such as 3.0
		// gives "3.0", which throws here and finishes the step with 0.
		int version = Integer.parseInt(versionJson.get("version").toString());
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		// An equal version is not newer: with 5 stored and 5 on the server, nothing downloads.
		if (version <= prefs.getInt(PREF_VERSION, 0)) {
			return 0;
		}

		JSONArray files = (JSONArray) versionJson.get("files");
		// A missing files array means no downloads, but the version is still stored and 99 is
		// returned.
		final int total = files != null ? files.size() : 0;
		for (int i = 0; i < total; i++) {
			String name = files.get(i).toString();
			download(baseUrl + name, new File(getFilesDir(), name));
			// One-based count: after the first of 4 files, the screen shows 1/4.
			final int done = i + 1;
			runOnUiThread(new Runnable() {
				public void run() {
					progressBar.setMax(total);
					progressBar.setProgress(done);
					textView.setText(done + "/" + total);
				}
			});
		}
		// commit writes synchronously. It runs only after the loop completes, since any download
		// failure throws out of update before this line.
		prefs.edit().putInt(PREF_VERSION, version).commit();
		return RESULT_UPDATED;
	}

	private void download(String url, File target) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			// Any status other than 200 throws, which aborts the whole update.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
			}
			// A name such as a/b.lua needs its folder created under the files dir first.
			target.getParentFile().mkdirs();
			Utils.copy(connection.getInputStream(), new FileOutputStream(target));
		} finally {
			// Runs on every outcome, including the thrown non-200 case.
			connection.disconnect();
		}
	}
}
