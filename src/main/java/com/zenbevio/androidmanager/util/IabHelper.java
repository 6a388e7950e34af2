/*
 * Talks to the Play billing service through its bound AIDL interface, for one-time "inapp" items.
 * startSetup must run first: it binds the service and stores the interface in mService, which
 * every later call reads, and a null there is reported as not set up (-1008). Inventory queries
 * and consumption run on new threads and post their results to the main thread. The purchase flow
 * instead starts the store's screen, and handleActivityResult finishes it with the request code
 * and listener that launchPurchaseFlow saved. A purchase is accepted only after verifyPurchase
 * checks it against the Base64 public key given to the constructor.
 */
package com.zenbevio.androidmanager.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing client (billing API version 3, "inapp" items only). It binds the
 * billing service, lists owned purchases, runs the purchase flow and consumes purchases. Purchase
 * data is trusted only when its signature verifies with the app's public key.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	/**
	 * Sent with every service call; isBillingSupported tells whether this version supports inapp
	 * items on the device.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	// Billing service response codes used here
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// 헬퍼 자체 오류 코드
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	/**
	 * These codes are negative, so they are told apart from the billing service's own response
	 * codes, which start at 0.
	 */
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	private static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	private static final int IABHELPER_MISSING_TOKEN = -1007;
	private static final int IABHELPER_NOT_SET_UP = -1008;

	// Keys of the billing service's bundles and intents
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so results produced on worker threads reach the listeners on the
	 * UI thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private boolean mDebugLog = false;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. Methods copy it into a local
	 * first, so a disconnect after the null check cannot turn it null in the middle of their work.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	// 진행 중인 결제의 요청 코드와 리스너 (handleActivityResult 에서 사용)
	private int mRequestCode = -1;
	/**
	 * Replaced by each launchPurchaseFlow call, so only the latest flow's listener receives
	 * purchase results.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context when there is one, so the bound service does not hold on
		// to an activity that may be destroyed.
		mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the billing service; the listener gets the isBillingSupported answer once it is
	 * connected, or failure 3 when the service cannot be bound.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// Runs inside the connection callback, which Android delivers on the main
					// thread, so the setup listener is also called there.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Setup successful.");
					} else {
						result = new IabResult(response, "Error checking for billing v3 support.");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				logDebug("Setup finished. " + result);
				if (listener != null) {
					listener.onIabSetupFinished(result);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}
		};

		// The explicit package limits the bind to the Play Store app; newer Android versions
		// reject implicit intents for binding services.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		boolean bound = false;
		try {
			// bindService can throw, for example a SecurityException. It is caught so that the
			// listener still gets the unavailable result below.
			bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (RuntimeException e) {
			logDebug("bindService failed: " + e);
		}
		// 바인딩 실패 시 결제 불가로 알린다.
		if (!bound && listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Lists the owned purchases on a worker thread; the listener is called on the main thread.
	 * Purchases whose signature does not verify are left out.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				// Created before the query, so the listener receives it even on failure. In that
				// case it may still hold purchases from pages read before the error.
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inv);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// A final copy is needed because the anonymous Runnable captures it.
				final IabResult fResult = result;
				logDebug("Query inventory finished. " + fResult);
				mMainHandler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onQueryInventoryFinished(fResult, inv);
						}
					}
				});
			}
		}, "IabHelper-queryInventory").start();
	}

	private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
		IInAppBillingService service = mService;
		if (service == null) {
			return new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
		}
		String continueToken = null;
		// Pages through the owned items. The first call passes a null token; each answer may carry
		// a continuation token that fetches the next page, and an empty or missing token ends the
		// loop.
		do {
			Bundle ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			if (ownedItems == null) {
				return new IabResult(IABHELPER_BAD_RESPONSE, "getPurchases() returned nothing.");
			}
			// An answer without a RESPONSE_CODE counts as OK.
			int response = ownedItems.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The data and signature lists are read by the same index, so they must have equal
			// sizes. For example, 3 data strings with 2 signatures reject the whole answer.
			if (ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST) == null || purchaseDataList == null || signatureList == null || purchaseDataList.size() != signatureList.size()) {
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
			}
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				String purchaseData = purchaseDataList.get(i);
				String signature = signatureList.get(i);
				// An unverified purchase is only skipped, so the overall result can still be
				// success with fewer items in the inventory.
				if (verifyPurchase(purchaseData, signature)) {
					inv.addPurchase(new Purchase(purchaseData, signature));
				} else {
					// 서명이 맞지 않는 구매는 목록에서 뺀다.
					logDebug("Purchase signature verification FAILED, left out: " + purchaseData);
				}
			}
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Asks the billing service for a buy intent and starts it; its result comes back through
	 * handleActivityResult under requestCode. A failure before that goes straight to the listener.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		// Saved before the service check, so even the immediate failures below reach this listener
		// through reportPurchase.
		mRequestCode = requestCode;
		mPurchaseListener = listener;

		IInAppBillingService service = mService;
		if (service == null) {
			reportPurchase(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
			return;
		}
		try {
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A null bundle is mapped to -1002 so that it falls into the same failure branch as an
			// error response.
			int response = buyIntentBundle == null ? IABHELPER_BAD_RESPONSE : buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// 7: 이미 보유한 아이템. 응답 코드 그대로 리스너에 전달한다.
				reportPurchase(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			if (pendingIntent == null) {
				reportPurchase(new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent in the response."), null);
				return;
			}
			logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
			// The store screen's result arrives in the activity's onActivityResult under
			// requestCode, and that method must pass it on to handleActivityResult. An empty
			// fill-in Intent and zero flags are sent.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			reportPurchase(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			reportPurchase(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Takes the purchase screen's result. Returns false when requestCode is not the purchase flow's,
	 * true once the result has been handled (the listener has been called).
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes belong to the activity's other screens; returning false
		// lets the caller handle them.
		if (requestCode != mRequestCode) {
			return false;
		}

		// Checked before the null-data test, so a cancel without data reports -1005, not -1002.
		if (resultCode == Activity.RESULT_CANCELED) {
			logDebug("Purchase canceled.");
			reportPurchase(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if (data == null) {
			reportPurchase(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result."), null);
			return true;
		}
		if (resultCode != Activity.RESULT_OK) {
			reportPurchase(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
			return true;
		}

		// An intent without the extra counts as OK.
		int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (responseCode != BILLING_RESPONSE_RESULT_OK) {
			reportPurchase(new IabResult(responseCode, "Problem purchasing item."), null);
			return true;
		}

		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		logDebug("Purchase data: " + purchaseData + ", signature: " + dataSignature);
		// Verified before parsing, so unsigned or tampered data never becomes a Purchase.
		if (!verifyPurchase(purchaseData, dataSignature)) {
			reportPurchase(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
			return true;
		}

		Purchase purchase;
		try {
			purchase = new Purchase(purchaseData, dataSignature);
		} catch (JSONException e) {
			reportPurchase(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			return true;
		}
		reportPurchase(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	/**
	 * Every purchase outcome passes through here. When the flow fails early, the listener is
	 * called at once on the caller's own thread.
	 */
	private void reportPurchase(IabResult result, Purchase purchase) {
		logDebug("Purchase finished. " + result);
		if (mPurchaseListener != null) {
			mPurchaseListener.onIabPurchaseFinished(result, purchase);
		}
	}

	/**
	 * Consumes the purchase on a worker thread; the listener is called on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				IInAppBillingService service = mService;
				// The token is checked first, so a missing token reports -1007 even when the
				// helper is not set up.
				if (purchase == null || TextUtils.isEmpty(purchase.getToken())) {
					result = new IabResult(IABHELPER_MISSING_TOKEN, "No purchase or purchase token to consume.");
				} else if (service == null) {
					result = new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
				} else {
					try {
						// Consuming clears ownership of the item in the Play billing service, so
						// the same sku can be bought again.
						int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
						if (response == BILLING_RESPONSE_RESULT_OK) {
							result = new IabResult(response, "Successful consume of sku " + purchase.getProductId());
						} else {
							result = new IabResult(response, "Error consuming sku " + purchase.getProductId());
						}
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
					}
				}
				final IabResult fResult = result;
				logDebug("Consume finished. " + fResult);
				mMainHandler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onConsumeFinished(purchase, fResult);
						}
					}
				});
			}
		}, "IabHelper-consume").start();
	}

	/** True when signature (Base64) is a SHA1withRSA signature of signedData by the app's key. */
	private boolean verifyPurchase(String signedData, String signature) {
		// Empty data, an empty signature or an empty key returns false without any crypto work.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64)) {
			return false;
		}
		try {
			// The key is decoded and parsed on every call. Malformed Base64, or bytes that are not
			// an X.509 key, throw and end in the catch as false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			// Bad Base64 in the signature also throws, and is counted as not verified.
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Signature check failed: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		// Off unless enableDebugLogging(true) has been called.
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
