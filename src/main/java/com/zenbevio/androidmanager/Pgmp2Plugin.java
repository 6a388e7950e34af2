/*
 * Connects a game engine's payment and tracking calls to Android store billing and the Igaworks
 * SDK through one shared instance. init stores the activity and listener, then CallAndroidInit
 * posts storeInit to the main thread, which picks the billing backend from curStoreType and
 * reports a purchase left unconsumed from an earlier run through NotCompleteConsumeListener.
 * CallPurchase refuses a new purchase while an unconsumed record sits in shared preferences;
 * otherwise it dispatches by store type, and OneStore results arrive in mAbsRequestCallback, which
 * saves the record and calls PurchaseSuccessListener. CallConsumePurchase deletes that record and
 * finishes consumption. The Igaworks methods forward session, purchase, retention and push
 * settings, with one-time events guarded by flags kept in preferences.
 */
package com.zenbevio.androidmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.syvonia.corelib.SimpleJSONUtils;
import com.syvonia.corelib.Utils;
import com.syvonia.corelib.cryptology.Base64Utils;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductCategoryModel;
import com.igaworks.commerce.IgawCommerceProductModel;
import com.igaworks.interfaces.DeferredLinkListener;
import com.igaworks.liveops.IgawLiveOps;
import com.gardetor.pgmp2sdk.AppConst;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.gardetor.pgmp2sdk.lib.SharedPreferencesUtils;
import com.gardetor.pgmp2sdk.model.AppInfoVO;
import com.gardetor.pgmp2sdk.model.InitGameVO;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;
import com.zenbevio.androidmanager.util.IabHelper;
import com.zenbevio.androidmanager.util.IabResult;
import com.zenbevio.androidmanager.util.Inventory;
import com.zenbevio.androidmanager.util.Purchase;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제(구글, 원스토어) 및 Igaworks 연동 플러그인.
 */
public class Pgmp2Plugin {

    /**
     * Shared instance, created on the first getInstance call and returned on every later call.
     */
    private static Pgmp2Plugin _plugin = null;

    /**
     * Activity used for billing, toasts and Igaworks calls; init replaces it on each call, and the
     * Igaworks methods fill it from Pgmp2Sdk.getCurAct only while it is still null.
     */
    private Activity mActivity;
    /**
     * init assigns this only while it is null, so the first listener given stays in place for
     * later init calls.
     */
    public PgpPayListener mPgpPayListener;// < Unity -> Android CallBack 인터페이스.

    public static Pgmp2Plugin getInstance() {
        if (_plugin == null) {
            _plugin = new Pgmp2Plugin();
        }
        return _plugin;
    }

    /********************************************************************************************
     * 결제 관련 부분.
     * ******************************************************************************************/
    public String curStoreType;
    /**
     * Google purchase that the inventory query found unconsumed; CallConsumePurchase passes it to
     * consumeAsync, and in this class only mGotInventoryListener assigns it.
     */
    public Purchase curPurchase;

    /**
     * Payload of the latest CallPurchase; oneStorePurchase sends it as the payment's bp info and
     * onResponse copies it into the success JSON.
     */
    private static String g_payload = null;

    static final int RC_REQUEST = 10001;
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final int HANDLER_GOOGLE_LOGIN = 1;

    private boolean mResolvingError = false;
    /**
     * Google billing helper, built once in storeInit and reused on later inits; the billing
     * callbacks stop early when it is null.
     */
    IabHelper mHelper;
    /**
     * OneStore plugin, obtained in development or release mode by storeInit; oneStorePurchase
     * needs storeInit to have set it first.
     */
    private IapPlugin mPlugin;

    /**
     * Product id kept in a static so the runnable posted by CallPurchase can read it after
     * CallPurchase has returned.
     */
    private static String g_pid = null;
    private static int g_price = 0;
    private static Handler sHandler;

    /**
     * Counts storeInit runs; because it is incremented before the checks, the first run sees 1 and
     * the OneStore unconsumed check, which needs a value below 2, runs only then.
     */
    private int callAndroidInitCount = 0;

    /** 스토어 초기화 */
    public void init(Activity act, PgpPayListener listener, String storeType) {
        // The activity is replaced every time, but the listener is kept if one is already set.
        mActivity = act;
        if(mPgpPayListener == null) {
            mPgpPayListener = listener;
        }
        // Store setup is posted to the main thread instead of running inside init.
        CallAndroidInit(storeType);
    }

