/*
 * A process-wide singleton that holds the game's activity, its listeners and the state built from
 * server answers, and drives every platform call. initGame must run first: it decodes the init
 * code into AppInfoVO, reads the payment public key and calls init_game.jsp. On api_result 1 it
 * builds InitGameVO with the netkey and sets up the payment and cafe plugins. Later methods read
 * appInfoVO and the netkey, so calling them before initGame throws or sends a null netkey.
 * Blocking API calls go through callApi, which waits on ClientApiAsyncTask and keeps the parsed
 * answer in responseMap. Login state lives in loginVO and is mirrored to shared preferences for
 * auto login.
 */
package com.gardetor.pgmp2sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import com.syvonia.corelib.DataMap;
import com.syvonia.corelib.SimpleJSONUtils;
import com.syvonia.corelib.Utils;
import com.syvonia.corelib.cryptology.Base64Utils;
import com.gardetor.pgmp2sdk.Activity.AutoLoginActivity;
import com.gardetor.pgmp2sdk.Activity.FirstAgreeActivity;
import com.gardetor.pgmp2sdk.Activity.FirstAgreeFullActivity;
import com.gardetor.pgmp2sdk.Activity.LoginAfterNoticeActivity;
import com.gardetor.pgmp2sdk.Activity.PopupListActivity;
import com.gardetor.pgmp2sdk.Activity.WebSiteActivity;
import com.gardetor.pgmp2sdk.AsyncTask.ClientApiAsyncTask;
import com.gardetor.pgmp2sdk.Interface.Pgmp2EventListener;
import com.gardetor.pgmp2sdk.Interface.Pgmp2NaverCafeSDKCallBackListener;
import com.gardetor.pgmp2sdk.MAppPermission.AppPermissionCheckActivity;
import com.gardetor.pgmp2sdk.MAppPermission.AppPermissionUtils;
import com.gardetor.pgmp2sdk.lib.AppDataUtils;
import com.gardetor.pgmp2sdk.lib.NetDataUtils;
import com.gardetor.pgmp2sdk.lib.SharedPreferencesUtils;
import com.gardetor.pgmp2sdk.model.AppInfoVO;
import com.gardetor.pgmp2sdk.model.InitGameVO;
import com.gardetor.pgmp2sdk.model.LoginVO;
import com.naver.glink.android.sdk.Glink;
import com.smile.mudong.google.R;
import com.zenbevio.androidmanager.Pgmp2Plugin;
import com.zenbevio.androidmanager.PayConstants;
import com.zenbevio.androidmanager.PgpPayListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * 플랫폼 SDK 진입점 (싱글톤). 게임 초기화, 약관/권한/로그인 흐름, 웹 페이지 화면과 플랫폼 API 호출을 맡는다.
 */
@SuppressWarnings("unchecked")
public class Pgmp2Sdk {
	private static Pgmp2Sdk instance = null;

	// startActivityForResult 요청 코드.
	private static final int REQUEST_FIRST_AGREE = 630;
	private static final int REQUEST_LOGIN = 699;
	private static final int REQUEST_LOGIN_AFTER_NOTICE = 601;
	private static final int REQUEST_LOGOUT = 603;
	private static final int REQUEST_CS_CENTER = 571;
	// AppPermissionCheckActivity 의 onRequestPermissionCode.
	private static final int PERMISSION_CODE_GAME_START = 7101;
	/**
	 * These codes serve both as the request code and as the onRequestPermissionCode extra, so the
	 * result comes back under the same number.
	 */
	private static final int PERMISSION_CODE_NAVER_CAFE = 7104;

	/**
	 * Shown by apiErrorResult whenever the server gives no message.
	 */
	private static final String NETWORK_WARNING_MSG = "네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.";

	/**
	 * Both are set to the activity given to initGame. Every screen the SDK opens is started from
	 * curAct.
	 */
	private Activity curAct = null;
	private Context curCtx = null;
	private Pgmp2EventListener curListener = null;
	private Pgmp2NaverCafeSDKCallBackListener curCafeListener = null;

