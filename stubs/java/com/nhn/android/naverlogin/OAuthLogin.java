/* Stand-in for the Naver login SDK (com.nhn.android.naverlogin): signs in the device account that a run sets with
 * setDeviceAccount (as a user would have a Naver account on the phone). startOauthLoginActivity plays the login screen:
 * with an account it issues a fresh access token and posts handler.run(true) to the main looper, without one the last
 * error becomes "user_cancel" and it posts handler.run(false). requestApi answers the profile XML of the account the
 * token was issued for, or resultcode 024 when the token is not the current one or that account left the device.
 * Every call is logged (tag NaverLogin) with what it was given. */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

public class OAuthLogin {
	private static final String TAG = "NaverLogin";
	private static final String AUTH_FAILED = "<data><result><resultcode>024</resultcode><message>Authentication failed</message></result></data>";

	private static final OAuthLogin INSTANCE = new OAuthLogin();

	private static final class Account {
		final String id;
		final String email;
		final String nickname;

		Account(String id, String email, String nickname) {
			this.id = id;
			this.email = email;
			this.nickname = nickname;
		}
	}

	private static Account deviceAccount = null;

	private String accessToken = null;
	private Account tokenAccount = null;
	private int tokenCount = 0;
	private OAuthErrorCode lastError = OAuthErrorCode.NONE;

	private OAuthLogin() {
	}

	public static OAuthLogin getInstance() {
		return INSTANCE;
	}

	/** Sets the Naver account on the device; a null id removes it. */
	public static void setDeviceAccount(String id, String email, String nickname) {
		Log.d(TAG, "setDeviceAccount id=" + id + " email=" + email + " nickname=" + nickname);
		synchronized (INSTANCE) {
			deviceAccount = id == null ? null : new Account(id, email, nickname);
		}
	}

	public void init(Context context, String clientId, String clientSecret, String clientName, String callbackIntentUrl) {
		Log.d(TAG, "init clientId=" + clientId + " clientSecret=" + clientSecret + " clientName=" + clientName + " callbackIntentUrl=" + callbackIntentUrl + " DEVELOPER_VERSION=" + OAuthLoginDefine.DEVELOPER_VERSION);
	}

	public synchronized void logout(Context context) {
		Log.d(TAG, "logout");
		accessToken = null;
		tokenAccount = null;
	}

	public synchronized String getAccessToken(Context context) {
		Log.d(TAG, "getAccessToken -> " + accessToken);
		return accessToken;
	}

	public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
		final boolean success;
		synchronized (this) {
			if (deviceAccount != null) {
				issueToken(deviceAccount);
				lastError = OAuthErrorCode.NONE;
				success = true;
			} else {
				lastError = OAuthErrorCode.USER_CANCEL;
				success = false;
			}
			Log.d(TAG, "startOauthLoginActivity activity=" + activity + " -> " + (success ? "signed in " + tokenAccount.id : "user_cancel"));
		}
		if (handler == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.run(success);
			}
		});
	}

	public synchronized OAuthErrorCode getLastErrorCode(Context context) {
		Log.d(TAG, "getLastErrorCode -> " + lastError.getCode());
		return lastError;
	}

	/** Issues a fresh token for the same account while it is still on the device, else null. */
	public synchronized String refreshAccessToken(Context context) {
		String token = null;
		if (accessToken != null && isStillOnDevice(tokenAccount)) {
			token = issueToken(tokenAccount);
		}
		Log.d(TAG, "refreshAccessToken -> " + token);
		return token;
	}

	public synchronized boolean logoutAndDeleteToken(Context context) {
		Log.d(TAG, "logoutAndDeleteToken");
		accessToken = null;
		tokenAccount = null;
		return true;
	}

	public synchronized String requestApi(Context context, String accessToken, String url) {
		String answer;
		if (accessToken == null || !accessToken.equals(this.accessToken) || !isStillOnDevice(tokenAccount)) {
			answer = AUTH_FAILED;
		} else {
			answer = "<data><result><resultcode>00</resultcode><message>success</message></result><response>"
					+ "<id>" + xml(tokenAccount.id) + "</id>"
					+ "<email>" + xml(tokenAccount.email) + "</email>"
					+ "<nickname>" + xml(tokenAccount.nickname) + "</nickname>"
					+ "</response></data>";
		}
		Log.d(TAG, "requestApi accessToken=" + accessToken + " url=" + url + " -> " + answer);
		return answer;
	}

	private String issueToken(Account account) {
		tokenCount++;
		accessToken = "NAVER_AT_" + tokenCount;
		tokenAccount = account;
		return accessToken;
	}

	private static boolean isStillOnDevice(Account account) {
		return account != null && deviceAccount != null && account.id.equals(deviceAccount.id);
	}

	private static String xml(String value) {
		if (value == null) return "";
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
}
