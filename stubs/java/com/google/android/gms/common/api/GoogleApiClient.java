/* Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api): connects with the Google
 * account that a run sets on the device with setDeviceAccount (as a user would have one on the phone). connect() marks
 * the client connecting and posts to the main looper: with a device account it becomes connected with that account and
 * calls onConnected(null); without one it calls onConnectionFailed with a ConnectionResult SIGN_IN_REQUIRED (4) whose
 * resolution is the account-choice screen. Every call is logged (tag GMS) with what it was given. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	private static final String TAG = "GMS";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** A Google account on the device (stand-in only). */
	public static final class Account {
		public final String id;
		public final String email;
		public final String displayName;

		Account(String id, String email, String displayName) {
			this.id = id;
			this.email = email;
			this.displayName = displayName;
		}
	}

	private static volatile Account deviceAccount = null;

	/** Sets the Google account on the device; a null id removes it. */
	public static void setDeviceAccount(String id, String email, String displayName) {
		Log.d(TAG, "setDeviceAccount id=" + id + " email=" + email + " displayName=" + displayName);
		deviceAccount = id == null ? null : new Account(id, email, displayName);
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			Log.d(TAG, "Builder context=" + context);
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			Log.d(TAG, "Builder.addConnectionCallbacks " + listener);
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			Log.d(TAG, "Builder.addOnConnectionFailedListener " + listener);
			failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			Log.d(TAG, "Builder.addApi " + api);
			return this;
		}

		public Builder addApi(Api api, Api.ApiOptions options) {
			Log.d(TAG, "Builder.addApi " + api + " options=" + options);
			return this;
		}

		public Builder addScope(Scope scope) {
			Log.d(TAG, "Builder.addScope " + scope);
			return this;
		}

		public Builder setViewForPopups(View view) {
			Log.d(TAG, "Builder.setViewForPopups " + view);
			return this;
		}

		public GoogleApiClient build() {
			Log.d(TAG, "Builder.build");
			return new GoogleApiClient(callbacks, failedListeners);
		}
	}

	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean connecting = false;
	private Account connectedAccount = null;
	/** Raised by connect and disconnect, so a pending connect outcome is dropped after a disconnect. */
	private int attempt = 0;

	private GoogleApiClient(List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
		this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
		this.failedListeners = new ArrayList<OnConnectionFailedListener>(failedListeners);
	}

	public void connect() {
		Log.d(TAG, "connect connected=" + isConnected() + " connecting=" + connecting);
		if (connecting || connectedAccount != null) return;
		connecting = true;
		final int thisAttempt = ++attempt;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (thisAttempt != attempt || !connecting) return;
				connecting = false;
				Account account = deviceAccount;
				if (account != null) {
					connectedAccount = account;
					Log.d(TAG, "connected as " + account.id + " (" + account.email + ")");
					for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
						callback.onConnected(null);
					}
				} else {
					ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, true);
					Log.d(TAG, "connection failed: " + result);
					for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
						listener.onConnectionFailed(result);
					}
				}
			}
		});
	}

	public void disconnect() {
		Log.d(TAG, "disconnect");
		attempt++;
		connecting = false;
		connectedAccount = null;
	}

	public boolean isConnected() {
		return connectedAccount != null;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/** The account this client is connected with, null when not connected (stand-in only). */
	public Account getConnectedAccount() {
		return connectedAccount;
	}
}
