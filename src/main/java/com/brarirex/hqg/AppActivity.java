/*
 * Hosts the game screen on top of BaseActivity: lifecycle events and activity results go to the
 * static SDK class, and callbacks from the listener interfaces it implements are relayed there
 * too. The four community callbacks each build a JSON object with the user fields plus a numeric
 * "type" (1 joined, 2 posted article, 3 posted comment, 4 voted) and pass its string form to
 * SDK.onNaverCafeCB. Purchase and consume callbacks hand their argument to the matching SDK method
 * unchanged. Teardown of the YvLoginInit side happens before the base class gets a chance to end
 * the process.
 */
package com.brarirex.hqg;

import android.content.Intent;
import android.os.Bundle;

import com.brarirex.hqg.sdk.SDK;
import com.gardetor.pgmp2sdk.Interface.Pgmp2EventListener;
import com.gardetor.pgmp2sdk.Interface.Pgmp2NaverCafeSDKCallBackListener;
import com.smile.mudong.google.R;
import com.zenbevio.androidmanager.PgpPayListener;
import com.yunva.im.sdk.lib.YvLoginInit;

import org.json.JSONObject;

public class AppActivity extends BaseActivity implements Pgmp2EventListener, PgpPayListener, Pgmp2NaverCafeSDKCallBackListener {

	static {
		// Runs once when the class is first initialized, ahead of any instance, so the YvImSdk
		// native library is loaded before onCreate calls into YvLoginInit.
		System.loadLibrary("YvImSdk");
	}
	
	@Override
    protected Class getUpdateResourceClass() {
        // BaseActivity.getUpdateResourceId resolves resource names against this generated R class.
        return R.class;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// By now super.onCreate has loaded the game library and run initGame; the activity is
		// registered with SDK before SDK.onCreate runs.
		SDK.setActivity(this);
		SDK.onCreate();
		
		// SDK 초기화
		YvLoginInit.initApplicationOnCreate(getApplication(), "1001100");
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDK.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SDK.onPause();
	}
	
	/**
	 * 게임 종료
	 */
	@Override
	public void exitGame() {
		SDK.exitGame();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SDK sees every result first, including cancelled ones; BaseActivity then routes picker
		// codes and may re-run initGame on result code 99.
		SDK.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 게임을 종료하기 전에 호출하는 요구 사항
	 */
    @Override
    public void onDestroy(){
        // Before super: a finishing activity ends the process in BaseActivity.onDestroy.
        YvLoginInit.onDestory();
        super.onDestroy();
    }
    
	// 네이버 카페 method
	@Override
	public void OnJoinedListener(String guid, String idsort, String is_guest, String email) {
		System.out.println("Pgmp2NaverCafeSDKCallBackListener guid : " + guid);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener idsort : " + idsort);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener is_guest : " + is_guest);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener email : " + email);
		
		try {
			JSONObject json = new JSONObject();
			// The receiver can tell the four community events apart only by this field, since all
			// of them carry the same guid, idsort, is_guest and email keys.
			json.put("type", 1);
			json.put("guid", guid);
			json.put("idsort", idsort);
			json.put("is_guest", is_guest);
			json.put("email", email);
			
			// Any exception while building or forwarding is printed below and the event is
			// dropped, so the listener never throws back to its caller.
			SDK.onNaverCafeCB(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnPostedArticleListener(String guid, String idsort, String is_guest, String email, int menuId, int imageCount,
			int videoCount) {
		System.out.println("Pgmp2NaverCafeSDKCallBackListener guid : " + guid);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener idsort : " + idsort);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener is_guest : " + is_guest);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener email : " + email);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener menuId : " + menuId);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener imageCount : " + imageCount);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener videoCount : " + videoCount);
		
		try {
			JSONObject json = new JSONObject();
			// Type 2 adds the article's menu and media counts; an article with three images and no
			// video yields "imageCount":3 and "videoCount":0.
			json.put("type", 2);
			json.put("guid", guid);
			json.put("idsort", idsort);
			json.put("is_guest", is_guest);
			json.put("email", email);
			json.put("menuId", menuId);
			json.put("imageCount", imageCount);
			json.put("videoCount", videoCount);
			
			SDK.onNaverCafeCB(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnPostedCommentListener(String guid, String idsort, String is_guest, String email, int articleId) {
		System.out.println("Pgmp2NaverCafeSDKCallBackListener guid : " + guid);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener idsort : " + idsort);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener is_guest : " + is_guest);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener email : " + email);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener articleId : " + articleId);
		
		try {
			JSONObject json = new JSONObject();
			// Type 3 adds articleId to the common fields.
			json.put("type", 3);
			json.put("guid", guid);
			json.put("idsort", idsort);
			json.put("is_guest", is_guest);
			json.put("email", email);
			json.put("articleId", articleId);
			
			SDK.onNaverCafeCB(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnVotedListener(String guid, String idsort, String is_guest, String email, int articleId) {
		System.out.println("Pgmp2NaverCafeSDKCallBackListener guid : " + guid);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener idsort : " + idsort);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener is_guest : " + is_guest);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener email : " + email);
		System.out.println("Pgmp2NaverCafeSDKCallBackListener articleId : " + articleId);
		
		try {
			JSONObject json = new JSONObject();
			// Type 4 has exactly the same keys as type 3, so this value is the only thing
			// separating a vote from a comment.
			json.put("type", 4);
			json.put("guid", guid);
			json.put("idsort", idsort);
			json.put("is_guest", is_guest);
			json.put("email", email);
			json.put("articleId", articleId);
			
			SDK.onNaverCafeCB(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// sdk method
	@Override
	public void Pgmp2UnityMAppPermissionAllGrantsClientGameListener() {

	}

	@Override
	public void CompleteConsumeListener(String resultStr) {
		// Consume results pass straight through as strings; unconsumed purchases arrive as a
		// JSONObject and go to a separate SDK method.
		SDK.onCompleteConsume(resultStr);
	}

	@Override
	public void NotCompleteConsumeListener(JSONObject purchaseInfo) {
		SDK.onNotCompleteConsume(purchaseInfo);
	}

	@Override
	public void Pgmp2UnityNoAgreeNoLoginCloseListener(String resultCode) {
		
	}

	@Override
	public void Pgmp2UnityAllFirstAgreeNoLoginCloseListener() {
		
	}

	@Override
	public void Pgmp2UnityCheckActivityCloseListener() {

	}

	@Override
	public void Pgmp2UnityLoginListener(String resultCode, String guid, String idsort, String is_guest, String email) {
		
	}

	@Override
	public void Pgmp2UnityMAppPermissionAllGrantsGameStartListener() {
		
	}

	@Override
	public void Pgmp2UnityMAppPermissionActivityCloseListener() {
		
	}

	@Override
	public void PurchaseSuccessListener(JSONObject purchaseInfo) {
		// Success delivers the purchase as a JSONObject, while failure delivers a plain string to
		// SDK.onPurchaseFail.
		SDK.onPurchaseSuccess(purchaseInfo);
	}

	@Override
	public void PurchaseFailListener(String resultStr) {
		SDK.onPurchaseFail(resultStr);
	}

	@Override
	public void Pgmp2UnityNoLoginCloseListener(String resultCode) {
		System.out.println("Pgmp2UnityNoLoginCloseListener resultCode : " + resultCode);
	}

	@Override
	public void Pgmp2UnityLogoutListener(String resultCode) {
		
	}
}