	/**
	 * Created in initGame before the server call. It stays set even when init fails, so the
	 * storage names built from appno still work.
	 */
	private AppInfoVO appInfoVO = null;
	/**
	 * Reset at each initGame and set only on api_result 1. The netkey, the game options, the cafe
	 * setup and isClientApiExecute all depend on it.
	 */
	private InitGameVO initGameVO = null;
	/**
	 * Null means nobody is logged in. In that case loginNetJson sends an empty object,
	 * cafeLoginInfo sends defaults and getServerApiCheckTokenParam returns "".
	 */
	private LoginVO loginVO = null;
	// 마지막 API 응답.
	private DataMap responseMap = null;

	private boolean isUseFirstAgree = false;
	/**
	 * In milliseconds. It bounds the wait in callApi and the connect and read time in
	 * getWebViewUrl, and ClientApiAsyncTask reads it too.
	 */
	private int connectTimeout = 10000;
	// 결제 인증 데이터를 봉인하는 플랫폼 RSA 공개키 (X.509, Base64).
	private String payServerPublicKey = null;

	public static synchronized Pgmp2Sdk getInstance() {
		if(instance == null) {
			instance = new Pgmp2Sdk();
		}
		return instance;
	}

	/** gameStart 시 최초 약관 동의를 먼저 받는다. */
	public void useFirstAgree() {
		isUseFirstAgree = true;
	}

