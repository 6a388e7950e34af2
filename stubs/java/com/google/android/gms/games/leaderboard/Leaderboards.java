/* Stand-in for Google Play Games leaderboards (com.google.android.gms.games.leaderboard): keeps, per connected account, the best submitted score of each leaderboard in a plain map; getLeaderboardIntent answers that leaderboard's screen for the account. Every call is logged (tag GMS). */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
	private static final String TAG = "GMS";
	public static final String ACTION_VIEW = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";

	/** account id -> (leaderboard id -> best score) */
	private final Map<String, Map<String, Long>> bestScores = new HashMap<String, Map<String, Long>>();

	public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		String account = accountId(client);
		Log.d(TAG, "Games.Leaderboards.submitScore account=" + account + " id=" + leaderboardId + " score=" + score);
		if (account == null) return;
		if (!bestScores.containsKey(account)) bestScores.put(account, new HashMap<String, Long>());
		Long best = bestScores.get(account).get(leaderboardId);
		if (best == null || score > best) bestScores.get(account).put(leaderboardId, score);
	}

	/** The leaderboard screen; its extras carry the account id, the leaderboard id and, once one was submitted, the account's best score. */
	public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		String account = accountId(client);
		Log.d(TAG, "Games.Leaderboards.getLeaderboardIntent account=" + account + " id=" + leaderboardId);
		Intent intent = new Intent(ACTION_VIEW);
		intent.putExtra("account_id", account);
		intent.putExtra("leaderboard_id", leaderboardId);
		Map<String, Long> scores = bestScores.get(account);
		if (scores != null && scores.get(leaderboardId) != null) intent.putExtra("score", scores.get(leaderboardId).longValue());
		return intent;
	}

	private static String accountId(GoogleApiClient client) {
		GoogleApiClient.Account account = client == null ? null : client.getConnectedAccount();
		return account == null ? null : account.id;
	}
}
