/* Stand-in for Google Play services' ResultCallback (com.google.android.gms.common.api): receives the result that a PendingResult posts to the main looper. */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
