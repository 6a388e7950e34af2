/* Stand-in for Google Play Games (com.google.android.gms.games): API and SCOPE_GAMES for the client builder, the Achievements and Leaderboards stand-ins, and signOut, which only logs (tag GMS). */
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();

	private Games() {
	}

	public static void signOut(GoogleApiClient client) {
		Log.d("GMS", "Games.signOut " + client);
	}
}
