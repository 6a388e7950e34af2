/*
 * Drives the static SDK bridge after startGame and checks what each call reports. The evidence
 * comes from three places: JSON messages read back through lua for a callback id, log lines under
 * the IGAW tag, and the intents and dialogs the calls start. Each test starts a fresh game, then
 * calls SDK methods in the order a game would. Where the bridge posts work to the main looper, the
 * test advances the looper before asserting.
 */
package com.brarirex.hqg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.brarirex.hqg.GameTestBase;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.naver.glink.android.sdk.Glink;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SdkBridgeTest extends GameTestBase {

	/**
	 * Returns the IGAW messages whose first word is the given method, in log order. The trailing
	 * space stops a name from matching a longer name that starts with it.
	 */
	private static List<String> igaw(String method) {
		return ShadowLog.getLogsForTag("IGAW").stream().map(l -> l.msg).filter(m -> m.startsWith(method + " ")).collect(Collectors.toList());
	}

	@Test
	public void initReportsResultCode1AndTheDevFlag() throws Exception {
		startGame();
		SDK.init(21);

		JSONObject answer = json(lua(21).get(0));
		assertEquals(1L, answer.get("resultCode"));
		assertEquals(false, answer.get("isDev"));
	}

	@Test
	public void uploadUserInfoSendsFirstTimeEventsOnceAndRetention() throws Exception {
		startGame();
		// Five report types are sent in a row. After the looper runs, exactly three first-time
		// lines exist, in call order: Login, level_10 built from lv, and vip_3 built from vip.
		// There is also a single retention line.
		SDK.uploadUserInfo("{\"type\":2}");
		SDK.uploadUserInfo("{\"type\":3,\"lv\":\"10\"}");
		SDK.uploadUserInfo("{\"type\":4,\"vip\":\"3\"}");
		SDK.uploadUserInfo("{\"type\":1}");
		SDK.uploadUserInfo("{\"type\":9}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("[firstTimeExperience Login, firstTimeExperience level_10, firstTimeExperience vip_3]", igaw("firstTimeExperience").toString());
		assertEquals(1, igaw("retention").size());

		// Repeating types 2 and 1, even with isFirstInstall set, adds no line: the counts stay at
		// 3 and 1.
		SDK.uploadUserInfo("{\"type\":2}");
		SDK.isFirstInstall = true;
		SDK.uploadUserInfo("{\"type\":1}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// isFirstInstall is static, so it is put back after the looper has run to keep it out of
		// other tests.
		SDK.isFirstInstall = false;
		assertEquals(3, igaw("firstTimeExperience").size());
		assertEquals(1, igaw("retention").size());
	}

	@Test
	public void verifyLoginHandsTheCheckTokenThatTheServerAccepts() throws Exception {
		startGame();
		// With no login, the verify callback gets an empty string. After a guest login, its second
		// message is a token that check_token.jsp accepts with api_result 1 and the guest's guid.
		SDK.verifyLogin();
		assertEquals("", lua(VERIFY_CB).get(0));

		loginAsGuest();
		SDK.verifyLogin();
		JSONObject check = json(post("pgmp/api/check_token.jsp", lua(VERIFY_CB).get(1)));
		assertEquals(1L, check.get("api_result"));
		assertEquals(Pgmp2Sdk.getInstance().getLoginVO().getGuid(), check.get("guid"));
	}

	@Test
	public void naverCafeOpensTheCafeOrTheWidgetAndReportsItsEvents() throws Exception {
		startGame();
		// Mode 1 opens the cafe page as a VIEW intent.
		SDK.showNaverCafe(1);
		Intent cafe = nextStarted().intent;
		assertEquals(Intent.ACTION_VIEW, cafe.getAction());
		assertEquals("https://m.cafe.naver.com/hqgcafe", cafe.getDataString());

		// Mode 2 first starts a permission request carrying code 7104. Once both permissions are
		// granted, the second call opens the widget home, logged once.
		SDK.showNaverCafe(2);
		assertEquals(7104, nextStarted().intent.getIntExtra("onRequestPermissionCode", 0));
		grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		SDK.showNaverCafe(2);
		assertEquals(1, ShadowLog.getLogsForTag("Glink").stream().filter(l -> l.msg.startsWith("startHome")).count());

		// The joined event fires before the login, so its guid is empty. The later events carry
		// the guest's guid with is_guest "1", and onPostedArticle's first argument 3 comes back as
		// menuId.
		Glink.getOnJoinedListener().onJoined();
		loginAsGuest();
		Glink.getOnPostedArticleListener().onPostedArticle(3, 2, 1);
		Glink.getOnPostedCommentListener().onPostedComment(41);
		Glink.getOnVotedListener().onVoted(42);
		List<String> events = lua(NAVER_CB);
		JSONObject joined = json(events.get(0));
		assertEquals(1L, joined.get("type"));
		assertEquals("", joined.get("guid"));
		JSONObject article = json(events.get(1));
		assertEquals(2L, article.get("type"));
		assertEquals(String.valueOf(Pgmp2Sdk.getInstance().getLoginVO().getGuid()), article.get("guid"));
		assertEquals("1", article.get("is_guest"));
		assertEquals(3L, article.get("menuId"));
		assertEquals(41L, json(events.get(2)).get("articleId"));
		assertEquals(4L, json(events.get(3)).get("type"));
	}

	@Test
	public void pushFlagsAreTrueOnlyFor1() throws Exception {
		startGame();
		// Only the value 1 maps to true; 2 and 0 both log false.
		SDK.pushEnable(1);
		SDK.pushEnable(2);
		SDK.nightPushEnable(1);
		SDK.nightPushEnable(0);

		assertEquals("[enableService true, enableService false]", igaw("enableService").toString());
		assertEquals("[setTargetingData nightpush true, setTargetingData nightpush false]", igaw("setTargetingData").toString());
	}

	@Test
	public void jumpToShopOpensTheStorePage() throws Exception {
		startGame();
		SDK.jumpToShop();

		Intent shop = nextStarted().intent;
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("market://details?id=com.smile.mudong.google", shop.getDataString());
	}

	// closeGame's delayed exit is never run here: the looper is not advanced after it
	@Test
	public void exitGameAsksBeforeClosing() throws Exception {
		startGame();
		SDK.exitGame();
		// The negative button closes without tracking; the positive button calls
		// protectSessionTracking once.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(igaw("protectSessionTracking").isEmpty());

		SDK.exitGame();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, igaw("protectSessionTracking").size());

		// A result with request code 512 calls the tracking again, making two.
		app.onActivityResult(512, 0, null);
		assertEquals(2, igaw("protectSessionTracking").size());
	}
}
