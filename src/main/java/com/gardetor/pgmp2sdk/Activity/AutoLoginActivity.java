package com.gardetor.pgmp2sdk.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.gardetor.pgmp2sdk.AsyncTask.ClientApiAsyncTask;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.gardetor.pgmp2sdk.lib.AppDataUtils;
import com.gardetor.pgmp2sdk.lib.NetDataUtils;
import com.gardetor.pgmp2sdk.model.AppInfoVO;
import com.gardetor.pgmp2sdk.model.InitGameVO;

import java.util.concurrent.TimeUnit;

import org.json.simple.JSONObject;

/**
 * Dimmed screen that sends the auto-login request once from onCreate and closes itself once the
 * answer is handled, whatever the outcome.
 */
public class AutoLoginActivity extends Activity {
	private Pgmp2Sdk pgmp2Sdk = null;
	
	private Activity curAct = null;
	private Context curCtx = null;
	
	//초기정보
	private AppInfoVO appInfoVO = null;
	private InitGameVO initGameVO = null;
	
	//로그인 정보
	private long guid = 0;
	private String loginkey = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//자동 로그인을 요청하고 결과에 따라 로그인 완료 또는 오류 처리를 한 뒤 화면을 닫는다.
		
		pgmp2Sdk = Pgmp2Sdk.getInstance();
		
		curAct = this;
		curCtx = this;

		//초기정보
		appInfoVO = pgmp2Sdk.getAppInfoVO();
		initGameVO = pgmp2Sdk.getInitGameVO();
		
		//전달정보
        Bundle bundle = getIntent().getExtras();
        // With no extras, guid stays 0 and loginkey stays null, and those values are still sent to
        // the server.
        if(bundle != null){
        	if(bundle.size() > 0){
        		if(bundle.containsKey("guid")){
        			guid = bundle.getLong("guid");
        		}
        		
        		if(bundle.containsKey("loginkey")){
        			loginkey = bundle.getString("loginkey");
        		}
        	}
        }
		
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        setFinishOnTouchOutside(false);
		
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.rgb(0, 0, 0));
		mainLayout.setAlpha(0.4f);
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(mainLayoutParams);

		setContentView(mainLayout);

		try{
			JSONObject appJsonObj = new JSONObject();
			try {
				//앱 정보
				appJsonObj.put("appno", appInfoVO.getAppno());
				appJsonObj.put("appkey", appInfoVO.getAppkey());
				appJsonObj.put("netkey", initGameVO.getNetkey());
				
				//로그인 및 디바이스 정보
				JSONObject netJsonObj = new JSONObject();
				netJsonObj.put("guid", guid);
				netJsonObj.put("loginkey", loginkey);
				netJsonObj.put("android_id", appInfoVO.getAndroid_id());
				netJsonObj.put("market_type", appInfoVO.getMarket_type());
				netJsonObj.put("game_ver", appInfoVO.getGame_ver());
				netJsonObj.put("device_model", appInfoVO.getDevice_model());
				netJsonObj.put("config_notify", appInfoVO.getConfig_notify());
				netJsonObj.put("pushid", appInfoVO.getPushid());
				
				String appdata = AppDataUtils.encryptJson(appJsonObj);
				String netdata = NetDataUtils.encryptJson(initGameVO.getNetkey(), netJsonObj);
				
				final ClientApiAsyncTask clientApi = new ClientApiAsyncTask("auto_login.jsp", appdata, netdata);
				clientApi.execute();
				// get waits at most getConnectTimeout milliseconds on a thread of its own, so the UI
				// thread is not held; the answer is then handled on the UI thread, which closes this
				// screen. A timeout or task failure leaves the answer null.
				new Thread(new Runnable() {
					public void run() {
						String answer = null;
						try {
							answer = clientApi.get(pgmp2Sdk.getConnectTimeout(), TimeUnit.MILLISECONDS);
						} catch (Exception e) {
							e.printStackTrace();
						}
						final String responseData = answer;
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									JSONObject responseJSON = pgmp2Sdk.apiResponseToJSONObject(responseData);
									
									// A null or empty response keeps the stored login and shows the
									// network warning.
									if(responseJSON != null && responseJSON.size() > 0){
										// A missing api_result counts as 0 and takes the error branch. A non-numeric
										// value throws NumberFormatException, which is caught below.
										int api_result = 0;
										if(responseJSON.get("api_result") != null){
											api_result = Integer.parseInt(responseJSON.get("api_result").toString());
										}
										
										// Only 1 means success. Any other code clears the stored login before the
										// error is reported.
										if(api_result == 1){
											pgmp2Sdk.setLoginComplete(responseJSON);
										}else{
											pgmp2Sdk.deleteLoginVO();
											
											String api_result_msg = "";
											if(responseJSON.get("api_result_msg") != null){
												api_result_msg = responseJSON.get("api_result_msg").toString();
											}
											pgmp2Sdk.apiErrorResult(api_result, api_result_msg);
										}
									}else{
										pgmp2Sdk.apiErrorResult(0, null);
									}
								}catch (Exception e){
									e.printStackTrace();
									pgmp2Sdk.apiErrorResult(0, null);
								}
								curAct.finish();
							}
						});
					}
				}).start();
				return;
			}catch (Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached only when the request could not be made, so this screen never stays open.
		curAct.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bKey = false;

		switch(keyCode){
		// Back is consumed here, so it never closes this screen.
		case KeyEvent.KEYCODE_BACK:
			bKey = true;
			break;
		default:
			bKey = super.onKeyDown(keyCode, event);
			break;
		}
		return bKey;
	}
}