    /** 스토어별 결제 모듈 초기화 */
    public void storeInit() {

        // Incremented first so the count-based checks below see this run included.
        callAndroidInitCount++;
        Log.d("SMMPSDK", "SMMPSDK, Execute storeInit(). count : " + callAndroidInitCount);

        /** 원스토어 개발모드 결제 여부를 읽음. */
        int onestore_is_dev_pay = 0;
        // A missing map, missing key or any exception leaves the dev-pay flag at 0, so the
        // store-type branches decide the mode.
        try {
            InitGameVO initGameVO = Pgmp2Sdk.getInstance().getInitGameVO();
            if(initGameVO != null && initGameVO.getGoogleApiMap() != null) {
                onestore_is_dev_pay = initGameVO.getGoogleApiMap().getInt("onestore_is_dev_pay");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Branch order matters: "google" wins first; then a dev-pay flag of 1 forces OneStore
        // development mode for any other store type, even "onestore_rel"; only then is the type
        // matched. An unmatched type sets up no billing plugin. curStoreType must be non-null
        // here, and CallAndroidInit assigns it just before calling.
        if(curStoreType.compareTo("google") == 0) {

            try {
                // Initialize In-App Billing.
                if (mHelper == null)
                    mHelper = new IabHelper(mActivity, PayConstants.getGoogleBase64EncodedPublicKey());

                // enable debug logging (for a production application, you should set this to false).
                // IabHelper 로그 출력 설정. 개발시만 true 배포시 false
                mHelper.enableDebugLogging(false);

                // Start setup. This is asynchronous and the specified listener will be called
                // once setup completes.
                // Specified in the onIabSetupFinished() method below.
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        Log.d("SMMPSDK", "SMMPSDK, Pgmp2Plug > storeInit. Setup finished.");
                        // The inventory is queried only on success and while the helper still
                        // exists; a failed setup reports nothing to the listener.
                        if (result.isSuccess() && mHelper != null) {
                            Log.d("SMMPSDK", "SMMPSDK, Pgmp2Plug > storeInit. Setup finished2.");
                            // 상품 정보를 갖고온다. -> mGotInventoryListener.
                            // App 에서 내부적으로 소진하지 않은 상품이 있는지 확인.
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        }
                    }
                });

            } catch(Exception e) {
                e.printStackTrace();
                if(AppConst.isDEV()) {
                    Log.d("SMMPSDK", "SMMPSDK, Pgmp2Plug > storeInit. IabHelper.startSetup Error !!! ");
                }
            }
        } else if(onestore_is_dev_pay == 1){ // 스토어 결제 개발모드.
            Log.d("SMMPSDK", "SMMPSDK, " + curStoreType + ". OneStore Pay, Only DEVELOPMENT_MODE!!!");
            // Development mode is chosen here regardless of curStoreType, because the dev-pay flag
            // was set.
            mPlugin = IapPlugin.getPlugin(mActivity, "development");
            // 결제 미소비 건이 있는지 확인한다.
            try {
                // Reads the record saved under this store type's key by onResponse.
                JSONObject appJsonObj = pgmp2PlugGetPrefUnConsumePurchase(curStoreType);
                // Example: first init gives count 1, so the record is checked; a second init in
                // the same process gives count 2, so it is neither redelivered nor deleted.
                if (callAndroidInitCount < 2) {// 첫 초기화 때만 확인한다.
                    // When a record exists and a listener is set, it is handed back for
                    // redelivery; otherwise the key is deleted, including when a record exists but
                    // no listener is set.
                    if (appJsonObj != null && appJsonObj.length() > 0 && mPgpPayListener != null) {
                        Log.d("SMMPSDK", "SMMPSDK, " + curStoreType + ". App Start > Call NotCompleteConsumeListener.");
                        mPgpPayListener.NotCompleteConsumeListener(appJsonObj);
                    } else {
                        Log.d("SMMPSDK", "SMMPSDK, " + curStoreType + ". App Start > DeletePrefUnConsumePurchase.");
                        pgmp2PlugDeletePrefUnConsumePurchase(curStoreType);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(curStoreType.compareTo("onestore_rel") == 0) { // 실서버.
            // Release mode, reached only when the dev-pay flag is not 1.
            mPlugin = IapPlugin.getPlugin(mActivity, "release");
            // 결제 미소비 건이 있는지 확인한다.
            try {
                JSONObject appJsonObj = pgmp2PlugGetPrefUnConsumePurchase(curStoreType);
                if (callAndroidInitCount < 2) {// 첫 초기화 때만 확인한다.
                    if (appJsonObj != null && appJsonObj.length() > 0 && mPgpPayListener != null) {
                        Log.d("SMMPSDK", "SMMPSDK, " + curStoreType + ". App Start > Call NotCompleteConsumeListener.");
                        mPgpPayListener.NotCompleteConsumeListener(appJsonObj);
                    } else {
                        Log.d("SMMPSDK", "SMMPSDK, " + curStoreType + ". App Start > DeletePrefUnConsumePurchase.");
                        pgmp2PlugDeletePrefUnConsumePurchase(curStoreType);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(curStoreType.compareTo("onestore_dev") == 0) { // 개발서버.
            // Development mode selected by the "onestore_dev" store type.
            mPlugin = IapPlugin.getPlugin(mActivity, "development");
            // 결제 미소비 건이 있는지 확인한다.
            try {
                JSONObject appJsonObj = pgmp2PlugGetPrefUnConsumePurchase(curStoreType);
                if (callAndroidInitCount < 2) {// 첫 초기화 때만 확인한다.
                    if (appJsonObj != null && appJsonObj.length() > 0 && mPgpPayListener != null) {
                        Log.d("SMMPSDK", "SMMPSDK, " + curStoreType + ". App Start > Call NotCompleteConsumeListener.");
                        mPgpPayListener.NotCompleteConsumeListener(appJsonObj);
                    } else {
                        Log.d("SMMPSDK", "SMMPSDK, " + curStoreType + ". App Start > DeletePrefUnConsumePurchase.");
                        pgmp2PlugDeletePrefUnConsumePurchase(curStoreType);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 메인 스레드에서 스토어 타입을 설정하고 초기화 */
    public void CallAndroidInit(final String storeType) {
        // A zero-delay post on the main looper runs on a later pass of the main thread, after the
        // caller returns; curStoreType is assigned inside the runnable so storeInit always reads
        // the new value.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                curStoreType = storeType;
                storeInit();
            }
        }, 0);
    }

    /** 구글 미소비 구매 확인 리스너 */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                // Scans the Google inventory for an owned, unconsumed product and hands the first
                // one to the listener.
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    try {
                        // Have we been disposed of in the meantime? If so, quit.
                        if (mHelper == null) return;

                        // Is it a failure? 아이템 정보 갖고오기 실패
                        if (result.isFailure()) {
                            // A failed query reports nothing to the listener.
                            return;
                        }

                        // 처리하지 않은 상품이 있는지 확인.
                        List<String> pids = PayConstants.getGoogleInAppProducts();
                        if (AppConst.isDEV()) {
                            Log.d("SMMPSDK", "SMMPSDK, pids : " + pids);
                        }
                        if (pids != null && pids.size() > 0) {
                            for (Iterator<String> iter = pids.iterator(); iter.hasNext(); ) {
                                String pid = iter.next();
                                // A non-null result means the product is owned and has not been
                                // consumed.
                                Purchase tPurchase = inventory.getPurchase(pid);
                                if (tPurchase != null) {
                                    // 첫 미소비 건을 리스너로 전달한다.
                                    // Unity -> Android CallBack.
                                    curPurchase = tPurchase;
                                    // Uses the same keys as the OneStore success JSON, so the
                                    // listener handles one shape for both stores.
                                    JSONObject appJsonObj = new JSONObject();
                                    try {
                                        appJsonObj.put("product_id", tPurchase.getProductId());
                                        appJsonObj.put("orderId", tPurchase.getOrderId());
                                        appJsonObj.put("receipt_json", tPurchase.getOriginalJson());
                                        appJsonObj.put("payload", tPurchase.getDeveloperPayload());
                                        appJsonObj.put("sign_token", tPurchase.getToken());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (mPgpPayListener != null) {
                                        Log.d("SMMPSDK", "SMMPSDK, " + curStoreType + ". Call NotCompleteConsumeListener.");
                                        mPgpPayListener.NotCompleteConsumeListener(appJsonObj);
                                    }

                                    // Returns after the first hit: with unconsumed A and B in list
                                    // order, only A is reported, and B waits for a later inventory
                                    // query.
                                    return;
                                }
                            }
                        }

                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                }
            };

    // 상품 소비 시 호출. Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Turns the Google consume result into the string "success" or "fail" for
        // CompleteConsumeListener.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("SMMPSDK", "SMMPSDK, Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) { // 상품 소진 성공.

                if (mPgpPayListener != null) {
                    mPgpPayListener.CompleteConsumeListener("success");
                }
            } else {
                if (mPgpPayListener != null) {
                    mPgpPayListener.CompleteConsumeListener("fail");
                }
            }
        }
    };

    /**
     * Receives OneStore payment results requested by oneStorePurchase and turns them into listener
     * calls.
     */
    private IapPlugin.AbsRequestCallback mAbsRequestCallback = new IapPlugin.AbsRequestCallback() {
        @Override
        public void onError(String reqid, String errcode, String errmsg) {

            if (mPgpPayListener != null) {
                mPgpPayListener.PurchaseFailListener("fail");
            }
            if (AppConst.isDEV()) {
                Log.d("SMMPSDK", "SMMPSDK, OneStore onError. SetPurchaseResult : fail");
            }
        }

        @Override
        protected void onResponse(Response response) {
            // Result code "0000" is treated as success; any other code takes the fail branch at
            // the end.
            if ("0000".equals(response.result.code)) {

                try {
                    JSONObject appJsonObj = new JSONObject();

                    // Only the first product in the response is recorded.
                    appJsonObj.put("product_id", response.result.product.get(0).id);
                    appJsonObj.put("orderId", response.result.txid);
                    // Stores the Response object itself as the value, not a JSON string built from
                    // it.
                    appJsonObj.put("receipt_json", response);
                    appJsonObj.put("payload", g_payload);
                    appJsonObj.put("sign_token", response.result.receipt);

                    if (mPgpPayListener != null) {
                        // 직전 결제정보 재사용 모드.
                        if(Pgmp2Plugin.getInstance().isLatestPurchaseInfoCallPurchaseSuccessListener()) {
                            Toast.makeText(mActivity, "바로 전 결제정보를 이용한 결제입니다.", Toast.LENGTH_LONG).show();
                            Log.d("SMMPSDK", "SMMPSDK, Pgmp2Plug(" + curStoreType + "). Use Latest PurchaseInfo." + (AppConst.isDEV()?"(" + Pgmp2Plugin.getInstance().getPurchaseInfoOrderId(PayConstants.saveLatestPurchaseInfo) + ")":""));

                            String curOrderId = getPurchaseInfoOrderId(PayConstants.saveLatestPurchaseInfo);
                            pgmp2PlugSetPrefUnConsumePurchase(curStoreType, PayConstants.saveLatestPurchaseInfo);
                            mPgpPayListener.PurchaseSuccessListener(PayConstants.saveLatestPurchaseInfo);

                            PayConstants.beforePurchaseInfoOrderId = curOrderId;
                            Log.d("SMMPSDK", "SMMPSDK, Pgmp2Plug(" + curStoreType + "). Call PurchaseSuccessListener and set before-OrderId.");

                            return;
                        }

                        // 같은 주문번호의 중복 전송 방지.
                        PayConstants.saveLatestPurchaseInfo = appJsonObj;

                        // getPurchaseInfoOrderId returns "" when the key is missing, and the check
                        // below never matches an empty id, so such results are always delivered.
                        String curOrderId = getPurchaseInfoOrderId(appJsonObj);
                        // Example: txid "T1" is delivered and remembered; another response with
                        // "T1" is only logged, with no record written and no listener call, until
                        // clearBeforePurchaseInfoOrderId resets the remembered id.
                        if(curOrderId != null && !curOrderId.isEmpty() && PayConstants.beforePurchaseInfoOrderId != null
                                && !PayConstants.beforePurchaseInfoOrderId.isEmpty() && curOrderId.equals(PayConstants.beforePurchaseInfoOrderId)) {
                            Log.d("SMMPSDK", "SMMPSDK, Pgmp2Plug(" + curStoreType + "). Already Call PurchaseSuccessListener!!!! ");
                            if(AppConst.isDEV()) {
                                Toast.makeText(mActivity, "이미 결제인증서버에 전송한 결제코드입니다.", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // The record is written before the listener call, so if the app stops
                            // before consumption, the next storeInit or CallPurchase still finds
                            // it.
                            pgmp2PlugSetPrefUnConsumePurchase(curStoreType, appJsonObj);

                            // Unity -> Android CallBack.
                            mPgpPayListener.PurchaseSuccessListener(appJsonObj);

                            // Remembered only after delivery, for the duplicate check on the next
                            // response.
                            PayConstants.beforePurchaseInfoOrderId = curOrderId;
                            Log.d("SMMPSDK", "SMMPSDK, Pgmp2Plug(" + curStoreType + "). Call PurchaseSuccessListener and set before-OrderId.");
                        }
                    } else {
                        Log.d("SMMPSDK", "SMMPSDK, Pgmp2Plug(" + curStoreType + "). onResponse. mPgpPayListener is null.");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Non-success result codes report "fail" without the code.
                if (mPgpPayListener != null) {
                    mPgpPayListener.PurchaseFailListener("fail");
                }
                if (AppConst.isDEV()) {
                    Log.d("SMMPSDK", "SMMPSDK, Pgmp2Plug(" + curStoreType + ") onResponse. SetPurchaseResult : fail");
                }
            }
        }


    };

    // 모든 결제 항목에 해당됨.
    public void CallPurchase(String pid, String payload) {
        // Entry point for every purchase; it either blocks on a pending record or dispatches to
        // the store type's purchase method.
        Log.d("SMMPSDK", "SMMPSDK, Pgmp2Plug(" + curStoreType + "). CallPurchase." + (AppConst.isDEV()?"(pid: " + pid + ", payload: " + payload + ")":""));

        // A saved unconsumed record blocks any new purchase: a toast is shown and no listener
        // method is called.
        JSONObject appJsonObj = pgmp2PlugGetPrefUnConsumePurchase(curStoreType);
        if (appJsonObj != null && appJsonObj.length() > 0){
            // 미소비 결제인증건이 있다면.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String s = "정상결제 되었으나 미지급 아이템이 존재합니다. 고객센터에 문의하세요.";
                    // A non-empty message from Pgmp2Sdk replaces the default toast text.
                    if(Pgmp2Sdk.getInstance().getUnConsumePurchaseMessage() != null && !Pgmp2Sdk.getInstance().getUnConsumePurchaseMessage().isEmpty()) {
                        s = Pgmp2Sdk.getInstance().getUnConsumePurchaseMessage();
                    }
                    Toast.makeText(mActivity, s, Toast.LENGTH_LONG).show();
                }
            }, 0);
        } else {
            // Saved in statics because the posted runnable and the OneStore callback read them
            // later.
            g_pid = pid;
            g_payload = payload;

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Dispatch: "google" opens PayAct, "onestore_rel" or "onestore_dev" sends a
                    // OneStore request, and any other type goes to culturePurchase.
                    if(curStoreType.compareTo("google") == 0) {
                        googlePurchase(g_pid);
                    } else if(curStoreType.compareTo("onestore_rel") == 0 || curStoreType.compareTo("onestore_dev") == 0) {
                        oneStorePurchase(g_pid);
                    } else {
                        culturePurchase(g_pid);
                    }
                }
            }, 0);
        }
    }

    // 직전 결제정보 재사용 여부. 개발 모드이고 저장된 결제정보가 있을 때만 true.
    protected boolean isLatestPurchaseInfoCallPurchaseSuccessListener() {
        // True only when the flag is on, a saved result exists and the build is dev. Example: flag
        // on with a saved result gives true in a dev build and false in a release build.
        boolean sw = PayConstants.isLatestPurchaseInfo_Call_PurchaseSuccessListener;
        if(AppConst.isDEV()) {
            Log.d("SMMPSDK", "SMMPSDK, Pgmp2Plug(" + curStoreType + ").isLatestPurchaseInfoCallPurchaseSuccessListener.(" + sw + ")");
        }
        if(PayConstants.saveLatestPurchaseInfo == null) {
            sw = false;
        }

        if(AppConst.isDEV()) {
            Log.d("SMMPSDK", "SMMPSDK, Pgmp2Plug(" + curStoreType + ").info: " + (PayConstants.saveLatestPurchaseInfo != null?PayConstants.saveLatestPurchaseInfo.toString():"null"));
        }
        if(!AppConst.isDEV()) {
            sw = false;
        }

        return sw;
    }

    // 직전 결제정보 재사용을 켠다.
    public void useLatestPurchaseInfoCall() {
        // Read by isLatestPurchaseInfoCallPurchaseSuccessListener, which still ignores it outside
        // dev builds.
        PayConstants.isLatestPurchaseInfo_Call_PurchaseSuccessListener = true;
        if(AppConst.isDEV()) {
            Log.d("SMMPSDK", "SMMPSDK, Pgmp2Plug(" + curStoreType + ").use LatestPurchaseInfoCall ");
        }
    }

    // 직전 결제정보 재사용을 끈다.
    public void nouseLatestPurchaseInfoCall() {
        PayConstants.isLatestPurchaseInfo_Call_PurchaseSuccessListener = false;
        if(AppConst.isDEV()) {
            Log.d("SMMPSDK", "SMMPSDK, Pgmp2Plug(" + curStoreType + ").nouse LatestPurchaseInfoCall ");
        }
    }

    // 기타 상태값 반환.
    public boolean isLatestPurchaseCallPurchaseSuccessListener() {
        return PayConstants.isLatestPurchaseInfo_Call_PurchaseSuccessListener;
    }

    /**
     * Returns the shared PayConstants object itself, so changes made by the caller affect later
     * replays.
     */
    public JSONObject getSaveLatestPurchaseInfo() {
        return PayConstants.saveLatestPurchaseInfo;
    }

    // 결제 소비 처리.
    public void CallConsumePurchase() {
        // Deletes the local record first, then completes consumption with the store on the main
        // thread.
        Log.d("SMMPSDK", "SMMPSDK, Pgmp2Plug(" + curStoreType + "). CallConsumePurchase() ");

        // 미소비 아이템 로컬에서 삭제.
        pgmp2PlugDeletePrefUnConsumePurchase(curStoreType);

        // 실제 구글, 원스토어 정산처리.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Google consumes curPurchase and answers through mConsumeFinishedListener,
                    // with no answer if the helper is null; OneStore makes no store call and
                    // reports success at once; other types get no callback.
                    if (curStoreType.equals("google")) { // 구글
                        if (mHelper != null) {
                            mHelper.consumeAsync(curPurchase, mConsumeFinishedListener);
                        }
                    } else if(curStoreType.equals("onestore_rel") ||curStoreType.equals("onestore_dev")) { //  원스토어
                        if (mPgpPayListener != null) {
                            mPgpPayListener.CompleteConsumeListener("success");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    /** 원스토어 결제 함수 */
    public void oneStorePurchase(String pid) {
        // Reads g_pid and g_payload instead of the pid argument; mPlugin must already be set by
        // storeInit.
        Log.d("SMMPSDK", "SMMPSDK, oneStorePurchase");
        PaymentParams params = new PaymentParams.Builder(PayConstants.getOneStoreAppId(), g_pid).addBpInfo(g_payload).build();
        mPlugin.sendPaymentRequest(mAbsRequestCallback, params);
    }

    /** 구글 결제 함수 */
    public void googlePurchase(String pid) {

        // Google payment runs in PayAct, started for result with request code 1119; the flags
        // bring an existing PayAct to the top instead of stacking a new one.
        Intent myIntent = new Intent(mActivity, PayAct.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        myIntent.putExtra("productID", pid);
        myIntent.putExtra("payload", g_payload);
        mActivity.startActivityForResult(myIntent, 1119);

    }

    /** 컬처랜드 결제 함수 */
    public void culturePurchase(String pid) {

    }

    /**
     * Returns the orderId string, "" when the key is absent, or null only if reading the value
     * throws.
     */
    public String getPurchaseInfoOrderId(JSONObject paramJson) {
        String retData = null;
        try {
            if(paramJson.has("orderId")) retData = paramJson.getString("orderId");
            else retData = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * Same contract as getPurchaseInfoOrderId, for the payload key.
     */
    public String getPurchaseInfoPayLoad(JSONObject paramJson) {
        String retData = null;
        try {
            if(paramJson.has("payload")) retData = paramJson.getString("payload");
            else retData = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * After this, a response with the previously delivered order id is delivered again.
     */
    public void clearBeforePurchaseInfoOrderId() {
        PayConstants.beforePurchaseInfoOrderId = null;
    }

    // 스토어 타입 구분이 필요함.
    protected JSONObject pgmp2PlugGetPrefUnConsumePurchase(String curStoreType)
    {
        // Key format, for example store "google" and app number 123: "google_unconsume_123_dev" in
        // dev builds and "google_unconsume_123_" otherwise. The value is the Base64 text of the
        // JSON. Returns null when nothing is saved or the app info, context or store type is
        // missing.
        JSONObject resjson = null;

        try
        {
            String key = null;
            AppInfoVO appInfoVO = Pgmp2Sdk.getInstance().getAppInfoVO();
            Context curCtx = Pgmp2Sdk.getInstance().getCurCtx();
            // Only "google", "onestore_rel" and "onestore_dev" produce a key, all with the same
            // format.
            if(appInfoVO != null && curCtx != null && curStoreType != null) {
                if(curStoreType.compareTo("google") == 0) { // 구글
                    key = (new StringBuilder(curStoreType)).append("_").append("unconsume_").append(appInfoVO.getAppno()).append("_").append(AppConst.isDEV()?"dev":"").toString();
                } else if(curStoreType.compareTo("onestore_rel") == 0 || curStoreType.compareTo("onestore_dev") == 0) { // 원스토어
                    key = (new StringBuilder(curStoreType)).append("_").append("unconsume_").append(appInfoVO.getAppno()).append("_").append(AppConst.isDEV()?"dev":"").toString();
                }

                String valueStr = SharedPreferencesUtils.getInstance().read(key, curCtx);
                if(valueStr != null && !valueStr.isEmpty()) {
                    valueStr = Base64Utils.decodeText(valueStr);
                    if(AppConst.isDEV()) {
                        Log.d("SMMPSDK", "SMMPSDK, Pref UnConsumePurchase value : " + valueStr);
                    }

                    resjson = SimpleJSONUtils.pgmp2PlugParsingJSON(valueStr);
                    if(AppConst.isDEV()) {
                        Log.d("SMMPSDK", "SMMPSDK, Read UnConsumePurchase : " + key + ", " + resjson.toString());
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return resjson;

    }

    /**
     * Saves appjson as Base64 text under the store type's key; empty JSON is not saved, and true
     * means the preferences write reported success.
     */
    protected boolean pgmp2PlugSetPrefUnConsumePurchase(String curStoreType, JSONObject appjson)
    {
        boolean sw = false;

        try
        {
            String key = null;
            AppInfoVO appInfoVO = Pgmp2Sdk.getInstance().getAppInfoVO();
            Context curCtx = Pgmp2Sdk.getInstance().getCurCtx();
            if(appInfoVO != null && curCtx != null && appjson != null && appjson.length() > 0 && curStoreType != null) {
                if(curStoreType.compareTo("google") == 0) { // 구글
                    key = (new StringBuilder(curStoreType)).append("_").append("unconsume_").append(appInfoVO.getAppno()).append("_").append(AppConst.isDEV()?"dev":"").toString();
                } else if(curStoreType.compareTo("onestore_rel") == 0 || curStoreType.compareTo("onestore_dev") == 0) { // 원스토어
                    key = (new StringBuilder(curStoreType)).append("_").append("unconsume_").append(appInfoVO.getAppno()).append("_").append(AppConst.isDEV()?"dev":"").toString();
                }

                if(SharedPreferencesUtils.getInstance().write(key, Base64Utils.encodeText(appjson.toString()), curCtx)) {
                    sw = true;
                    if(AppConst.isDEV()) {
                        Log.d("SMMPSDK", "SMMPSDK, Create UnConsumePurchase : " + key + ", " + appjson.toString());
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return sw;
    }

    /**
     * Removes the store type's unconsumed record; returns true only when removeAll reports
     * success, and false on any exception.
     */
    protected boolean pgmp2PlugDeletePrefUnConsumePurchase(String curStoreType)
    {
        boolean sw = false;
        try
        {
            String key = null;
            AppInfoVO appInfoVO = Pgmp2Sdk.getInstance().getAppInfoVO();
            Context curCtx = Pgmp2Sdk.getInstance().getCurCtx();
            if(appInfoVO != null && curCtx != null && curStoreType != null) {
                if(curStoreType.compareTo("google") == 0) {
                    key = (new StringBuilder(curStoreType)).append("_").append("unconsume_").append(appInfoVO.getAppno()).append("_").append(AppConst.isDEV()?"dev":"").toString();
                } else if(curStoreType.compareTo("onestore_rel") == 0 || curStoreType.compareTo("onestore_dev") == 0) {
                    key = (new StringBuilder(curStoreType)).append("_").append("unconsume_").append(appInfoVO.getAppno()).append("_").append(AppConst.isDEV()?"dev":"").toString();
                }

                if(SharedPreferencesUtils.getInstance().removeAll(key, curCtx)) {
                    sw = true;
                }
                if(AppConst.isDEV()) {
                    Log.d("SMMPSDK", "SMMPSDK, Delete UnConsumePurchase(" + sw + ") : " + key);
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return sw;
    }

    /********************************************************************************************
     * Igaworks 관련 부분.
     * ******************************************************************************************/
    public void onResume(Activity act) {
        // Runs on every activity resume: starts the Igaworks session, resumes live ops and
        // registers the deferred link listener again.
        IgawCommon.startSession(act);
        Log.i("SMMPSDK", "SMMPSDK, IgawCommon startSession.");

        IgawLiveOps.resume(act.getBaseContext());

        // Facebook 딥링크.
        Pgmp2Plugin.getInstance().setIgawDeferredLink(act);
    }

    public void onPause() {

        // Ends the Igaworks session that onResume started.
        IgawCommon.endSession();
        Log.i("SMMPSDK", "SMMPSDK, IgawCommon endSession.");

    }

    public void protectSessionTracking(Activity act) {
        // Forwards the activity to Igaworks session protection.
        IgawCommon.protectSessionTracking(act);
        Log.i("SMMPSDK", "SMMPSDK, IgawCommon protectSessionTracking.");
    }

    /**
     * Opens any received deferred link URI as a browsable VIEW intent from the given activity;
     * failures to open it are logged only in dev builds.
     */
    public void setIgawDeferredLink(final Activity act) {
        Log.i("SMMPSDK", "SMMPSDK, IgawCommon Set DeferredLink.");

        try {
            IgawCommon.setDeferredLinkListener(act, new DeferredLinkListener() {
                @Override
                public void onReceiveDeeplink(String deepLinkUri) {

                    try {
                        Log.i("SMMPSDK", "SMMPSDK, Facebook Deeplink(Use IgawCommon): " + deepLinkUri);

                        Intent in = new Intent(Intent.ACTION_VIEW);
                        in.addCategory(Intent.CATEGORY_BROWSABLE);
                        in.setData(Uri.parse(deepLinkUri));
                        act.startActivity(in);
                    } catch (Exception e) {
                        if (AppConst.isDEV()) {
                            Log.d("SMMPSDK", "SMMPSDK, " + Utils.printStackTraceToString(e));
                        }
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // 1회성 firstTimeExperience 추적.
    public void firstTimeExperience(String actionStr) {

        // Sends the event once per action name: with no stored flag it starts a session on the
        // current activity if there is one, sends the event and stores "y"; with a stored flag it
        // only logs. Example: "tutorial" sends on the first call and only logs on the second.
        try {
            String isFirstExperience = pgmp2PlugGetFirstTimeExperience(actionStr);
            if(isFirstExperience == null || isFirstExperience.isEmpty()) {
                if(Pgmp2Sdk.getInstance().getCurAct() != null) IgawCommon.startSession(Pgmp2Sdk.getInstance().getCurAct());
                IgawAdbrix.firstTimeExperience(actionStr);
                Log.i("SMMPSDK", "SMMPSDK, IgawAdbrix Call firstTimeExperience" + (AppConst.isDEV()?("(" + actionStr + ")"):""));

                pgmp2PlugSetFirstTimeExperience(actionStr, "y");
            } else {
                Log.i("SMMPSDK", "SMMPSDK, IgawAdbrix Already Call. FirstTimeExperience" + (AppConst.isDEV()?("(" + actionStr + ")"):""));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // 1회성 추적 기록을 지우고 다시 호출.
    public void reFirstTimeExperience(String actionStr) {
        if(AppConst.isDEV()) {
            Log.i("SMMPSDK", "SMMPSDK, IgawAdbrix reFirstTimeExperience(" + actionStr + ")");
        }

        // Fires again only when the stored flag was deleted.
        if(pgmp2PlugDeleteFirstTimeExperience(actionStr)) {
            firstTimeExperience(actionStr);
        }
    }

    // Adbrix 구매 기록.
    public void purchaseCompleteLog(String orderID, String productID, String productName, Double price, String categoryStr) {

        // Records one item at the given price, discount 0.0 and quantity 1, in KRW, with the
        // category string, as a mobile payment.
        if(mActivity == null) mActivity = Pgmp2Sdk.getInstance().getCurAct();
        IgawAdbrix.purchase(mActivity, orderID,
                IgawCommerceProductModel.create(productID, productName,
                        price, 0.0, 1, IgawCommerce.Currency.KR_KRW,
                        IgawCommerceProductCategoryModel.create(categoryStr),
                        null), IgawCommerce.IgawPaymentMethod.MobilePayment);

        Log.i("SMMPSDK", "SMMPSDK, IgawAdbrix purchaseCompleteLog. " + (AppConst.isDEV()?
                ("(orderID:" + orderID + ",productID:" + productID + ",categoryStr:" + categoryStr + ")"):""));
    }

    // 리텐션.
    public void retention(String actionStr) {

        // Forwards the action name to Adbrix retention tracking unchanged.
        IgawAdbrix.retention(actionStr);
        Log.i("SMMPSDK", "SMMPSDK, IgawAdbrix retention(" + (AppConst.isDEV()?actionStr:"") + ")");
    }

    // Push - 기기 푸쉬 허용 or 불가.
    public void pushEnable(boolean sw) {
        // Turns the Igaworks live ops push service on or off for the current activity.
        if(mActivity == null) mActivity = Pgmp2Sdk.getInstance().getCurAct();
        IgawLiveOps.enableService(mActivity, sw);
        Log.i("SMMPSDK", "SMMPSDK, IgawLiveOps pushEnable!!!.(" + (AppConst.isDEV()?sw:"") + ")");
    }

    // Push - 야간 푸쉬 허용 or 불가.
    public void nightPushEnable(boolean sw) {
        if(mActivity == null) mActivity = Pgmp2Sdk.getInstance().getCurAct();
        // Sent as the "nightpush" targeting value, which turns night pushes on or off.
        IgawLiveOps.setTargetingData(mActivity, "nightpush", sw);
        Log.i("SMMPSDK", "SMMPSDK, IgawLiveOps nightPushEnable!!!.(" + (AppConst.isDEV()?sw:"") + ")");
    }

    // Push - Icon Set. 배경색 없이 설정.
    public void setPushIcon(String smallIconName, String largeIconName) {
        // Color.argb(0,0,0,0) is 0, a fully transparent background.
        setPushIcon(smallIconName, largeIconName, Color.argb(0,0,0,0));
    }

    // Push - Icon Set.
    // iconbackground_argb: 0xAARRGGBB 형식의 아이콘 배경색.
    public void setPushIcon(String smallIconName, String largeIconName, int iconbackground_argb) {
        if(mActivity == null) mActivity = Pgmp2Sdk.getInstance().getCurAct();
        // The icon names and the ARGB background color are passed to Igaworks unchanged.
        IgawLiveOps.setNotificationIconStyle(mActivity, smallIconName, largeIconName, iconbackground_argb);

        Log.i("SMMPSDK", "SMMPSDK, IgawLiveOps setPushIcon!!!.(" +
                (AppConst.isDEV()?("s:" + smallIconName + ", L:" + largeIconName + ", bg:" + iconbackground_argb):"") + ")");
    }

    // firstTimeExperience 1회성 기록 읽기.
    protected String pgmp2PlugGetFirstTimeExperience(String actionStr)
    {
        String resvalue = null;

        try
        {
            String key = null;
            AppInfoVO appInfoVO = Pgmp2Sdk.getInstance().getAppInfoVO();
            Context curCtx = Pgmp2Sdk.getInstance().getCurCtx();
            if(appInfoVO != null && curCtx != null && actionStr != null) {
                // No separator comes between action and app number. Example: action "tutorial",
                // app number 123, release build gives "igaworks_ftexp_tutorial123_".
                key = new StringBuilder("igaworks_ftexp_").append(actionStr).append(appInfoVO.getAppno()).append("_").append(AppConst.isDEV()?"dev":"").toString();

                resvalue = SharedPreferencesUtils.getInstance().read(key, curCtx);
                if(resvalue != null && !resvalue.isEmpty()) {
                    // Returns the decoded value when one is stored; otherwise the raw read result,
                    // which is null or empty.
                    resvalue = Base64Utils.decodeText(resvalue);
                    if(AppConst.isDEV()) {
                        Log.d("SMMPSDK", "SMMPSDK, FirstTimeExperience Value : " + resvalue);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return resvalue;

    }

    // firstTimeExperience 1회성 기록 저장.
    protected boolean pgmp2PlugSetFirstTimeExperience(String actionStr, String value)
    {
        boolean sw = false;

        try
        {
            String key = null;
            AppInfoVO appInfoVO = Pgmp2Sdk.getInstance().getAppInfoVO();
            Context curCtx = Pgmp2Sdk.getInstance().getCurCtx();
            // Key built exactly as in pgmp2PlugGetFirstTimeExperience, with the value stored as
            // Base64 text.
            if(appInfoVO != null && curCtx != null && actionStr != null && value != null) {
                key = new StringBuilder("igaworks_ftexp_").append(actionStr).append(appInfoVO.getAppno()).append("_").append(AppConst.isDEV()?"dev":"").toString();

                if(SharedPreferencesUtils.getInstance().write(key, Base64Utils.encodeText(value), curCtx)) {
                    sw = true;
                    if(AppConst.isDEV()) {
                        Log.d("SMMPSDK", "SMMPSDK, FirstTimeExperience Set : " + key + ", " + value);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return sw;
    }

    // firstTimeExperience 1회성 기록 삭제.
    protected boolean pgmp2PlugDeleteFirstTimeExperience(String actionStr)
    {
        boolean sw = false;

        try {
            String key = null;
            AppInfoVO appInfoVO = Pgmp2Sdk.getInstance().getAppInfoVO();
            Context curCtx = Pgmp2Sdk.getInstance().getCurCtx();
            if(appInfoVO != null && curCtx != null && actionStr != null) {
                // Same key as the read and write methods, so deleting it makes firstTimeExperience
                // send again.
                key = new StringBuilder("igaworks_ftexp_").append(actionStr).append(appInfoVO.getAppno()).append("_").append(AppConst.isDEV()?"dev":"").toString();

                if(SharedPreferencesUtils.getInstance().removeAll(key, curCtx)) {
                    sw = true;
                }
                if(AppConst.isDEV()) {
                    Log.d("SMMPSDK", "SMMPSDK, FirstTimeExperience Delete (" + sw + ") : " + key);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return sw;
    }

    /**
     * Public, so instances other than the one from getInstance can be created.
     */
    public Pgmp2Plugin() {
    }

}