	/**
	 * 게임 초기화. initCode 는 Base64 로 된 {"no":appno,"key":appkey,"mk":market} 이다.
	 * @return 1 성공, 그 외 서버의 api_result (응답이 없으면 0)
	 */
	public int initGame(String initCode, String version, Activity act, int rawKeyId, Pgmp2EventListener eventListener,
			PgpPayListener payListener, Pgmp2NaverCafeSDKCallBackListener cafeListener, boolean isDev) {
		// A static flag, so it applies to the whole process and not only to this instance.
		AppConst.isDev = isDev;
		curAct = act;
		curCtx = act;
		curListener = eventListener;
		curCafeListener = cafeListener;
		// Cleared first so that a failed re-init leaves no stale netkey or options from an earlier
		// success.
		initGameVO = null;

		int api_result = 0;
		try {
			// A missing no, key or mk field throws NullPointerException on toString. That
			// exception is caught below, and the method returns 0.
			JSONObject codeJson = SimpleJSONUtils.parsingJSON(Base64Utils.decodeText(initCode));
			appInfoVO = new AppInfoVO();
			appInfoVO.setAppno(Integer.parseInt(codeJson.get("no").toString()));
			appInfoVO.setAppkey(codeJson.get("key").toString());
			appInfoVO.setMarket_type(Integer.parseInt(codeJson.get("mk").toString()));
			appInfoVO.setAndroid_id(Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID));
			appInfoVO.setGame_ver(version);
			appInfoVO.setDevice_model(Build.MODEL);

			// A missing or unreadable raw resource throws here, which aborts init before the
			// server call.
			payServerPublicKey = readRawText(rawKeyId);

			JSONObject appJsonObj = new JSONObject();
			appJsonObj.put("appno", appInfoVO.getAppno());
			appJsonObj.put("appkey", appInfoVO.getAppkey());
			appJsonObj.put("android_id", appInfoVO.getAndroid_id());
			appJsonObj.put("market_type", appInfoVO.getMarket_type());
			appJsonObj.put("game_ver", appInfoVO.getGame_ver());
			appJsonObj.put("device_model", appInfoVO.getDevice_model());

			// netkey 가 아직 없으므로 netdata 는 초기화 코드 그대로 보낸다.
			callApi("init_game.jsp", AppDataUtils.encryptJson(appJsonObj), initCode);
			// This is 0 when the answer was missing or was not JSON.
			api_result = getApiResult();
			if(api_result == 1) {
				InitGameVO vo = new InitGameVO();
				// Every later call encrypts its netdata with this netkey through netkey().
				vo.setNetkey(responseMap.getString("netkey"));
				vo.setTerms_rule_url(responseMap.getString("terms_rule_url"));
				vo.setPrivacy_rule_url(responseMap.getString("privacy_rule_url"));
				// toDataMap gives null for any field that is not a JSON object, so these maps can
				// be null later. gameStart, openNaverCafeApp and gameOptionInt check for that.
				vo.setGoogleApiMap(toDataMap(responseMap.get("google_api")));
				vo.setNaverApiMap(toDataMap(responseMap.get("naver_api")));
				vo.setCafeUrlMap(toDataMap(responseMap.get("cafe_url")));
				vo.setGameOptionMap(toDataMap(responseMap.get("game_option")));
				initGameVO = vo;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		// This block is outside the try, so an exception from the payment or cafe setup reaches
		// the caller instead of becoming 0.
		if(api_result == 1) {
			String storeType;
			// market_type 2 picks the Google Play store. Any other value picks the other store, in
			// its dev or real variant according to isDev.
			if(appInfoVO.getMarket_type() == 2) storeType = PayConstants.STORE_TYPE_GOOGLE_PLAY;
			else storeType = isDev ? PayConstants.STORE_TYPE_ONESTORE_DEV : PayConstants.STORE_TYPE_ONESTORE_REAL;
			Pgmp2Plugin.getInstance().init(act, payListener, storeType);

			if(isUseNaverCafePlugSdk()) {
				initNaverCafePlugSdk(act);
			}
		}
		return api_result;
	}

	/**
	 * 로그인 시작: 약관 동의 -> 권한 -> 자동 로그인 또는 로그인 페이지. 앞 단계가 화면을 띄우면 거기서 멈춘다.
	 */
	public void gameStart() {
		// The agreement screen opens only while useFirstAgree was called and nothing is stored
		// under the first-agree name. setSharedPreferencesFirstAgree stores that value and
		// deleteSharedPreferencesFirstAgree clears it.
		if(isUseFirstAgree && SharedPreferencesUtils.getInstance().read(firstAgreeStorageName(), curCtx) == null) {
			// The full-screen variant is chosen only when use_first_agree_full is 1. Any other
			// value picks FirstAgreeActivity.
			boolean useFull = initGameVO != null && initGameVO.getGameOptionMap() != null && initGameVO.getGameOptionMap().getInt("use_first_agree_full") == 1;
			curAct.startActivityForResult(new Intent(curAct, useFull ? FirstAgreeFullActivity.class : FirstAgreeActivity.class), REQUEST_FIRST_AGREE);
			return;
		}

		// The result is null when all three permissions are granted, and always null below API 23,
		// so older devices skip the permission screen.
		String[] doNotAllowPermissions = AppPermissionUtils.getInstance().checkDoNotAllowPermissions(curAct, curCtx,
				new String[] { Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO });
		if(doNotAllowPermissions != null) {
			openAppPermissionCheckActivity(PERMISSION_CODE_GAME_START, doNotAllowPermissions);
			return;
		}

		Map<String, ?> savedLogin = SharedPreferencesUtils.getInstance().readAll(loginStorageName(), curCtx);
		// Auto login needs both values, which setLoginComplete writes. If either is missing, the
		// login web page opens instead.
		if(savedLogin.get("guid") != null && savedLogin.get("loginkey") != null) {
			Intent intent = new Intent(curAct, AutoLoginActivity.class);
			// The guid is stored as a string, so it is parsed back to a long for the extra.
			intent.putExtra("guid", Long.parseLong(savedLogin.get("guid").toString()));
			intent.putExtra("loginkey", savedLogin.get("loginkey").toString());
			curAct.startActivity(intent);
		} else {
			curAct.startActivityForResult(webViewIntent(WebSiteActivity.class, "/login"), REQUEST_LOGIN);
		}
	}

	public void openLogoutActivity() {
		curAct.startActivityForResult(webViewIntent(WebSiteActivity.class, "/logout"), REQUEST_LOGOUT);
	}

	public void openCSCenterAcitivity() {
		curAct.startActivityForResult(webViewIntent(WebSiteActivity.class, "/cs_center"), REQUEST_CS_CENTER);
	}

	public void openLoginAftrNotice() {
		curAct.startActivityForResult(webViewIntent(LoginAfterNoticeActivity.class, "/login_after_notice"), REQUEST_LOGIN_AFTER_NOTICE);
	}

	public void openGuestUpgradeSuccessActivity() {
		curAct.startActivity(webViewIntent(WebSiteActivity.class, "/guest_upgrade_success"));
	}

	/**
	 * 웹 페이지 주소를 만들고 서버에 닿는지 확인한다. AsyncTask 안에서 불리므로 직접 연결한다.
	 * @return code "1" (HTTP 200) 또는 "0", url
	 */
	public DataMap getWebViewUrl(String path, String appdata, String netdata) {
		// code starts as "0", so a non-200 status or any exception leaves "0". The url is in the
		// map either way.
		DataMap dMap = new DataMap();
		// appdata and netdata are URL-encoded so their characters survive as query values.
		String url = curCtx.getString(R.string.pgmp_server_url) + path + "?appno=" + appInfoVO.getAppno()
				+ "&appdata=" + Utils.urlEncode(appdata) + "&netdata=" + Utils.urlEncode(netdata);
		dMap.put("url", url);
		dMap.put("code", "0");

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(connectTimeout);
			// Only status 200 counts as reachable.
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				dMap.put("code", "1");
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is disconnected even when getResponseCode threw after the connection
			// opened.
			if(connection != null) connection.disconnect();
		}
		return dMap;
	}

