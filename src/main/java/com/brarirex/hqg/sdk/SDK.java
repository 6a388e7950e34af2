/*
 * Bridges the Lua game script and the Pgmp2 payment/login SDK inside one activity held in static
 * state. The script first registers Lua function handles through setCallBack and calls init, while
 * the activity forwards its lifecycle events here, with onCreate running initGame on the UI thread
 * and setting INIT_FLAG on success. Script requests such as login, logout, charge and
 * uploadUserInfo do nothing until that flag is set, and otherwise post the SDK call to the UI
 * thread. SDK results come back through onActivityResult and the purchase callbacks, are packed as
 * JSON and handed to the stored Lua handles on the GL thread by callbackScript.
 */
package com.brarirex.hqg.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.brarirex.hqg.AppActivity;
import com.syvonia.corelib.Utils;
import com.igaworks.IgawCommon;
import com.igaworks.interfaces.DeferredLinkListener;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.gardetor.pgmp2sdk.model.LoginVO;
import com.gardetor.pgmp2sdk.snsApi.lib.GoogleServiceObj;
import com.smile.mudong.google.R;
import com.zenbevio.androidmanager.Pgmp2Plugin;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDK 
{
    /**
     * Set by setActivity and used by almost every method, so setActivity must run before onCreate
     * or any script call.
     */
    static AppActivity sActivity;

    /**
     * Picks which init code and version label onCreate passes to initGame, and is also reported to
     * the script by init.
     */
    static boolean isDev = false;

    static Pgmp2Sdk pgmp2Sdk = null;
    static GoogleServiceObj pgmp2SdkGoogleServiceObj = null;
    static Activity pgmp2SdkCurAct = null;
    static Context pgmp2SdkCurCtx = null;
    /**
     * Becomes true only when initGame returns 1 in onCreate; login, logout, charge and
     * uploadUserInfo silently do nothing while it is false.
     */
    static boolean INIT_FLAG = false;

    /**
     * Lua function handles stored by setCallBack; each stays 0 until the script registers it.
     */
    public static int LOGIN_CALLBACK = 0;
    public static int LOGOUT_CALLBACK = 0;
    public static int CHARGE_CALLBACK = 0;
    public static int VERIFY_CALLBACK = 0;
    public static int NAVER_CALLBACK = 0;

    public static String CHANNEL_ID = "2";
    public static String GAME_CHANNEL_ID = "103058";
    public static String PLAT_ID = "3000";
    public static String APP_ID = "100000292";

    public static boolean isFirstInstall = false;

    public static void setActivity(AppActivity activity)
    {
        sActivity = activity;
    }

    public static String getChannelID()
    {
        System.out.println("CHANNEL_ID  :  " + CHANNEL_ID);
        return CHANNEL_ID;
    }

    public static String getGameChannelID()
    {
        System.out.println("GAME_CHANNEL_ID  :  " + GAME_CHANNEL_ID);
        return GAME_CHANNEL_ID;
    }

    public static String getPlatID()
    {
        System.out.println("PLAT_ID  :  " + PLAT_ID);
        return PLAT_ID;
    }

    public static String getGameID()
    {
        // Returned as a fixed literal, unlike the other getters, which return a public static
        // field and log it first.
        return "128";
    }

    public static String getAppID()
    {
        System.out.println("getAppID  :  " + APP_ID);
        return APP_ID;
    }

    public static void setCallBack( int loginCB,  int logoutCB,  int chargeCB, int verifyCB, int naverCB)
    {
        LOGIN_CALLBACK = loginCB;
        LOGOUT_CALLBACK = logoutCB;
        CHARGE_CALLBACK = chargeCB;
        VERIFY_CALLBACK = verifyCB;
        NAVER_CALLBACK = naverCB;
    }

    /**
     * Lua functions must be called on the Cocos2d-x GL thread, so the call is posted there from
     * whatever thread the SDK result arrived on; jsonStr is passed to Lua unchanged.
     */
    public static void callbackScript( final int callback, final String jsonStr )
    {
        System.out.println("callbackscript  " + callback + "  " + jsonStr);
        sActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, jsonStr);
                }
            });
    }

    /**
     * Because onCreate also posts its init work to the UI thread, a call posted after it reports
     * the finished result; resultCode is read when the runnable runs, not when init is called.
     */
    public static void init(final int initCallback)
    {
        sActivity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					try {
						JSONObject json = new JSONObject();
						json.put("resultCode", SDK.INIT_FLAG ? 1 : 0);
                        json.put("isDev", SDK.isDev);
						System.out.println("initCallback" + json.toString());
						// resultCode is 1 only when the SDK's initGame succeeded (INIT_FLAG).
						SDK.callbackScript(initCallback, json.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
    }

    public static void login()
    {
        if(INIT_FLAG)
        {
            sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        System.out.println("pgmp2sdk gamestart!!!!!!!!!!!!!!!!!");
                        // Starts the SDK's login flow; the outcome comes back through
                        // onActivityResult with result code 601.
                        pgmp2Sdk.gameStart();
                    }
                });
        }
    }

    public static void loginRsp(final String data)
    {
        sActivity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{}
			});
    }

    public static void logout()
    {
        System.out.println("logout : ");
        if(INIT_FLAG)
        {
            sActivity.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
                        // The logout choice is reported later in onActivityResult with result code
                        // 603.
                        SDK.pgmp2Sdk.openLogoutActivity();
					}
				});
        }
    }

    public static void charge(final String jsonStr)
    {
        System.out.println("charge : " + jsonStr);
        if(INIT_FLAG)
        {
            sActivity.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						try {
							// The script's JSON must carry pgPid, the store product id; a missing
							// key gives an empty string from optString.
							JSONObject json = new JSONObject(jsonStr);
							String orderId = json.optString("orderId");
							String roleUid = json.optString("roleUid");
							String roleName = json.optString("roleName");
							String serverId = json.optString("serverId");
							String productID = json.optString("productID");
							String pgProductID = json.optString("pgPid");
							int productCount = json.optInt("productCount");
							String price = json.optString("price");

							// The whole request JSON is URL-encoded and sent as the purchase
							// payload, which onPurchaseSuccess decodes again to recover roleName,
							// productID, serverId, price, orderId and productCount.
							Pgmp2Plugin.getInstance().CallPurchase(pgProductID, Utils.urlEncode(jsonStr));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
        }
    }


    /**
     * If payload or any required key in it is missing, getString throws JSONException, which is
     * only printed, so the script receives no charge callback for that purchase.
     */
    public static void onPurchaseSuccess( JSONObject purchaseInfo )
    {
        System.out.println("purchase success! info: " + purchaseInfo);
        try
        {
            String orderId = "";
            // The SDK's orderId is optional and falls back to an empty string, while the game's
            // own orderId from the payload is returned as cpOrderId.
            if(purchaseInfo.has("orderId"))
            {
                orderId = purchaseInfo.getString("orderId");
            }
            String payloadStr = purchaseInfo.getString("payload");
            String payload = Utils.urlDecode(payloadStr);

            JSONObject json = new JSONObject( payload );
            String roleName = json.getString("roleName");
            String productID = json.getString("productID");
            String serverID = json.getString("serverId");
            String price = json.getString("price");
            String cpOrderId = json.getString("orderId");
            String productCount = json.getString("productCount");

            // The server auth JSON must contain key and data fields; both are URL-encoded for the
            // script, while the raw string is also sent as payServerAuthData.
            String payServerAuthData = pgmp2Sdk.getPayServerAuthData( purchaseInfo,roleName, serverID, price, 2, 1 );
            JSONObject payAuthJson = new JSONObject(payServerAuthData);

            String authKey = Utils.urlEncode(payAuthJson.getString("key"));
            String authData = Utils.urlEncode(payAuthJson.getString("data"));

            JSONObject retJson = new JSONObject();

            retJson.put("orderId",orderId);
            retJson.put("resultCode", 1);
            retJson.put("authKey", authKey);
            retJson.put("authData", authData);
            retJson.put("price", price);
            retJson.put("cpOrderId", cpOrderId);
            retJson.put("productID", productID);
            retJson.put("payServerAuthData", payServerAuthData);

            // The script is notified before the analytics log, so the charge callback has already
            // gone out if the later price parsing or logging fails.
            callbackScript(CHARGE_CALLBACK, retJson.toString());

            double price_ = Double.parseDouble(price);
            // With productCount "5" and price "4.99" this yields productName "Gold_5_4.99" and
            // category "gold_4.99".
            String productName = "Gold_" + productCount + "_" + price;
            String categoryStr = "gold_" + price;
            System.out.println("purchase Log: " + productName + "   and   " + categoryStr);
            Pgmp2Plugin.getInstance().purchaseCompleteLog(orderId,productID,productName,price_,categoryStr);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static void uploadConsumeInfo( String jsonStr )
    {
        // Nothing to do
    }

    public static void uploadUserInfo(final String jsonStr)
    {
        System.out.println("uploadUserInfo : " + jsonStr);
        if(INIT_FLAG)
        {
            sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // The Handler is created on the UI thread, so the event is sent there
                        // about one second later.
                        new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run()
                                {
                                    try {
                                        JSONObject json = new JSONObject(jsonStr);

                                        String lv = json.optString("lv");
                                        String vip = json.optString("vip");
                                        // A missing or non-numeric type gives 0 from optInt, which
                                        // matches no case, so nothing is logged; only types 1 to 4
                                        // send an event.
                                        int type = json.optInt("type");

                                        switch (type)
                                        {
                                            // 登录
                                            case 1:
                                                {
                                                // A login counts for retention only when
                                                // isFirstInstall is false; type 2 records the first
                                                // login instead.
                                                if( !isFirstInstall )
                                                {
                                                    Pgmp2Plugin.getInstance().retention("Login");
                                                }
                                                } break;
                                            case 2:
                                                Pgmp2Plugin.getInstance().firstTimeExperience("Login");
                                                break;
                                            // 升级
                                            case 3:
                                                // With lv "10" the event name is "level_10"; a
                                                // missing lv leaves "level_".
                                                Pgmp2Plugin.getInstance().firstTimeExperience("level_"+lv);
                                                break;
                                            case 4:
                                                Pgmp2Plugin.getInstance().firstTimeExperience("vip_"+vip);
                                                break;
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, 1000);
                    }
                });
        }
    }

    /**
     * 生命周期*************************************************************
     */

    public static void onCreate()
    {
        // pgmp2SdkCurAct and pgmp2SdkCurCtx both point at the same activity and are later given to
        // GoogleServiceObj and protectSessionTracking.
        pgmp2Sdk = Pgmp2Sdk.getInstance();
        pgmp2SdkCurAct = sActivity;
        pgmp2SdkCurCtx = sActivity;

        sActivity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// Called before initGame, so the SDK's first-agreement step is enabled before
					// initialisation.
					pgmp2Sdk.useFirstAgree();

					String version = "게임버전";
					String initCode = "eyJubyI6Miwia2V5IjoiTTZOVk4xWWdZeEkwcjZJUSIsIm1rIjoyfQ==";
					if(isDev)
					{
						version = "游戏版本";
						initCode = "eyJubyI6Miwia2V5IjoiY0o1aGF2WVZvVVBlRGYxVCIsIm1rIjoyfQ==";
					}

					// The same activity is passed in several listener and context positions, and
					// R.raw.gardetor_pgp_public is a raw resource handed to the SDK.
					int initResultCode = pgmp2Sdk.initGame(
						initCode,
						version,
						sActivity, R.raw.gardetor_pgp_public, sActivity, sActivity, sActivity, isDev);

					System.out.println("initResultCode:  " + initResultCode);
					if(initResultCode == 1)
					{
						INIT_FLAG = true;
						// The Google service object exists only after a successful init, which is
						// why onActivityResult checks it for null before forwarding results.
						pgmp2SdkGoogleServiceObj = new GoogleServiceObj(pgmp2Sdk, pgmp2SdkCurAct, pgmp2SdkCurCtx);

						Pgmp2Plugin.getInstance().setPushIcon("smallicon","largeicon");
						IgawCommon.startApplication(sActivity);
						// The deferred-link listener is registered only on successful init; each
						// received link is opened as a browsable VIEW intent, and any failure is
						// printed without reaching the script.
						IgawCommon.setDeferredLinkListener(sActivity, new DeferredLinkListener() {
								@Override
								public void onReceiveDeeplink(String s) {
									try {
										Log.i("IGAWORKS", "Facebook Deeplink: " + s);
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.addCategory(Intent.CATEGORY_BROWSABLE);
										intent.setData(Uri.parse(s));
										sActivity.startActivity(intent);
									} catch (Exception e){
										e.printStackTrace();
									}
								}
							});
					}
				}
			});
    }

    public static void onStart()
    {}

    public static void onPause()
    {
        Pgmp2Plugin.getInstance().onPause();
    }

    public static void onResume()
    {
        Pgmp2Plugin.getInstance().onResume(sActivity);
    }

    public static void onNewIntent( Intent intent )
    {}

    public static void onActivityResult(int requestCode, int resultCode,
                                        Intent data)
    {
        System.out.println("activity result " + requestCode + " "
                           + resultCode + " " + data);
        // Request code 512 closes the game, 571 skips the result switch, and every other request
        // code is handled by its result code.
        if (requestCode == 512)
        {
            // game close request
            closeGame();
        }
        else if (requestCode != 571)
        {
            switch (resultCode) {
				// login succeeded
				case 601:
					{
                    // A 601 result with no LoginVO is still reported to the script, as resultCode
                    // 0; a JSON failure in either branch is swallowed without any callback.
                    if(pgmp2Sdk.getLoginVO() != null)
                    {
                        LoginVO vo = pgmp2Sdk.getLoginVO();
                        try
                        {
                            JSONObject json = new JSONObject();
                            json.put("resultCode", 1);
                            // guid is turned into a string by concatenation and uid by toString,
                            // so both reach the script as strings.
                            json.put("guid", "" + vo.getGuid());
                            json.put("uid", vo.getId().toString());
                            System.out.println("login callback:  " + json.toString());

                            callbackScript(LOGIN_CALLBACK, json.toString());
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else
                    {
                        try
                        {
                            JSONObject json = new JSONObject();
                            json.put("resultCode", 0);
                            callbackScript(LOGIN_CALLBACK, json.toString());
                        }
                        catch (Exception e)
                        {
                        }
                    }
					}
					break;

				// logout selected
				case 603:
					try {
						JSONObject json = new JSONObject();
						json.put("resultCode", 1);
						callbackScript(LOGOUT_CALLBACK, json.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
            }
        }

        // Runs after the checks above for every request code, including 512 and 571, once init has
        // succeeded.
        if (pgmp2SdkGoogleServiceObj != null)
        {
            pgmp2SdkGoogleServiceObj.onActivityResultFunction(requestCode,
															  resultCode, data, sActivity, sActivity);
        }
    }

    public static void onRestart()
    {
    }

    public static void onWindowFocusChanged( boolean hasFocus )
    {}


    public static void onStop()
    {

    }

    public static void onDestroy()
    {
    }

    public static void exitGame()
    {
        // Built from the Cocos2d-x context, so the dialog belongs to the running game activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
        builder.setTitle("게임종료");
        builder.setMessage("게임을 종료하시겠습니까?");
        builder.setPositiveButton("확인",
								  new DialogInterface.OnClickListener() {
									  public void onClick(DialogInterface dialoginterface, int i)
									  {
                                          closeGame();
									  }
								  });
        // The cancel button has an empty handler, so choosing it only closes the dialog and the
        // game keeps running.
        builder.setNegativeButton("취소",
								  new DialogInterface.OnClickListener() {
									  public void onClick(DialogInterface dialoginterface, int i)
									  {
									  }
								  });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 生命周期 end*************************************************************
     */

    /**
     * 校验token的参数
     */
    public static void verifyLogin()
    {
        // The SDK's check-token parameter string is sent to the script as-is, with no JSON
        // wrapping or resultCode.
        String param = pgmp2Sdk.getServerApiCheckTokenParam();
        System.out.println("verify param" + param);

        callbackScript(VERIFY_CALLBACK, param);
    }

    /**
     * 是否是第一次安装
     */
    public static void uploadInstallInfo( int isFirst )
    {

    }

    /**
     * 네이버카페 전용페지 표시 1
     */
    public static void showNaverCafe( final int type )
    {
        // Only type 1 opens the cafe app; any other value shows the plug widget.
        if( type == 1 )
        {
            pgmp2Sdk.openNaverCafeApp();
        }
        else
        {
            pgmp2Sdk.showNaverCafePlugWidget();
        }
    }

    /**
     * 네이버카페 전용페지 표시 2
     */
    public static void onNaverCafeCB( String jsonStr )
    {
        // The string from the cafe side is forwarded to the script unchanged.
        callbackScript(NAVER_CALLBACK, jsonStr);
    }

    /**
     * 고객센터 열기
     */
    public static void openCSCenter()
    {
        sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // Unlike showNaverCafe, this SDK call is posted to the UI thread.
                    pgmp2Sdk.openCSCenterAcitivity();
                }
            });
    }

    public static void onCompleteConsume( String result )
    {
    }

    /**
     * The purchase info is ignored and the plugin's consume step is retried.
     */
    public static void onNotCompleteConsume( JSONObject purchaseInfo )
    {
        callConsumePurchase();
    }

    public static void onPurchaseFail( String result )
    {
        // Failure is reported with resultCode 0 only; the result string is not passed on.
        JSONObject json = new JSONObject();
        try
        {
            json.put("resultCode", 0);
            callbackScript(CHARGE_CALLBACK, json.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * GooglePlay的防掉单处理
     */
    public static void callConsumePurchase()
    {
        Pgmp2Plugin.getInstance().CallConsumePurchase();
    }

    public static void nightPushEnable( int flag )
    {

        // Only 1 turns night push on; every other value turns it off.
        if(flag == 1)
        {
			Pgmp2Plugin.getInstance().nightPushEnable(true);
        }
        else
        {
			Pgmp2Plugin.getInstance().nightPushEnable(false);
        }
    }

    public static void pushEnable( int flag )
    {
        // Same rule as nightPushEnable: 1 enables and any other value disables.
        if(flag == 1)
        {
            Pgmp2Plugin.getInstance().pushEnable(true);
        }
        else
        {
            Pgmp2Plugin.getInstance().pushEnable(false);
        }
    }

    public static void jumpToShop()
    {
        // Opens the store page for this package through the market scheme.
        String callUrl = "market://details?id=com.smile.mudong.google";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(callUrl));
        sActivity.startActivity(intent);
    }

    public static void closeGame()
    {
        // Runs before shutdown so the plugin can record the session; the one-second delay gives it
        // time before the process is ended.
        Pgmp2Plugin.getInstance().protectSessionTracking(pgmp2SdkCurAct);
        // The Handler binds to the calling thread's looper, so this needs a looper thread, as when
        // called from the dialog click or onActivityResult.
        new Handler().postDelayed(new Runnable() {
				@Override
				public void run()
                {
                    // The Cocos2d-x engine is stopped and its process terminated before
                    // System.exit(0).
                    Cocos2dxHelper.end();
					Cocos2dxHelper.terminateProcess();
					System.exit(0);
				}
			},1000);
    }
}
