/* Stand-in for Google Play Games achievements (com.google.android.gms.games.achievement): keeps, per connected account, the unlocked ids and step counts in plain maps; unlockImmediate answers a PendingResult posted to the main looper, getAchievementsIntent the achievements screen for that account. Every call is logged (tag GMS). */
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class Achievements {
	private static final String TAG = "GMS";
	public static final String ACTION_VIEW = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

	public interface UpdateAchievementResult extends Result {
	}

	/** account id -> unlocked achievement ids */
	private final Map<String, TreeSet<String>> unlocked = new HashMap<String, TreeSet<String>>();
	/** account id -> (achievement id -> steps) */
	private final Map<String, Map<String, Integer>> steps = new HashMap<String, Map<String, Integer>>();

	public synchronized PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, final String id) {
		String account = accountId(client);
		Log.d(TAG, "Games.Achievements.unlockImmediate account=" + account + " id=" + id);
		if (account != null) {
			if (!unlocked.containsKey(account)) unlocked.put(account, new TreeSet<String>());
			unlocked.get(account).add(id);
		}
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
			@Override
			public String toString() {
				return "UpdateAchievementResult(" + id + ")";
			}
		});
	}

	public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
		String account = accountId(client);
		Log.d(TAG, "Games.Achievements.increment account=" + account + " id=" + id + " steps=" + numSteps);
		if (account == null) return;
		if (!steps.containsKey(account)) steps.put(account, new HashMap<String, Integer>());
		Integer now = steps.get(account).get(id);
		steps.get(account).put(id, (now == null ? 0 : now) + numSteps);
	}

	/** The achievements screen; its extras carry the account id, its unlocked ids and step counts. */
	public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
		String account = accountId(client);
		Log.d(TAG, "Games.Achievements.getAchievementsIntent account=" + account);
		Intent intent = new Intent(ACTION_VIEW);
		intent.putExtra("account_id", account);
		TreeSet<String> ids = unlocked.get(account);
		intent.putExtra("unlocked", ids == null ? new String[0] : ids.toArray(new String[0]));
		Map<String, Integer> accountSteps = steps.get(account);
		intent.putExtra("steps", accountSteps == null ? new HashMap<String, Integer>() : new HashMap<String, Integer>(accountSteps));
		return intent;
	}

	private static String accountId(GoogleApiClient client) {
		GoogleApiClient.Account account = client == null ? null : client.getConnectedAccount();
		return account == null ? null : account.id;
	}
}
