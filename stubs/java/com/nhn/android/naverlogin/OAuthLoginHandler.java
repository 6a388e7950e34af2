/* Stand-in for the Naver login SDK's OAuthLoginHandler (com.nhn.android.naverlogin): the callback that OAuthLogin.startOauthLoginActivity posts to the main looper with the outcome of the login screen. */
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
	public abstract void run(boolean success);
}
