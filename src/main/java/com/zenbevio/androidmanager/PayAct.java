/*
 * Runs a single in-app purchase inside a dimmed, landscape-locked activity. onCreate reads the
 * product id and payload from the intent, then posts store setup to the main looper; setup builds
 * an IabHelper with the public key from PayConstants and, once it succeeds, launches the purchase
 * flow. onActivityResult hands results to the helper and closes the activity when the helper
 * claims one. The purchase listener reports failures to the plugin's pay listener and finishes the
 * activity. On success it builds a JSON receipt and reports it, using static fields in
 * PayConstants to hold the latest purchase info and the last reported order id so one order is not
 * reported twice.
 */
package com.zenbevio.androidmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.gardetor.pgmp2sdk.AppConst;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.zenbevio.androidmanager.util.IabHelper;
import com.zenbevio.androidmanager.util.IabResult;
import com.zenbevio.androidmanager.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAct extends Activity {
	private static final int HANDLER_GOOGLE_LOGIN = 1;

	/**
	 * Request code handed to the purchase flow in googlePurchase.
	 */
	static final int RC_REQUEST = 10001;
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	IabHelper mHelper;

	private boolean mResolvingError = false;
	/**
	 * Both stay null unless the extras contain a "productID" key; the payload is only read in that
	 * case.
	 */
	private String mPid = null;
	private String mPayload = null;

	private Activity mActivity;
	private static Handler sHandler;
	/**
	 * Set by CallAndroidInit; storeInit builds a helper only when this equals the Google Play
	 * store type.
	 */
	public String curStoreType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept so the purchase listener can show toasts on this activity and finish it.
		if (this.mActivity == null) {
			this.mActivity = this;
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.size() > 0) {
			if (extras.containsKey("productID")) {
				mPid = extras.getString("productID");
				mPayload = extras.getString("payload");
			}
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Dims whatever lies behind this window to 40 percent, so the activity shows as an overlay
		// over the caller.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.40f;
		getWindow().setAttributes(params);

		// The store type is fixed to Google Play here, which matches
		// PayConstants.STORE_TYPE_GOOGLE_PLAY.
		CallAndroidInit("google");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SMMPSDK", "SMMPSDK, onActivityResult2222");
		Log.d("SMMPSDK", "SMMPSDK, onActivityResult2222 requestCode = " + requestCode + "  resultCode= " + resultCode);

		boolean iabResult = false;
		if (mHelper != null) {
			// When the helper reports that it handled the result, the purchase flow is over, so
			// the activity closes.
			iabResult = mHelper.handleActivityResult(requestCode, resultCode, data);
			if (iabResult) {
				finish();
			}
		}

		// Only results the helper did not claim reach the superclass, including every result when
		// no helper was built.
		if (mHelper == null || !iabResult) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void storeInit() {
		// compareTo returns 0 only for equal strings; for any other store, mHelper stays null.
		if (curStoreType.compareTo(PayConstants.STORE_TYPE_GOOGLE_PLAY) == 0) {
			mHelper = new IabHelper(this, PayConstants.getGoogleBase64EncodedPublicKey());
			mHelper.enableDebugLogging(false);

			// The purchase is launched only after setup reports success; a failed setup runs
			// nothing further here.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d("SMMPSDK", "SMMPSDK, PayAct > storeInit. Setup finished.");

					if (result.isSuccess()) {
						if (mHelper == null) {
							return;
						} else {
							Log.d("SMMPSDK", "SMMPSDK, PayAct > storeInit. Setup finished2.");
							googlePurchase();
						}
					}
				}
			});
		}
	}

	public void CallAndroidInit(String store) {
		// A zero delay still queues the work as a separate main-thread message, so store setup
		// runs after the current message, such as onCreate, has finished.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				curStoreType = store;
				storeInit();
			}
		}, 0);
	}

	/**
	 * Needs a set-up mHelper; it is called only from the setup callback after a successful result.
	 */
	public void googlePurchase() {
		mHelper.launchPurchaseFlow(this, mPid, RC_REQUEST, mPurchaseFinishedListener, mPayload);
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("SMMPSDK", "SMMPSDK, Start OnIabPurchaseFinishedListener");

			// Every failure path reports "fail" to the plugin listener and finishes the activity
			// before returning.
			if (mHelper == null) {
				Log.d("SMMPSDK", "SMMPSDK, PayAct. OnIabPurchaseFinishedListener fail. mHelper : " + mHelper);

				Pgmp2Plugin.getInstance().mPgpPayListener.PurchaseFailListener("fail");

				if (mActivity != null) {
					mActivity.finish();
				}
				return;
			}

			if (result.isFailure()) {
				Log.d("SMMPSDK", "SMMPSDK, PayAct. OnIabPurchaseFinishedListener fail. result : " + result + ", response: " + result.getResponse());

				// 7: item already owned
				if (result.getResponse() == 7) {
					// The toast is posted to the main looper. It uses the SDK's
					// unconsumed-purchase message when that is non-null and non-empty, and the
					// built-in Korean text otherwise.
					Handler mHandler = new Handler(Looper.getMainLooper());
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							String msg = "정상결제 되었으나 미지급 아이템이 존재합니다. 고객센터에 문의하세요.";
							if (Pgmp2Sdk.getInstance().getUnConsumePurchaseMessage() != null && !Pgmp2Sdk.getInstance().getUnConsumePurchaseMessage().isEmpty()) {
								msg = Pgmp2Sdk.getInstance().getUnConsumePurchaseMessage();
							}
							Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
						}
					}, 0);
				}

				Pgmp2Plugin.getInstance().mPgpPayListener.PurchaseFailListener("fail");

				if (mActivity != null) {
					mActivity.finish();
				}
				return;
			}

			// Receipt fields the success listener gets: sku, order id, the raw receipt JSON,
			// developer payload and purchase token.
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("product_id", purchase.getProductId()); // sku
				jsonObj.put("orderId", purchase.getOrderId());
				jsonObj.put("receipt_json", purchase.getOriginalJson()); // json
																			// string
				jsonObj.put("payload", purchase.getDeveloperPayload());
				jsonObj.put("sign_token", purchase.getToken());

				// The plugin keeps this purchase object for later steps, before any success
				// callback runs.
				Pgmp2Plugin.getInstance().curPurchase = purchase;

				if (Pgmp2Plugin.getInstance().mPgpPayListener != null) {
					// When the plugin says so, the stored previous purchase info is reported
					// instead of this new receipt; jsonObj is then not sent.
					if (Pgmp2Plugin.getInstance().isLatestPurchaseInfoCallPurchaseSuccessListener()) {
						// 보관중인 직전 미지급 결제정보로 성공 콜백을 호출한다.

						Toast.makeText(mActivity, "바로 전 결제정보를 이용한 결제입니다.", Toast.LENGTH_LONG).show();

						Log.d("SMMPSDK", "SMMPSDK, PayAct(" + curStoreType + "). Use Latest PurchaseInfo." + (AppConst.isDEV() ? "(" + Pgmp2Plugin.getInstance().getPurchaseInfoOrderId(PayConstants.saveLatestPurchaseInfo) + ")" : ""));

						// BEFORE PURCHASE INFO ID
						String currentBeforePurchaseInfoOrderId = Pgmp2Plugin.getInstance().getPurchaseInfoOrderId(PayConstants.saveLatestPurchaseInfo);

						// onConsumeFinished() 콜백과 관게없이 미지급메시지
						// 저장하도록 한다.
						Pgmp2Plugin.getInstance().pgmp2PlugSetPrefUnConsumePurchase(curStoreType, PayConstants.saveLatestPurchaseInfo);

						Pgmp2Plugin.getInstance().mPgpPayListener.PurchaseSuccessListener(PayConstants.saveLatestPurchaseInfo);
						PayConstants.beforePurchaseInfoOrderId = currentBeforePurchaseInfoOrderId;

						Log.d("SMMPSDK", "SMMPSDK, PayAct(" + curStoreType + "). Call PurchaseSuccessListener.");
					} else {
						// 보관중인 미지급 정보를 최신 정보로 대체해 놓는다.
						PayConstants.saveLatestPurchaseInfo = jsonObj;

						// CURRENT PURCHASE INFO ID
						String currentPurchaseInfoOrderId = Pgmp2Plugin.getInstance().getPurchaseInfoOrderId(jsonObj);

						// BEFORE PURCHASE INFO ID
						String beforePurchaseInfoOrderId = PayConstants.beforePurchaseInfoOrderId;

						if (currentPurchaseInfoOrderId == null || currentPurchaseInfoOrderId.isEmpty() || beforePurchaseInfoOrderId == null || beforePurchaseInfoOrderId.isEmpty() || !currentPurchaseInfoOrderId.equals(beforePurchaseInfoOrderId)) {
							// 결제정보가 이전정보와 동일하지 않으면, 콜백 호출.
							// onConsumeFinished() 콜백과 관게없이 미지급메시지 저장하도록 한다.
							Pgmp2Plugin.getInstance().pgmp2PlugSetPrefUnConsumePurchase(curStoreType, jsonObj);

							Pgmp2Plugin.getInstance().mPgpPayListener.PurchaseSuccessListener(jsonObj);
							PayConstants.beforePurchaseInfoOrderId = currentPurchaseInfoOrderId;

							Log.d("SMMPSDK", "SMMPSDK, PayAct(" + curStoreType + "). Call PurchaseSuccessListener.");
						} else {
							// 이전 결제정보와 동일한 경우이므로 이미 결제 수행한 내역임으로
							// 콜백 호출하지 않는다.
							Log.d("SMMPSDK", "SMMPSDK, PayAct(" + curStoreType + "). Already Call PurchaseSuccessListener!!!! ");

							// The duplicate-order toast shows only in dev builds.
							if (AppConst.isDEV()) {
								Toast.makeText(mActivity, "이미 결제인증서버에 전송한 결제코드입니다.", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else {
					Log.d("SMMPSDK", "SMMPSDK, PayAct(" + curStoreType + "). OnIabPurchaseFinishedListener. mPgpPayListener is null.");
				}
			} catch (JSONException e) {
				// A JSON error is only printed. No callback is sent and the activity stays open.
				e.printStackTrace();
			}
		}
	};
}
