/* Stand-in for the IGAWorks analytics SDK base application (com.igaworks): onCreate only logs, with tag IGAW, that it ran. */
package com.igaworks;

import android.app.Application;
import android.util.Log;

public class IgawDefaultApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("IGAW", "IgawDefaultApplication.onCreate");
	}
}
