/* Stand-in for the Naver login SDK's error codes (com.nhn.android.naverlogin.data): OAuthLogin.getLastErrorCode answers NONE after a sign-in and USER_CANCEL when the login screen found no device account. */
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
	NONE("none"),
	USER_CANCEL("user_cancel");

	private final String code;

	OAuthErrorCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
