/* Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api): holds a result that is already known and, once a callback is set, posts it to that callback on the main looper. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		Log.d("GMS", "PendingResult.setResultCallback " + callback + " result=" + result);
		if (callback == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
