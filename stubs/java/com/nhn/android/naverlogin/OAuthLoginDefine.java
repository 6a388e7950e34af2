/* Stand-in for the Naver login SDK's OAuthLoginDefine (com.nhn.android.naverlogin): holds the developer-mode flag, which the stand-in only logs. */
package com.nhn.android.naverlogin;

public class OAuthLoginDefine {
	public static boolean DEVELOPER_VERSION = false;
}