	/** JSON 응답 문자열 -> JSONObject, JSON 이 아니면 null. */
	public JSONObject apiResponseToJSONObject(String responseData) {
		return SimpleJSONUtils.parsingJSON(responseData);
	}

	/**
	 * 로그인 완료: 로그인 정보를 만들고 자동 로그인용으로 저장한 뒤 팝업 목록을 띄운다.
	 */
	public void setLoginComplete(JSONObject responseJSON) {
		// Missing guid text makes parseLong throw here. That exception is not caught in this
		// method.
		DataMap map = toDataMap(responseJSON);
		LoginVO vo = new LoginVO();
		vo.setGuid(Long.parseLong(map.getString("guid")));
		vo.setId(map.getString("id"));
		vo.setIdsort(map.getInt("idsort"));
		vo.setIs_guest(map.getInt("is_guest"));
		vo.setEmail(map.getString("email"));
		vo.setLoginkey(map.getString("loginkey"));
		// popup_list is read as text and converted to a list of maps for PopupListActivity.
		vo.setPopupListMap(SimpleJSONUtils.castJSONArrayToListMap(map.getString("popup_list")));
		// level_product_json is kept only when it is a JSON array. Otherwise the field is left
		// unset.
		if(map.get("level_product_json") instanceof JSONArray) {
			vo.setLevel_product_json((JSONArray) map.get("level_product_json"));
		}
		loginVO = vo;

		// Storing guid and loginkey is what lets the next gameStart go straight to
		// AutoLoginActivity.
		SharedPreferencesUtils.getInstance().write(loginStorageName(), "guid", String.valueOf(vo.getGuid()), curCtx);
		SharedPreferencesUtils.getInstance().write(loginStorageName(), "loginkey", vo.getLoginkey(), curCtx);

		curAct.startActivity(new Intent(curAct, PopupListActivity.class));
	}

	public void setLevelProductJsonInLoginVO(JSONArray level_product_json) {
		// The call is ignored when nobody is logged in.
		if(loginVO != null) loginVO.setLevel_product_json(level_product_json);
	}

	/** 로그인 정보와 자동 로그인 정보를 지운다. */
	public void deleteLoginVO() {
		loginVO = null;
		// After this, gameStart finds no stored login and opens the login page.
		SharedPreferencesUtils.getInstance().removeAll(loginStorageName(), curCtx);
	}

	public void clearGameUser() {
		deleteLoginVO();
	}

	public void apiErrorResult(int api_result, String api_result_msg) {
		// A null or empty server message falls back to the network warning.
		String msg = (api_result_msg == null || api_result_msg.isEmpty()) ? NETWORK_WARNING_MSG : api_result_msg;
		Toast.makeText(curCtx, msg, Toast.LENGTH_LONG).show();
	}

	public void setSharedPreferencesFirstAgree() {
		// The stored value itself is never checked. gameStart only tests whether anything is
		// stored.
		SharedPreferencesUtils.getInstance().write(firstAgreeStorageName(), "y", curCtx);
	}

