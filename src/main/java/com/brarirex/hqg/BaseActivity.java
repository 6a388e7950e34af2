/*
 * Base Cocos2d-x activity that prepares the window, binds to LocalService, records the current
 * instance in a static field, loads the native "game" library and starts the engine, in that
 * order. Subclasses name the R class used for by-name resource lookup. Activity results are split
 * between the image picker and the engine, and a result code of 99 re-runs game initialization.
 * When the activity finishes, onDestroy unbinds and ends the whole process.
 */
package com.brarirex.hqg;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.brarirex.hqg.update.UpdateEngineActivity;
import com.brarirex.hqg.update.Utils;
import com.smile.mudong.google.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public abstract class BaseActivity extends Cocos2dxActivity {
	/**
	 * Static, so each onCreate replaces the stored connection and onDestroy unbinds whichever was
	 * stored last.
	 */
	private static ServiceConnection m_serviceConnection;
	/**
	 * Assigned in onCreate and not cleared anywhere in this class; getApp and the splash thread in
	 * initApplication read it.
	 */
	private static BaseActivity mActivity = null;
	boolean m_bound = false;
	private ImagePicker imagePicker = null;

	public int getUpdateResourceId(String name) {
		return Utils.getResourceId(getUpdateResourceClass(), name);
	}

	/**
	 * 资源路径的类
	 */
	protected abstract Class getUpdateResourceClass();

	public static BaseActivity getApp() {
		return mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("BaseActivity", "onCreate!!!!!");
		super.onCreate(savedInstanceState);

		// Set up before the engine so results with picker request codes have a target.
		imagePicker = ImagePicker.getInstance();
		imagePicker.init(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Sensor landscape allows either landscape direction but never portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Bind to LocalService
		Intent intent = new Intent(BaseActivity.this, LocalService.class);
		// m_bound becomes true once bindService succeeds, before the connection is up. onDestroy
		// reads it to decide whether to unbind.
		m_serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				m_bound = true;
			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				m_bound = false;
			}

		};
		m_bound = this.bindService(intent, m_serviceConnection, Context.BIND_AUTO_CREATE);
		
		// Set before the native library load and initGame, so code reached from them can already
		// get the instance through getApp.
		mActivity = this;
		initHelper();
		
		// Loaded after super.onCreate and before initGame, which makes the native init calls.
		System.loadLibrary("game");

		initGame();
	}

	@Override
	protected void onDestroy() {
		Log.d("BaseActivity", "onDestroy!!!!!" + m_bound);
		// AppActivity runs its own teardown before reaching this point.
		super.onDestroy();
		if (m_bound) {
			this.unbindService(m_serviceConnection);
			m_bound = false;
		}
		destoryHelper();
		if (isFinishing()) {
			try {
				// Ending the process when finishing means static state such as mActivity and
				// m_serviceConnection starts fresh on the next launch.
				System.exit(0);
			} catch (Throwable ex) {
				Log.e("BaseActivity", "BaseActivity destroy error!");
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("BaseActivity", "onResume!!!!!");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("BaseActivity", "onPause!!!!!");
	}

	public static void sendAlarm(int id) {
		Log.d("BaseActivity", mActivity != null ? "true" : "false");
	}

	private void initHelper() {
	}

	public void initApplication() {
		new Thread(new Runnable() {
			public void run() {
				// splash_time is parsed as milliseconds for the sleep; a value of "2000" delays
				// the update screen by two seconds, and a non-numeric value throws
				// NumberFormatException on this thread.
				long time = Integer.parseInt(mActivity.getString(R.string.splash_time));
				try {
					Thread.sleep(time);
					Intent intent = new Intent(mActivity, UpdateEngineActivity.class);
					// Request code 0 lies below the picker range, so its result goes to the engine
					// path, where code 99 triggers initGame.
					mActivity.startActivityForResult(intent, 0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	public void initGame() {
		// Can run twice per activity: once from onCreate and again after a result code of 99.
		Cocos2dxHelper.initNative();
		init();
	}

	private void destoryHelper() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("lx_____BaseActivity", "lx_____BaseActivity onActivityResult" + "requestCode" + requestCode + "resultCode" + resultCode);

		// request codes from this value upward belong to the image picker
		if (requestCode >= 15535) {
			Log.e("lx_____imagePicke___is__true", "lx_____imagePicke___is__true" + imagePicker);
			if (imagePicker != null) {
				Log.e("lx_____imagePicke___is__true", "lx_____imagePicke___is__true");
				imagePicker.onActivityResult(requestCode, resultCode, data);
			}
		}
		// Cancelled results skip the engine, but picker results were already delivered above
		// whatever the result code.
		if (resultCode != RESULT_CANCELED) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == 99) {
				initGame();
			}
		}
	}

	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means OpenGL ES
		// 2.0 or newer.
		return (info.reqGlEsVersion >= 0x20000);
	}
}
