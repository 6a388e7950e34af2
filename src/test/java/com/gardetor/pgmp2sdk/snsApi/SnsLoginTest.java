/*
 * Covers the Naver and Google sign-in activities and the Play Games calls of GoogleServiceObj
 * against the test server. Each activity is opened with an apiName extra naming a server endpoint.
 * Tests then check its result code, the LoginVO held by Pgmp2Sdk, and any dialog or toast.
 * Accounts are set on OAuthLogin or GoogleApiClient before an activity opens; without one, the
 * activity closes with 666. Play Games calls are checked through the logs the server records.
 */
package com.gardetor.pgmp2sdk.snsApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brarirex.hqg.GameTestBase;
import com.brarirex.hqg.sdk.SDK;
import com.gardetor.pgmp2sdk.Activity.PopupListActivity;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.gardetor.pgmp2sdk.model.LoginVO;
import com.gardetor.pgmp2sdk.snsApi.lib.GoogleServiceObj;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nhn.android.naverlogin.OAuthLogin;
import com.syvonia.corelib.DataMap;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.stream.Collectors;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SnsLoginTest extends GameTestBase {

	/**
	 * Each login activity reads its endpoint from the apiName extra, so tests open them through
	 * here.
	 */
	private <T extends Activity> T openWithApi(Class<T> cls, String apiName) {
		return open(cls, new Intent(app, cls).putExtra("apiName", apiName));
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void naverLoginSignsInTheDeviceAccountOrClosesWith666() throws Exception {
		startGame();
		// No account has been set yet, so once the looper idles the activity finishes with result
		// 666.
		NaverLoginActivity cancelled = openWithApi(NaverLoginActivity.class, "naver_login.jsp");
		idle();
		assertEquals(666, shadowOf(cancelled).getResultCode());
		assertTrue(cancelled.isFinishing());

		OAuthLogin.setDeviceAccount("n77", "n77@naver.example", "nick");
		NaverLoginActivity login = openWithApi(NaverLoginActivity.class, "naver_login.jsp");
		waitUntil("naver login", login::isFinishing);
		LoginVO vo = Pgmp2Sdk.getInstance().getLoginVO();
		// The id is the account id with a naver_ prefix and idsort is 2. A PopupListActivity is
		// expected to start next.
		assertEquals("naver_n77", vo.getId());
		assertEquals(2, vo.getIdsort());
		assertEquals("n77@naver.example", vo.getEmail());
		openNext(PopupListActivity.class);
	}

	@Test
	public void naverUpgradesTheGuestOnce() throws Exception {
		startGame();
		loginAsGuest();
		OAuthLogin.setDeviceAccount("n78", "n78@naver.example", "nick");

		NaverLoginActivity upgrade = openWithApi(NaverLoginActivity.class, "upgrade_guest_to_naver.jsp");
		waitUntil("upgrade", upgrade::isFinishing);
		// After the upgrade, is_guest drops to 0 and idsort becomes 2. The next started activity
		// carries the /guest_upgrade_success path.
		assertEquals(0, Pgmp2Sdk.getInstance().getLoginVO().getIs_guest());
		assertEquals(2, Pgmp2Sdk.getInstance().getLoginVO().getIdsort());
		assertEquals("/guest_upgrade_success", nextStarted().intent.getStringExtra("path"));

		// The same upgrade is refused the second time with a dialog, since the account is no
		// longer a guest.
		openWithApi(NaverLoginActivity.class, "upgrade_guest_to_naver.jsp");
		waitUntil("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("이미 정회원입니다.", dialogMessage());
	}

	@Test
	public void naverProfileThatIsNotOkShowsTheFailure() throws Exception {
		startGame();
		NaverLoginActivity login = openWithApi(NaverLoginActivity.class, "naver_login.jsp");
		// The private profile handler is called by reflection with a result code other than
		// success. It shows the failure dialog and sets no LoginVO.
		Method profile = NaverLoginActivity.class.getDeclaredMethod("AsyncTaskNaverProfile", String.class);
		profile.setAccessible(true);
		profile.invoke(login, "<data><result><resultcode>024</resultcode></result></data>");

		assertEquals("Naver 회원 로그인이 실패했습니다. 잠시 후 다시 시도해주십시오.", dialogMessage());
		assertNull(Pgmp2Sdk.getInstance().getLoginVO());
	}

	@Test
	public void googleSignInLogsInTheDeviceAccountOrClosesWith666() throws Exception {
		startGame();
		GooglePlusSignInActivity cancelled = openWithApi(GooglePlusSignInActivity.class, "google_login.jsp");
		idle();
		// Without an account, the activity asks for one with code 9001; cancelling that request
		// closes it with 666.
		IntentForResult choose = shadowOf(cancelled).getNextStartedActivityForResult();
		assertEquals(9001, choose.requestCode);
		shadowOf(cancelled).receiveResult(choose.intent, Activity.RESULT_CANCELED, null);
		assertEquals(666, shadowOf(cancelled).getResultCode());
		assertTrue(cancelled.isFinishing());

		GoogleApiClient.setDeviceAccount("g55", "g55@gmail.example", "Gamer");
		GooglePlusSignInActivity login = openWithApi(GooglePlusSignInActivity.class, "google_login.jsp");
		waitUntil("google login", login::isFinishing);
		LoginVO vo = Pgmp2Sdk.getInstance().getLoginVO();
		// Google ids take a google_ prefix and idsort 8.
		assertEquals("google_g55", vo.getId());
		assertEquals(8, vo.getIdsort());
		assertEquals("g55@gmail.example", vo.getEmail());
	}

	@Test
	public void playGamesActionsAreLoggedByTheServerUpToTheCap() throws Exception {
		startGame();
		GoogleApiClient.setDeviceAccount("g56", "g56@gmail.example", "Gamer");
		// Uses the GoogleServiceObj held in SDK's static field, read by reflection, so the calls
		// go through the game's own connection.
		GoogleServiceObj games = (GoogleServiceObj) getStatic(SDK.class, "pgmp2SdkGoogleServiceObj");

		// The same achievement is unlocked three times, but the server ends with only two unlock
		// logs.
		for(int i = 0; i < 3; i++) {
			games.googleAchievementsUnlockByArray(app, app, new String[] { "ach_first_win" });
			idle();
		}
		games.googleAchievementsIncrementByArray(app, app, new String[] { "ach_hunter" }, new int[] { 5 });
		games.googleLeaderBoardsSubmitScore(app, app, "lb_power", 1200L);
		// The test waits for four logs, then sleeps 200 ms and counts again, so a late fifth log
		// would fail it.
		waitUntil("the server's logs", () -> server.getGpgLogs().size() == 4);
		Thread.sleep(200);
		assertEquals(4, server.getGpgLogs().size());

		JSONObject unlock = server.getGpgLogs().stream().filter(l -> "unlock".equals(l.get("method"))).findFirst().get();
		assertEquals("ach_first_win", unlock.get("achievements_id"));
		assertEquals("g56", unlock.get("person_id"));
		assertEquals(2, server.getGpgLogs().stream().filter(l -> "unlock".equals(l.get("method"))).count());
		// JSON numbers are parsed as Long, so 5 steps and a score of 1200 are compared as Long
		// values.
		assertTrue(server.getGpgLogs().stream().anyMatch(l -> "increment".equals(l.get("method")) && Long.valueOf(5).equals(l.get("num_steps"))));
		assertTrue(server.getGpgLogs().stream().anyMatch(l -> "lb_power".equals(l.get("leaderboards_id")) && Long.valueOf(1200).equals(l.get("score"))));

		// a logout result signs out of Google too
		app.onActivityResult(603, 603, null);
		assertFalse(games.getmGoogleApiClient().isConnected());
		assertNull(games.getGoogleCurrentPerson());
	}

	@Test
	public void playGamesUnlocksAskedBeforeTheConnectionAreAllSent() throws Exception {
		startGame();
		GoogleApiClient.setDeviceAccount("g58", "g58@gmail.example", "Gamer");
		// This fresh object has not connected when both unlocks are asked. The one-second idle
		// lets the connection finish, after which both unlocks reach the server.
		GoogleServiceObj games = new GoogleServiceObj(Pgmp2Sdk.getInstance(), app, app);

		games.googleAchievementsUnlockByArray(app, app, new String[] { "ach_a" });
		games.googleAchievementsUnlockByArray(app, app, new String[] { "ach_b" });
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil("both unlocks logged", () -> server.getGpgLogs().size() == 2);
		// Sorting makes the check independent of the order in which the two unlocks are sent.
		assertEquals("[ach_a, ach_b]", server.getGpgLogs().stream().map(l -> l.get("achievements_id").toString()).sorted().collect(Collectors.toList()).toString());
	}

	@Test
	public void signInBeforeAnyConnectionFailureAsksForTheAccount() throws Exception {
		startGame();
		GoogleServiceObj google = new GoogleServiceObj(Pgmp2Sdk.getInstance(), app, app);
		// signIn is called on a newly built client before any connection failure is reported, and
		// the account picker still starts with code 9001.
		google.newPGMPGoogleSignInApiClient(app, app, null);

		google.signIn(app);
		idle();
		assertEquals(9001, nextStarted().requestCode);
	}

	@Test
	public void playGamesRefusals() throws Exception {
		startGame();
		GoogleApiClient.setDeviceAccount("g57", "g57@gmail.example", "Gamer");
		// Each step changes one entry in the shared Google API map and keeps the earlier ones. At
		// step three the app id message wins while use_achievements is still 0, and at step four
		// the login message wins over both. This shows use_app_login is checked before the app id,
		// and the app id before the feature flag.
		DataMap google = Pgmp2Sdk.getInstance().getInitGameVO().getGoogleApiMap();

		google.put("use_achievements", 0);
		new GoogleServiceObj(Pgmp2Sdk.getInstance(), app, app).googleAchievementsUnlockByArray(app, app, new String[] { "a" });
		assertEquals("Google Play Games 업적을 사용하지 않습니다.", ShadowToast.getTextOfLatestToast());

		google.put("use_leaderboards", 0);
		new GoogleServiceObj(Pgmp2Sdk.getInstance(), app, app).googleLeaderBoardsSubmitScore(app, app, "lb", 1L);
		assertEquals("Google Play Games 리더보드를 사용하지 않습니다.", ShadowToast.getTextOfLatestToast());

		google.put("games_app_id", "another");
		new GoogleServiceObj(Pgmp2Sdk.getInstance(), app, app).googleAchievementsUnlockByArray(app, app, new String[] { "a" });
		assertEquals("Google Play Games APP_ID 값이 다릅니다.", ShadowToast.getTextOfLatestToast());

		google.put("use_app_login", 0);
		new GoogleServiceObj(Pgmp2Sdk.getInstance(), app, app).googleAchievementsUnlockByArray(app, app, new String[] { "a" });
		assertEquals("구글 업적 등록할 수 없습니다.", ShadowToast.getTextOfLatestToast());
		// After idling, none of the refused calls has reached the server.
		idle();
		assertTrue(server.getGpgLogs().isEmpty());
	}
}
