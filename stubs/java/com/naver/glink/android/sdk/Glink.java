/* Stand-in for the Naver cafe plug SDK (com.naver.glink.android.sdk): no cafe widget; each call only logs, with tag Glink, what it was given, and the listeners are kept (public static getters) so a run can play the cafe's part. */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Glink {
	private static final String TAG = "Glink";

	private static OnJoinedListener sOnJoinedListener = null;
	private static OnPostedArticleListener sOnPostedArticleListener = null;
	private static OnPostedCommentListener sOnPostedCommentListener = null;
	private static OnVotedListener sOnVotedListener = null;

	public interface OnJoinedListener {
		void onJoined();
	}

	public interface OnPostedArticleListener {
		void onPostedArticle(int menuId, int imageCount, int videoCount);
	}

	public interface OnPostedCommentListener {
		void onPostedComment(int articleId);
	}

	public interface OnVotedListener {
		void onVoted(int articleId);
	}

	public static void init(Context ctx, String clientId, String clientSecret, int cafeId) {
		Log.i(TAG, "init " + clientId + " " + clientSecret + " " + cafeId);
	}

	public static void startHome(Activity act) {
		Log.i(TAG, "startHome");
	}

	public static void setOnJoinedListener(OnJoinedListener listener) {
		Log.i(TAG, "setOnJoinedListener " + listener);
		sOnJoinedListener = listener;
	}

	public static void setOnPostedArticleListener(OnPostedArticleListener listener) {
		Log.i(TAG, "setOnPostedArticleListener " + listener);
		sOnPostedArticleListener = listener;
	}

	public static void setOnPostedCommentListener(OnPostedCommentListener listener) {
		Log.i(TAG, "setOnPostedCommentListener " + listener);
		sOnPostedCommentListener = listener;
	}

	public static void setOnVotedListener(OnVotedListener listener) {
		Log.i(TAG, "setOnVotedListener " + listener);
		sOnVotedListener = listener;
	}

	public static OnJoinedListener getOnJoinedListener() {
		return sOnJoinedListener;
	}

	public static OnPostedArticleListener getOnPostedArticleListener() {
		return sOnPostedArticleListener;
	}

	public static OnPostedCommentListener getOnPostedCommentListener() {
		return sOnPostedCommentListener;
	}

	public static OnVotedListener getOnVotedListener() {
		return sOnVotedListener;
	}
}
