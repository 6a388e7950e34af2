/* Stand-in for the cocos2d-x engine activity (org.cocos2dx.lib): no GL view; init() sets a new empty FrameLayout as the content view each time it runs, and runOnGLThread runs the task on the UI thread. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	protected void init() {
		Log.d("cocos2d-x", "init");
		setContentView(new FrameLayout(this));
	}

	public void runOnGLThread(Runnable r) {
		runOnUiThread(r);
	}
}
