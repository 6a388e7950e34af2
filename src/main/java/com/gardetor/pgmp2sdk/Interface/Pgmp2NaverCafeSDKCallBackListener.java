/*
 * Pgmp2Sdk registers the cafe SDK's listeners during initGame. Each event is forwarded here with
 * the login fields as strings, which are "", "0", "0", "" while nobody is logged in.
 */
package com.gardetor.pgmp2sdk.Interface;

/**
 * 네이버 카페 이벤트를 로그인 정보와 함께 게임에 전달한다.
 */
public interface Pgmp2NaverCafeSDKCallBackListener {
	public void OnJoinedListener(String guid, String idsort, String is_guest, String email);

	public void OnPostedArticleListener(String guid, String idsort, String is_guest, String email, int menuId, int imageCount, int videoCount);

	public void OnPostedCommentListener(String guid, String idsort, String is_guest, String email, int articleId);

	public void OnVotedListener(String guid, String idsort, String is_guest, String email, int articleId);
}
