/*
 * Signs the user in with a Naver account and passes the profile to the SDK, either to log in or to
 * turn a guest account into a Naver one, as the "apiName" intent extra selects. onCreate reads the
 * game settings from the Pgmp2Sdk singleton, dims the window and calls initData. initData sets up
 * the Naver OAuth client, logs out any earlier session and either opens the Naver login screen
 * with mOAuthLoginHandler or asks for the profile at once. Once a token exists, RequestApiTask
 * fetches the profile XML off the main thread. AsyncTaskNaverProfile then parses it into nested
 * maps, builds a JSON object from the "response" entries when "result" carries resultcode "00",
 * and calls the SDK API named by apiName. Most outcomes end by closing the activity, either
 * directly or through a dialog.
 */
package com.gardetor.pgmp2sdk.snsApi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.syvonia.corelib.DataMap;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginDefine;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.gardetor.pgmp2sdk.Interface.Pgmp2EventListener;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.gardetor.pgmp2sdk.lib.DialogBoxUtils;
import com.gardetor.pgmp2sdk.model.AppInfoVO;
import com.gardetor.pgmp2sdk.model.InitGameVO;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.simple.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NaverLoginActivity extends Activity {
	
	private Activity curAct;
	private Context curCtx;
	
	private OAuthLogin mOAuthLoginInstance;
	 
    private String OAUTH_CLIENT_NAME = "네이버 아이디로 로그인";
 
     
    /**
     * Filled from the "package_name" entry of the game's Naver settings and passed to the OAuth
     * init as its last argument.
     */
    private String OAUTH_callback_intent_url = null;
    
    /**
     * AsyncTaskNaverProfile builds this map. Each element child of the first data element maps to
     * a map of that child's own child node names and their text.
     */
    private Map<String, HashMap<String,String>> naverProfileMap = null;

   /**
    * These are the keys in naverProfileMap for the result status block and for the profile block.
    */
   final private String xmlUserResult = "result";
   final private String xmlUserProfile = "response";
   
   private Pgmp2Sdk pgmp2Sdk = null;
	private AppInfoVO appInfoVO = null;
   private InitGameVO initGameVO = null;
   /**
    * Read only when the SDK runs with the Naver cafe plugin, where it supplies the client id and
    * secret in place of the game settings.
    */
   private DataMap cafeUrlMap = null;
   
   private String apiName = null;
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.pgmp2Sdk = Pgmp2Sdk.getInstance();
		this.curAct = this;
		this.curCtx = this;

		this.initGameVO = this.pgmp2Sdk.getInitGameVO();
		this.appInfoVO = this.pgmp2Sdk.getAppInfoVO();
		// cafeUrlMap stays null when there is no InitGameVO.
		if(this.initGameVO != null) cafeUrlMap = this.initGameVO.getCafeUrlMap();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.size() > 0){
			if(bundle.containsKey("apiName")){
				this.apiName = bundle.getString("apiName");
			}
		}
        
        setRequestedOrientation(this.pgmp2Sdk.getGameOrientation());
        setFinishOnTouchOutside(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
        // 윈도우 매니져 생성
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 윈도우 프래그 설정
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // 윈도우 화면 어둡게 설정 0 ~ 1 한없이 어둡게 ..
        params.dimAmount = 0.2f;
        // 윈도우 프래그 등록
        getWindow().setAttributes(params);
        
        OAuthLoginDefine.DEVELOPER_VERSION = false;
        
		// initData reads initGameVO and cafeUrlMap, so it must run after they are set above.
		this.initData();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
			int orientation = newConfig.orientation;
		}
	}
	
	/**
     * UI data initialize
     */
    private void initData() {
        mOAuthLoginInstance = OAuthLogin.getInstance();

        // When the game has no Naver settings, nothing is set up and no login starts, and the
        // dimmed screen stays open until the user leaves it.
        if(this.initGameVO != null && this.initGameVO.getNaverApiMap() != null && this.initGameVO.getNaverApiMap().size() > 0){

            this.OAUTH_callback_intent_url = this.initGameVO.getNaverApiMap().get("package_name").toString();
            String OAUTH_CLIENT_ID = this.initGameVO.getNaverApiMap().get("client_id").toString();
            String OAUTH_CLIENT_SECRET = this.initGameVO.getNaverApiMap().get("client_secret").toString();
            // With the cafe plugin in use, the id and secret come from the cafe settings and
            // replace the ones just read. The callback value still comes from the game settings.
            if(pgmp2Sdk.isUseNaverCafePlugSdk()){
                OAUTH_CLIENT_ID = cafeUrlMap.getString("android_naver_client_id");
                OAUTH_CLIENT_SECRET = cafeUrlMap.getString("android_naver_client_secret");
            }

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                this.mOAuthLoginInstance.init(this.curCtx, OAUTH_CLIENT_ID, OAUTH_CLIENT_SECRET, OAUTH_CLIENT_NAME, OAUTH_callback_intent_url);
			} else {
                this.mOAuthLoginInstance.init(this.curCtx, OAUTH_CLIENT_ID, OAUTH_CLIENT_SECRET, OAUTH_CLIENT_NAME, OAUTH_callback_intent_url);
			}

            // Any earlier session is logged out before the token check below.
            if(this.mOAuthLoginInstance != null) this.mOAuthLoginInstance.logout(this.curCtx);

            // The login screen reports back through mOAuthLoginHandler. When a token is still
            // present, the profile request starts at once instead.
            if(this.mOAuthLoginInstance == null || this.mOAuthLoginInstance.getAccessToken(this.curCtx) == null){
				this.mOAuthLoginInstance.startOauthLoginActivity(this, mOAuthLoginHandler);
			}
            else{
                new RequestApiTask().execute();
            }
        }	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // This works as in the other sign-in screen: with a login it just closes, and with
                // none it tells the listener with "1", sets result code 666 and closes.
                if(pgmp2Sdk != null && pgmp2Sdk.getLoginVO() != null) {
                    curAct.finish();
                }else{
                    Pgmp2EventListener pgmp2EventListener = pgmp2Sdk.getCurListener();
                    if(pgmp2EventListener != null) pgmp2EventListener.Pgmp2UnityNoLoginCloseListener("1");
                    Intent myIntent = new Intent();
                    setResult(666, myIntent);
                    curAct.finish();
                }
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
     * startOAuthLoginActivity() 호출시 인자로 넘기거나, OAuthLoginButton 에 등록해주면 인증이 종료되는 걸 알 수 있다.
     */
    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            // On success, a profile request starts only when the token is non-empty. A null or
            // empty token leaves the screen as it is.
            if (success) {
                String accessToken = mOAuthLoginInstance.getAccessToken(curCtx);

                if(accessToken != null && accessToken.isEmpty() == false) {
					new RequestApiTask().execute();
				}
            } 
            else {
                // Failures are told apart by the error code string, and a null code returns
                // without closing the screen.
                String errorCode = mOAuthLoginInstance.getLastErrorCode(curCtx).getCode();
                if(errorCode == null) return;

                // A user cancel always closes the screen, but only for naver_login.jsp are result
                // 666 and the listener call "1" done first. Any other error code shows the network
                // warning dialog instead.
                if(errorCode.equals("user_cancel")) {
                	if(apiName.equals("naver_login.jsp")){
						Intent myIntent = new Intent();
						setResult(666, myIntent);
						
						Pgmp2EventListener pgmp2EventListener = pgmp2Sdk.getCurListener();
						if(pgmp2EventListener != null) {
							 pgmp2EventListener.Pgmp2UnityNoLoginCloseListener("1");
						}
						
					}
					curAct.finish();
				}
				else {
		            DialogBoxUtils.getInstance().networkWarningDialogBox(curAct, curCtx, true);
				}
            }
        }
    };
     
    private void updateView() {
    }
     
    private class RefreshTokenTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread, then calls updateView on the main thread.
            return mOAuthLoginInstance.refreshAccessToken(curCtx);
        }
 
        protected void onPostExecute(String res) {
            updateView();
        }
    }
    
    /**
     * 로그인 정보 삭제 작업
     */
    private class DeleteTokenTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Logout and token deletion run on a worker thread, then updateView runs on the main
            // thread.
            mOAuthLoginInstance.logoutAndDeleteToken(curCtx);
            return null;
        }
 
        protected void onPostExecute(Void v) {
            updateView();
        }
    }
     
    /**
     * 정보를 가져오는 작업
     *
     */
    private class RequestApiTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

        }
        
        /**
         * 정보를 가져오는 쓰레드 작업
         */
        @Override
        protected String doInBackground(Void... params) {
            // The XML form of the profile endpoint is requested because AsyncTaskNaverProfile
            // parses XML, and the stored token is read again on the worker thread.
            String url = "https://openapi.naver.com/v1/nid/getUserProfile.xml";
            String at = mOAuthLoginInstance.getAccessToken(curCtx);
            return mOAuthLoginInstance.requestApi(curCtx, at, url);
        }
 
        @Override
        protected void onPostExecute(String content) {
        	// onPostExecute runs on the main thread, so parsing, the SDK call, the dialogs and
        	// finish all happen there.
        	AsyncTaskNaverProfile(content);
        }
    }

	/**
	 * For example,
	 * <data><result><resultcode>00</resultcode></result><response><id>7</id></response></data>
	 * gives naverProfileMap {result={resultcode=00}, response={id=7}} and data_json {"id":"7"},
	 * which then goes to the SDK call chosen by apiName.
	 */
	private void AsyncTaskNaverProfile(String content) {
		try {
        	
			InputSource is = new InputSource(new StringReader(content));
			final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Coalescing joins CDATA sections with the text next to them into one text node, so
			// getTextContent gives one value per field.
			dbFactory.setCoalescing(true);
			try {
				// The external entity features are turned off when the parser supports them, and a
				// parser that rejects them is still used.
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// parser does not support these features
			}
			final DocumentBuilder builder = dbFactory.newDocumentBuilder();
			Document xml = builder.parse(is);
			xml.getDocumentElement().normalize();
			XPath xpath = XPathFactory.newInstance().newXPath();

			String expression = "//data";
			// Only the first matching data element is read, and any later ones are ignored.
			NodeList cols = (NodeList)xpath.evaluate(expression, xml, XPathConstants.NODESET);
			HashMap<String,String> tmpMap = null;
			
			if(cols.getLength() > 0){
				naverProfileMap = new HashMap<String,HashMap<String,String>>();
				Node tmpNode = cols.item(0);
				if(tmpNode != null && tmpNode.getNodeType() == Node.ELEMENT_NODE){
					NodeList childList1 = tmpNode.getChildNodes();
					if(childList1 != null && childList1.getLength() > 0){
						for(int i=0; i < childList1.getLength(); i++){
							// tmpMap is reset on each pass, so a non-element child such as
							// whitespace text is stored with a null map instead of the previous
							// entry's map.
							tmpMap = null;
							tmpNode = childList1.item(i);
							if(tmpNode != null && tmpNode.getNodeType() == Node.ELEMENT_NODE){
					    		tmpMap = new HashMap<String,String>();
        						NodeList childList2 = tmpNode.getChildNodes();
        						if(childList2 != null && childList2.getLength() > 0){
        		    				for(int j=0; j < childList2.getLength(); j++){
        		    					// Every child node is stored, so whitespace text between
        		    					// tags appears under the key "#text". When a child name
        		    					// repeats, only its last value is kept.
        		    					tmpMap.put(childList2.item(j).getNodeName(), childList2.item(j).getTextContent());
        		    				}
        						}
							}
							
							// Entries are keyed by node name, so a name that repeats at this level
							// overwrites the earlier entry.
							naverProfileMap.put(childList1.item(i).getNodeName(), tmpMap);
						}
					}
				}
			}
			
			// When the map is null or empty, this method ends without any dialog or finish.
			if(naverProfileMap != null && naverProfileMap.size() > 0){
				JSONObject data_json = null;
				tmpMap = naverProfileMap.get(xmlUserResult);
				// Profile fields are copied only when the result block's resultcode is exactly
				// "00". Otherwise data_json stays null and the failure dialog below is shown.
				if(tmpMap != null && tmpMap.get("resultcode") != null && tmpMap.get("resultcode").equals("00")){
					tmpMap = naverProfileMap.get(xmlUserProfile);
					if(tmpMap != null && tmpMap.size() > 0){
						data_json = new JSONObject();
						Iterator<String> it = tmpMap.keySet().iterator();
						
						while(it.hasNext()){
							String key = it.next();
							data_json.put(key, tmpMap.get(key));
						}
					}
				}

				// The SDK call needs a non-empty profile and isClientApiExecute returning true; if
				// either is missing, the login failure dialog is shown.
				if(data_json != null && data_json.size() > 0 && pgmp2Sdk.isClientApiExecute()){
					if(apiName.equals("upgrade_guest_to_naver.jsp")){
						int api_result = pgmp2Sdk.upgradeGuestToNaver(data_json);
						
						// A value of 1 opens the success screen. Anything else shows the response
						// map's api_result_msg, or the network warning when it is empty.
						if(api_result == 1) {
							// 게스트 계정 전환 성공창 오픈
							pgmp2Sdk.openGuestUpgradeSuccessActivity();
							curAct.finish();
						}
						else {
							if(pgmp2Sdk.getResponseMap() != null && !pgmp2Sdk.getResponseMap().getString("api_result_msg").isEmpty()) {
								DialogBoxUtils.getInstance().showAlertDialogBoxAndFinish(curAct, curCtx, "네이버 정회원 전환", pgmp2Sdk.getResponseMap().getString("api_result_msg"));
							}
							else DialogBoxUtils.getInstance().networkWarningDialogBox(curAct, curCtx, true);
						}
					}
					else if(apiName.equals("naver_login.jsp")){
						// 네이버 로그인 API
						int api_result = pgmp2Sdk.naverLogin(data_json);
						// Only a result other than 1 sets result code 666, and the screen closes
						// either way.
						if(api_result != 1) {
							Intent myIntent = new Intent();
							setResult(666, myIntent);
						}
						curAct.finish();
					}
					else curAct.finish();
				}
				else {
					DialogBoxUtils.getInstance().showAlertDialogBoxAndFinish(curAct, curCtx, "로그인 실패", "Naver 회원 로그인이 실패했습니다. 잠시 후 다시 시도해주십시오.");
				}
			}
			
		} catch (SAXException e) {
			// A malformed profile or a parser that cannot be set up shows the login failure
			// dialog, which closes the activity.
			e.printStackTrace();
			DialogBoxUtils.getInstance().showAlertDialogBoxAndFinish(curAct, curCtx, "로그인 실패", "Naver 회원 로그인이 실패했습니다. 잠시 후 다시 시도해주십시오.");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			DialogBoxUtils.getInstance().showAlertDialogBoxAndFinish(curAct, curCtx, "로그인 실패", "Naver 회원 로그인이 실패했습니다. 잠시 후 다시 시도해주십시오.");
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

}