	public void deleteSharedPreferencesFirstAgree() {
		SharedPreferencesUtils.getInstance().removeAll(firstAgreeStorageName(), curCtx);
	}

	public int naverLogin(JSONObject profileJson) {
		// Naver login sends no email, so the netdata holds only the profile.
		return snsLogin("naver_login.jsp", profileJson, null);
	}

	public int googleLogin(JSONObject profileJson, String email) {
		return snsLogin("google_login.jsp", profileJson, email);
	}

	public int upgradeGuestToNaver(JSONObject profileJson) {
		return upgradeGuest("upgrade_guest_to_naver.jsp", profileJson, null);
	}

	public int upgradeGuestToGoogle(JSONObject profileJson, String email) {
		return upgradeGuest("upgrade_guest_to_google.jsp", profileJson, email);
	}

	public void googlePlayGameAchievementsLog(String method, String achievementsID, int numSteps, String personId, String email, JSONObject extra_json) {
		// The achievement details go into netdata. sendGooglePlayGameLog adds the identity fields
		// and sends the log without waiting.
		JSONObject netJsonObj = new JSONObject();
		netJsonObj.put("method", method);
		netJsonObj.put("achievements_id", achievementsID);
		netJsonObj.put("num_steps", numSteps);
		sendGooglePlayGameLog("gpg_achievements_log.jsp", netJsonObj, personId, email, extra_json);
	}

	public void googlePlayGameLeaderBoardsLog(String method, String leaderBoardsID, long score, String personId, String email, JSONObject extra_json) {
		JSONObject netJsonObj = new JSONObject();
		netJsonObj.put("method", method);
		netJsonObj.put("leaderboards_id", leaderBoardsID);
		netJsonObj.put("score", score);
		sendGooglePlayGameLog("gpg_leaderboards_log.jsp", netJsonObj, personId, email, extra_json);
	}

	/**
	 * 게임 서버가 플랫폼에 로그인을 확인할 때 보내는 값 {"appno","appdata","netdata"}, 로그인 전에는 "".
	 */
	public String getServerApiCheckTokenParam() {
		// Before login there is no loginkey to prove, so "" is returned.
		if(loginVO == null) return "";
		JSONObject json = new JSONObject();
		json.put("appno", appInfoVO.getAppno());
		json.put("appdata", AppDataUtils.encryptJson(appDataJson()));
		json.put("netdata", NetDataUtils.encryptJson(netkey(), loginNetJson()));
		return json.toJSONString();
	}

