/*
 * Runs the charge flow from SDK.charge through PayAct to the JSON handed to the charge callback,
 * for the Play billing path and for the store picked by market 1. setPaid decides whether a
 * purchase succeeds. The billing side keeps owned items in a static OWNED map, which tests read to
 * see a consume. A paid but unconsumed purchase is kept as a record: while it exists, a new charge
 * only shows a message, until callConsumePurchase runs. Analytics calls are read back from the
 * IGAW log tag.
 */
package com.zenbevio.androidmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.brarirex.hqg.GameTestBase;
import com.brarirex.hqg.sdk.SDK;
import com.syvonia.corelib.Utils;
import com.syvonia.corelib.cryptology.Base64Utils;
import com.gardetor.platform.PlatformServer;
import com.igaworks.IgawCommon;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.pdu.Response;
import com.smile.mudong.google.R;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends GameTestBase {
	/**
	 * orderId comes back as cpOrderId and productID as productID. pgPid is the store's product id,
	 * and role name, server id and price reach the auth data.
	 */
	private static final String ORDER = "{\"orderId\":\"CP-1\",\"roleUid\":\"r1\",\"roleName\":\"hero\",\"serverId\":\"s1\","
			+ "\"productID\":\"p60\",\"pgPid\":\"gold_60\",\"productCount\":60,\"price\":\"4.99\"}";
	private static final String UNCONSUMED_MSG = "정상결제 되었으나 미지급 아이템이 존재합니다. 고객센터에 문의하세요.";

	/** SDK.charge -> the plugin opens PayAct, whose store setup and purchase flow run on the looper. */
	private PayAct charge() {
		SDK.charge(ORDER);
		idle();
		IntentForResult pay = nextStarted();
		// PayAct is started for result with code 1119. It is opened from that intent, and the
		// looper is idled again so its setup runs.
		assertEquals(1119, pay.requestCode);
		PayAct act = open(PayAct.class, pay.intent);
		idle();
		return act;
	}

	/** Plays the Play purchase screen: the result it hands back to PayAct. */
	private static Intent purchaseScreenResult(PayAct pay) {
		IntentSenderRequest request = shadowOf(pay).getLastIntentSenderRequest();
		// The last IntentSender PayAct started wraps a PendingIntent, and the intent saved in it
		// is the screen's result.
		return shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
	}

	private static Map<?, ?> owned() throws Exception {
		// OWNED is a static field on a class loaded by name; a consume empties it.
		return (Map<?, ?>) getStatic(Class.forName("com.android.vending.billing.PlayStoreStandIn"), "OWNED");
	}

	private JSONObject chargeCallback(int index) throws Exception {
		// Waits until at least index plus one charge messages exist, then parses the one at index.
		waitUntil("charge callback", () -> lua(CHARGE_CB).size() > index);
		return json(lua(CHARGE_CB).get(index));
	}

	@Test
	public void unpaidChargeCallsBackResultCode0() throws Exception {
		startGame();
		PayAct pay = charge();

		assertEquals(0L, chargeCallback(0).get("resultCode"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void paidChargeGivesTheAuthDataThenWaitsForTheConsume() throws Exception {
		setPaid(true);
		startGame();
		PayAct pay = charge();
		// Code 10001 with RESULT_OK and the screen's intent completes the purchase.
		pay.onActivityResult(10001, Activity.RESULT_OK, purchaseScreenResult(pay));

		JSONObject result = chargeCallback(0);
		assertEquals(1L, result.get("resultCode"));
		assertEquals("CP-1", result.get("cpOrderId"));
		assertEquals("p60", result.get("productID"));
		// authKey and authData arrive URL-encoded. Decoded and opened, they hold the role, server,
		// price and the store purchase, whose orderId matches the callback's.
		JSONObject auth = PlatformServer.openPayAuthData(Utils.urlDecode((String) result.get("authKey")), Utils.urlDecode((String) result.get("authData")));
		assertEquals("hero", auth.get("role_name"));
		assertEquals("s1", auth.get("server_id"));
		assertEquals("4.99", auth.get("price"));
		assertEquals(result.get("orderId"), ((JSONObject) auth.get("purchase")).get("orderId"));
		assertEquals("gold_60", ((JSONObject) auth.get("purchase")).get("product_id"));
		assertTrue(ShadowLog.getLogsForTag("IGAW").stream().anyMatch(l -> l.msg.startsWith("purchase " + result.get("orderId") + " p60 Gold_60_4.99 4.99 gold_4.99")));

		// the unconsumed record only shows the message
		while(shadowOf(app).getNextStartedActivityForResult() != null);
		SDK.charge(ORDER);
		idle();
		// Started activities were drained just above, so null means the second charge started
		// nothing while the record is unconsumed.
		assertNull(shadowOf(app).peekNextStartedActivityForResult());
		assertEquals(UNCONSUMED_MSG, ShadowToast.getTextOfLatestToast());

		SDK.callConsumePurchase();
		waitUntil("consumed", () -> {
			try {
				return owned().isEmpty();
			} catch(Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Consuming empties OWNED and removes the saved google record.
		assertNull(Pgmp2Plugin.getInstance().pgmp2PlugGetPrefUnConsumePurchase("google"));
	}

	@Test
	public void purchaseFailuresCallBackResultCode0() throws Exception {
		setPaid(true);
		startGame();

		// a signature that does not verify (-1003): no record is kept
		PayAct forged = charge();
		Intent screen = purchaseScreenResult(forged);
		// The signature no longer matches the purchase data, so verification fails.
		screen.putExtra("INAPP_DATA_SIGNATURE", Base64Utils.encodeText("not the store's signature"));
		forged.onActivityResult(10001, Activity.RESULT_OK, screen);
		assertEquals(0L, chargeCallback(0).get("resultCode"));
		assertNull(Pgmp2Plugin.getInstance().pgmp2PlugGetPrefUnConsumePurchase("google"));

		// cancel on the purchase screen (-1005)
		PayAct cancelled = charge();
		cancelled.onActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertEquals(0L, chargeCallback(1).get("resultCode"));
		assertTrue(cancelled.isFinishing());

		// the item is already owned (7): the message, then the failure
		owned().clear();
		// Puts gold_60 into OWNED directly, so the next charge finds it already owned.
		IInAppBillingService.Stub.asInterface(null).getBuyIntent(3, app.getPackageName(), "gold_60", "inapp", "");
		charge();
		assertEquals(0L, chargeCallback(2).get("resultCode"));
		assertEquals(UNCONSUMED_MSG, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownedPurchaseAtStartIsConsumed() throws Exception {
		setPaid(true);
		// An item owned before startGame is consumed during start, and curPurchase then holds it.
		IInAppBillingService.Stub.asInterface(null).getBuyIntent(3, "com.smile.mudong.google", "gold_300", "inapp", "earlier");
		startGame();

		waitUntil("consumed at start", () -> {
			try {
				return owned().isEmpty();
			} catch(Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("gold_300", Pgmp2Plugin.getInstance().curPurchase.getProductId());
	}

	/** The game re-inited for the ONE store (market 1), with a fresh plugin. */
	private void initOneStore(String appkey, boolean dev) throws Exception {
		// Clears the static _plugin field so the plugin built by startGame is not reused.
		setStatic(Pgmp2Plugin.class, "_plugin", null);
		// The init code is Base64 of JSON with no, key and mk. With mk 1, the store type becomes
		// onestore_rel or onestore_dev depending on dev.
		String initCode = Base64Utils.encodeText("{\"no\":2,\"key\":\"" + appkey + "\",\"mk\":1}");
		assertEquals(1, Pgmp2Sdk.getInstance().initGame(initCode, "v", app, R.raw.gardetor_pgp_public, app, app, app, dev));
		idle();
	}

	private static String orderId(int index) throws Exception {
		return (String) json(lua(CHARGE_CB).get(index)).get("orderId");
	}

	@Test
	public void oneStoreConsumesASavedRecordAndPaysOncePerOrderId() throws Exception {
		startGame();
		org.json.JSONObject saved = new org.json.JSONObject().put("orderId", "TX-saved").put("payload", "p");
		// A saved record under onestore_rel is consumed during the store's init, leaving none.
		assertTrue(new Pgmp2Plugin().pgmp2PlugSetPrefUnConsumePurchase("onestore_rel", saved));
		initOneStore("M6NVN1YgYxI0r6IQ", false);
		assertEquals("onestore_rel", Pgmp2Plugin.getInstance().curStoreType);
		assertNull(Pgmp2Plugin.getInstance().pgmp2PlugGetPrefUnConsumePurchase("onestore_rel"));

		SDK.charge(ORDER);
		// setPaid is still false here, so this charge fails with resultCode 0.
		assertEquals(0L, chargeCallback(0).get("resultCode"));

		setPaid(true);
		SDK.charge(ORDER);
		JSONObject paid = chargeCallback(1);
		assertEquals(1L, paid.get("resultCode"));
		assertEquals("CP-1", paid.get("cpOrderId"));

		// the store answering the same transaction again is not paid twice
		Response again = new Response();
		again.result.code = "0000";
		again.result.txid = orderId(1);
		again.result.product.add(new Response.Product("gold_60"));
		Method onResponse = IapPlugin.AbsRequestCallback.class.getDeclaredMethod("onResponse", Response.class);
		onResponse.setAccessible(true);
		// The paid transaction's response is fed again to the plugin's private callback by
		// reflection. The charge messages stay at 2, so no second payment is reported.
		onResponse.invoke(field(Pgmp2Plugin.getInstance(), "mAbsRequestCallback"), again);
		assertEquals(2, lua(CHARGE_CB).size());

		// a release build ignores the replay switch
		SDK.callConsumePurchase();
		idle();
		Pgmp2Plugin.getInstance().useLatestPurchaseInfoCall();
		SDK.charge(ORDER);
		assertFalse(orderId(1).equals((String) chargeCallback(2).get("orderId")));
	}

	@Test
	public void devBuildReplaysTheLatestPurchaseInfo() throws Exception {
		// isDev is set before startGame, and initOneStore passes dev true, which selects
		// onestore_dev.
		setStatic(SDK.class, "isDev", true);
		startGame();
		initOneStore("cJ5havYVoUPeDf1T", true);
		assertEquals("onestore_dev", Pgmp2Plugin.getInstance().curStoreType);
		setPaid(true);
		SDK.charge(ORDER);
		chargeCallback(0);
		SDK.callConsumePurchase();
		idle();

		Pgmp2Plugin.getInstance().useLatestPurchaseInfoCall();
		SDK.charge(ORDER);
		// The charge after useLatestPurchaseInfoCall reuses the first order id and shows a toast.
		assertEquals(orderId(0), chargeCallback(1).get("orderId"));
		assertEquals("바로 전 결제정보를 이용한 결제입니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void analyticsCalls() throws Exception {
		startGame();
		Pgmp2Plugin plugin = Pgmp2Plugin.getInstance();
		// Three calls for tutorial leave exactly two matching log lines.
		plugin.firstTimeExperience("tutorial");
		plugin.firstTimeExperience("tutorial");
		plugin.reFirstTimeExperience("tutorial");
		plugin.retention("Login");

		assertEquals(2, ShadowLog.getLogsForTag("IGAW").stream().filter(l -> l.msg.equals("firstTimeExperience tutorial")).count());
		assertTrue(ShadowLog.getLogsForTag("IGAW").stream().anyMatch(l -> l.msg.equals("retention Login")));
		// Starting the game sets the notification icon style with the smallicon and largeicon
		// names.
		assertTrue(ShadowLog.getLogsForTag("IGAW").stream().anyMatch(l -> l.msg.startsWith("setNotificationIconStyle") && l.msg.contains("smallicon largeicon")));

		// a deferred link is opened as a browsable VIEW
		IgawCommon.getDeferredLinkListener().onReceiveDeeplink("hqg://event/7");
		Intent link = nextStarted().intent;
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("hqg://event/7", link.getDataString());
		assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
	}
}
