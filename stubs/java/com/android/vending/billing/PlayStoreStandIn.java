/* Stand-in for the Google Play Store's billing service (what IInAppBillingService.Stub.asInterface hands back), plain
 * and in memory. Unpaid by default: isBillingSupported 0, getBuyIntent RESPONSE_CODE 1 (user canceled), getPurchases 0
 * with the owned list (empty), consumePurchase of an unknown token 8. Only a test switches it to paid, by setting the
 * private static field "paid" through reflection; then getBuyIntent answers 7 for a sku already owned, or makes a
 * purchase record (fresh orderId and purchaseToken), signs its JSON text with the store's own RSA key (2048 bits, made
 * once per process, SHA1withRSA, Base64) and keeps it as owned until consumed, answering 0 with BUY_INTENT: a
 * PendingIntent for the purchase screen whose intent carries the result that screen hands back (RESPONSE_CODE 0,
 * INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE). getPurchases lists the owned records, consumePurchase of an owned token
 * removes it and answers 0. getPublicKeyBase64() is the X.509 public key (Base64) the platform server stand-in hands to
 * the game as base64EncodedPublicKey. The owned records are in the private static map "OWNED" (tests clear it). */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayStoreStandIn implements IInAppBillingService {
	private static final String TAG = "PlayStoreStandIn";
	private static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private static boolean paid = false;

	/** Owned (unconsumed) records by product ID. */
	private static final Map<String, Owned> OWNED = new LinkedHashMap<String, Owned>();

	private static final PlayStoreStandIn INSTANCE = new PlayStoreStandIn();
	private static final AtomicInteger requestCounter = new AtomicInteger();
	private static KeyPair keyPair;

	private static class Owned {
		final String token;
		final String json;
		final String signature;

		Owned(String token, String json, String signature) {
			this.token = token;
			this.json = json;
			this.signature = signature;
		}
	}

	private PlayStoreStandIn() {
	}

	public static PlayStoreStandIn getInstance() {
		return INSTANCE;
	}

	/** The store's public key, X.509, Base64 (no line breaks). */
	public static String getPublicKeyBase64() {
		return Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded());
	}

	private static synchronized KeyPair keyPair() {
		if (keyPair == null) {
			try {
				KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
				gen.initialize(2048);
				keyPair = gen.generateKeyPair();
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
		return keyPair;
	}

	private static String sign(String text) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initSign(keyPair().getPrivate());
			sig.update(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(sig.sign());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		Log.d(TAG, "isBillingSupported " + apiVersion + " " + packageName + " " + type);
		return 0;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		synchronized (OWNED) {
			for (Map.Entry<String, Owned> e : OWNED.entrySet()) {
				items.add(e.getKey());
				data.add(e.getValue().json);
				signatures.add(e.getValue().signature);
			}
		}
		Log.d(TAG, "getPurchases " + packageName + " " + type + ": " + items);
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		if (!paid) {
			Log.d(TAG, "getBuyIntent " + sku + ": unpaid, answers 1 (user canceled)");
			b.putInt("RESPONSE_CODE", 1);
			return b;
		}
		String json;
		String signature;
		synchronized (OWNED) {
			if (OWNED.containsKey(sku)) {
				Log.d(TAG, "getBuyIntent " + sku + ": already owned, answers 7");
				b.putInt("RESPONSE_CODE", 7);
				return b;
			}
			String token = "standin-token-" + UUID.randomUUID();
			JSONObject o = new JSONObject();
			try {
				o.put("orderId", "GPA.STANDIN-" + UUID.randomUUID());
				o.put("packageName", packageName);
				o.put("productId", sku);
				o.put("purchaseTime", System.currentTimeMillis());
				o.put("purchaseState", 0);
				o.put("developerPayload", developerPayload);
				o.put("purchaseToken", token);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			json = o.toString();
			signature = sign(json);
			OWNED.put(sku, new Owned(token, json, signature));
		}
		Log.d(TAG, "getBuyIntent " + sku + ": paid, purchase " + json);

		// 결제 화면이 돌려줄 결과를 담은 인텐트.
		Intent screenIntent = new Intent(ACTION_PURCHASE);
		screenIntent.setPackage("com.android.vending");
		screenIntent.putExtra("RESPONSE_CODE", 0);
		screenIntent.putExtra("INAPP_PURCHASE_DATA", json);
		screenIntent.putExtra("INAPP_DATA_SIGNATURE", signature);
		Context context = ActivityThread.currentApplication();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCounter.incrementAndGet(), screenIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", pendingIntent);
		return b;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		synchronized (OWNED) {
			for (Map.Entry<String, Owned> e : OWNED.entrySet()) {
				if (e.getValue().token.equals(purchaseToken)) {
					OWNED.remove(e.getKey());
					Log.d(TAG, "consumePurchase " + purchaseToken + ": consumed " + e.getKey());
					return 0;
				}
			}
		}
		Log.d(TAG, "consumePurchase " + purchaseToken + ": not owned, answers 8");
		return 8;
	}
}