	/**
	 * 결제 인증 데이터 {"key":K,"data":D}: D 는 새 AES 키로 암호화한 결제 정보, K 는 그 키를 플랫폼 공개키로
	 * 봉인한 값 (RSA/ECB/PKCS1Padding). 둘 다 Base64. 실패하면 "".
	 */
	public String getPayServerAuthData(org.json.JSONObject purchaseInfo, String roleName, String serverId, String price, int a, int b) {
		try {
			org.json.JSONObject data = new org.json.JSONObject();
			data.put("appno", appInfoVO.getAppno());
			// The guid is 0 when nobody is logged in.
			data.put("guid", loginVO != null ? loginVO.getGuid() : 0);
			data.put("purchase", purchaseInfo);
			data.put("role_name", roleName);
			data.put("server_id", serverId);
			data.put("price", price);
			data.put("a", a);
			data.put("b", b);

			// A fresh key for each call, so each result carries its own sealed key.
			String aesKey = randomKey();
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// The key comes from the raw resource read in initGame. A null or malformed key throws
			// here, and the method returns "".
			rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(payServerPublicKey, Base64.DEFAULT))));

			org.json.JSONObject auth = new org.json.JSONObject();
			// The 16 ASCII characters encode to 16 bytes. That is well under the PKCS#1 v1.5 limit
			// of key size minus 11 bytes, for example 245 bytes for a 2048-bit key. NO_WRAP keeps
			// the result on one line.
			auth.put("key", Base64.encodeToString(rsa.doFinal(aesKey.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
			auth.put("data", AppDataUtils.encrypt(aesKey, data.toString()));
			return auth.toString();
		} catch(Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public void openNaverCafeApp() {
		// Without cafe settings from init, the call does nothing.
		if(initGameVO == null || initGameVO.getCafeUrlMap() == null) return;
		curAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(initGameVO.getCafeUrlMap().getString("android_cafe_url"))));
	}

	/** 카페 위젯. 저장공간/마이크 권한이 없으면 권한 화면(7104)을 먼저 띄운다. */
	public void showNaverCafePlugWidget() {
		String[] doNotAllowPermissions = AppPermissionUtils.getInstance().checkDoNotAllowPermissions(curAct, curCtx,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO });
		if(doNotAllowPermissions != null) {
			openAppPermissionCheckActivity(PERMISSION_CODE_NAVER_CAFE, doNotAllowPermissions);
			return;
		}
		// The widget opens only when both permissions are already granted.
		Glink.startHome(curAct);
	}

	public boolean isUseNaverCafePlugSdk() {
		// The flag sits in the cafe_url map, not in game_option.
		return initGameVO != null && initGameVO.getCafeUrlMap() != null && initGameVO.getCafeUrlMap().getInt("use_cafe_plug_sdk") == 1;
	}

	public Pgmp2EventListener getCurListener() {
		return curListener;
	}

	public Activity getCurAct() {
		return curAct;
	}

	public Context getCurCtx() {
		return curCtx;
	}

	public AppInfoVO getAppInfoVO() {
		return appInfoVO;
	}

	public InitGameVO getInitGameVO() {
		return initGameVO;
	}

	public LoginVO getLoginVO() {
		return loginVO;
	}

	public DataMap getResponseMap() {
		return responseMap;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getGameOrientation() {
		// Web screens receive this so they can match the game's orientation.
		return curAct.getRequestedOrientation();
	}

	public boolean isUseWebViewHardWareAcceleration() {
		return gameOptionInt("webview_hardware_acceleration") == 1;
	}

	public boolean isNotUseWebViewCaChe() {
		// The check is inverted: the cache is off unless webview_use_cache is exactly 1, so with
		// no game options this returns true.
		return gameOptionInt("webview_use_cache") != 1;
	}

	public String getUnConsumePurchaseMessage() {
		if(initGameVO == null || initGameVO.getGameOptionMap() == null) return null;
		return initGameVO.getGameOptionMap().getString("unconsume_purchase_msg");
	}

	/** 초기화가 성공해 API 를 쓸 수 있는지. */
	public boolean isClientApiExecute() {
		// True only after an initGame that got api_result 1.
		return initGameVO != null;
	}

	/** 매니페스트 meta-data com.google.android.gms.games.APP_ID, 없으면 null. */
	public String getMeta_data_google_games_app_id() {
		try {
			ApplicationInfo ai = curCtx.getPackageManager().getApplicationInfo(curCtx.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the app declares no meta-data at all.
			Object value = ai.metaData != null ? ai.metaData.get("com.google.android.gms.games.APP_ID") : null;
			return value != null ? value.toString() : null;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** http/https 가 아닌 스킴은 다른 앱으로 연다. */
	public boolean isNewAppURIActivity(String url) {
		String scheme = Uri.parse(url).getScheme();
		return scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https");
	}

	/** 플랫폼 서버(pgmp_server_url)와 스킴, 호스트, 포트가 같은 주소인지. 다른 곳의 페이지는 브릿지가 있는 웹뷰에 열지 않는다. */
	public boolean isServerUrl(String url) {
		Uri server = Uri.parse(curCtx.getString(R.string.pgmp_server_url)), target = Uri.parse(url);
		return server.getScheme().equalsIgnoreCase(target.getScheme()) && server.getHost().equalsIgnoreCase(target.getHost()) && server.getPort() == target.getPort();
	}

	public void copyClipBoard(String text) {
		ClipboardManager clipboard = (ClipboardManager) curCtx.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("pgmp2sdk", text));
	}

	// 카페 이벤트를 현재 로그인 정보와 함께 게임 리스너로 넘긴다.
	private void initNaverCafePlugSdk(Activity act) {
		// The client id, secret and cafe id all come from the cafe_url map sent by init_game.jsp.
		DataMap cafeUrlMap = initGameVO.getCafeUrlMap();
		Glink.init(act, cafeUrlMap.getString("android_naver_client_id"), cafeUrlMap.getString("android_naver_client_secret"), cafeUrlMap.getInt("cafe_id"));
		Glink.setOnJoinedListener(new Glink.OnJoinedListener() {
			public void onJoined() {
				// The login info is read when the event fires, so an event after login carries
				// that account.
				String[] l = cafeLoginInfo();
				// With no cafe listener, the event is dropped.
				if(curCafeListener != null) curCafeListener.OnJoinedListener(l[0], l[1], l[2], l[3]);
			}
		});
		Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener() {
			public void onPostedArticle(int menuId, int imageCount, int videoCount) {
				String[] l = cafeLoginInfo();
				if(curCafeListener != null) curCafeListener.OnPostedArticleListener(l[0], l[1], l[2], l[3], menuId, imageCount, videoCount);
			}
		});
		Glink.setOnPostedCommentListener(new Glink.OnPostedCommentListener() {
			public void onPostedComment(int articleId) {
				String[] l = cafeLoginInfo();
				if(curCafeListener != null) curCafeListener.OnPostedCommentListener(l[0], l[1], l[2], l[3], articleId);
			}
		});
		Glink.setOnVotedListener(new Glink.OnVotedListener() {
			public void onVoted(int articleId) {
				String[] l = cafeLoginInfo();
				if(curCafeListener != null) curCafeListener.OnVotedListener(l[0], l[1], l[2], l[3], articleId);
			}
		});
	}

	// guid, idsort, is_guest, email. 로그인 전에는 "", "0", "0", "".
	private String[] cafeLoginInfo() {
		if(loginVO == null) return new String[] { "", "0", "0", "" };
		return new String[] { String.valueOf(loginVO.getGuid()), String.valueOf(loginVO.getIdsort()), String.valueOf(loginVO.getIs_guest()), loginVO.getEmail() };
	}

	private int snsLogin(String apiName, JSONObject profileJson, String email) {
		// This path needs no prior login. netdata holds the profile, plus email only when it is
		// non-null.
		int api_result = 0;
		try {
			JSONObject netJsonObj = new JSONObject();
			netJsonObj.put("profile", profileJson);
			if(email != null) netJsonObj.put("email", email);
			JSONObject responseJSON = callApi(apiName, AppDataUtils.encryptJson(appDataJson()), NetDataUtils.encryptJson(netkey(), netJsonObj));
			api_result = getApiResult();
			if(api_result == 1) {
				// The full answer is passed on because setLoginComplete reads the guid, loginkey
				// and popup list from it.
				setLoginComplete(responseJSON);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return api_result;
	}

	private int upgradeGuest(String apiName, JSONObject profileJson, String email) {
		int api_result = 0;
		try {
			// Starting from loginNetJson sends the current guid and loginkey, so the server knows
			// which guest to upgrade.
			JSONObject netJsonObj = loginNetJson();
			netJsonObj.put("profile", profileJson);
			if(email != null) netJsonObj.put("email", email);
			callApi(apiName, AppDataUtils.encryptJson(appDataJson()), NetDataUtils.encryptJson(netkey(), netJsonObj));
			api_result = getApiResult();
			if(api_result == 1 && loginVO != null) {
				// Only the account type and email change. The guid, the loginkey and the stored
				// auto-login values stay as they were.
				loginVO.setIdsort(responseMap.getInt("idsort"));
				loginVO.setIs_guest(responseMap.getInt("is_guest"));
				loginVO.setEmail(responseMap.getString("email"));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return api_result;
	}

	// 결과를 기다리지 않는 기록 전송.
	private void sendGooglePlayGameLog(String apiName, JSONObject netJsonObj, String personId, String email, JSONObject extra_json) {
		try {
			netJsonObj.put("person_id", personId);
			netJsonObj.put("email", email);
			netJsonObj.put("extra", extra_json);
			if(loginVO != null) netJsonObj.put("guid", loginVO.getGuid());
			// execute is not followed by get, so nothing waits for the answer and responseMap is
			// not touched.
			new ClientApiAsyncTask(apiName, AppDataUtils.encryptJson(appDataJson()), NetDataUtils.encryptJson(netkey(), netJsonObj)).execute();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	// API 호출 후 응답을 responseMap 에 보관한다. 응답이 없거나 JSON 이 아니면 null.
	private JSONObject callApi(String apiName, String appdata, String netdata) throws Exception {
		// Cleared first so that a failed call cannot leave the previous answer for getApiResult.
		responseMap = null;
		// Blocks the calling thread until the task returns. After connectTimeout, get throws
		// TimeoutException, which the caller's catch turns into result 0.
		String responseData = new ClientApiAsyncTask(apiName, appdata, netdata).execute().get(connectTimeout, TimeUnit.MILLISECONDS);
		JSONObject responseJSON = apiResponseToJSONObject(responseData);
		responseMap = toDataMap(responseJSON);
		return responseJSON;
	}

	private int getApiResult() {
		// This is 0 when the last call gave no parsed answer.
		return responseMap != null ? responseMap.getInt("api_result") : 0;
	}

	private Intent webViewIntent(Class<?> cls, String path) {
		Intent intent = new Intent(curAct, cls);
		intent.putExtra("path", path);
		intent.putExtra("appdata", AppDataUtils.encryptJson(appDataJson()));
		// Before login this encrypts an empty object, so web pages such as /login still get valid
		// netdata.
		intent.putExtra("netdata", NetDataUtils.encryptJson(netkey(), loginNetJson()));
		intent.putExtra("orientation", getGameOrientation());
		// Every web screen opened through this method is asked to show its close button.
		intent.putExtra("useCloseBtn", true);
		return intent;
	}

	private void openAppPermissionCheckActivity(int onRequestPermissionCode, String[] doNotAllowPermissions) {
		Intent intent = new Intent(curAct, AppPermissionCheckActivity.class);
		intent.putExtra("onRequestPermissionCode", onRequestPermissionCode);
		intent.putExtra("doNotAllowPermissions", doNotAllowPermissions);
		// The request code equals the onRequestPermissionCode extra, so callers can match the
		// result either way.
		curAct.startActivityForResult(intent, onRequestPermissionCode);
	}

	private JSONObject appDataJson() {
		JSONObject json = new JSONObject();
		json.put("appno", appInfoVO.getAppno());
		json.put("appkey", appInfoVO.getAppkey());
		// The netkey is null until an initGame succeeds.
		json.put("netkey", netkey());
		return json;
	}

	// 로그인 전에는 빈 JSON.
	private JSONObject loginNetJson() {
		JSONObject json = new JSONObject();
		if(loginVO != null) {
			json.put("guid", loginVO.getGuid());
			json.put("loginkey", loginVO.getLoginkey());
		}
		return json;
	}

	private String netkey() {
		return initGameVO != null ? initGameVO.getNetkey() : null;
	}

	private int gameOptionInt(String key) {
		if(initGameVO == null || initGameVO.getGameOptionMap() == null) return 0;
		return initGameVO.getGameOptionMap().getInt(key);
	}

	private String loginStorageName() {
		// The name is per appno, so apps with different appno keep separate stored logins and
		// agreement flags.
		return "pgmp2sdk_login_" + appInfoVO.getAppno();
	}

	private String firstAgreeStorageName() {
		return "pgmp2sdk_first_agree_" + appInfoVO.getAppno();
	}

	// JSON 객체(Map) -> DataMap, Map 이 아니면 null.
	private static DataMap toDataMap(Object value) {
		// A JSON array, a string or null all give null.
		if(!(value instanceof Map)) return null;
		DataMap map = new DataMap();
		// A shallow copy: nested JSON objects stay as the same objects.
		map.putAll((Map<String, Object>) value);
		return map;
	}

	private String readRawText(int rawId) throws Exception {
		InputStream in = curCtx.getResources().openRawResource(rawId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
			// trim drops the resource's trailing newline or spaces before the Base64 decode in
			// getPayServerAuthData.
			return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
		} finally {
			in.close();
		}
	}

	// 16자 영숫자 AES 키.
	private static String randomKey() {
		// 62 characters drawn 16 times give about 95 bits (16 × log2 62 ≈ 95.3). All of them are
		// ASCII, so the key is 16 bytes in UTF-8.
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < 16; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}
}
