/*
 * Shows a dimmed landscape popup with two side-by-side panels, terms of use on the left and
 * privacy policy on the right, each with a title, a WebView that loads its URL from InitGameVO,
 * and an agree checkbox. onCreate first clears any stored first agreement, then builds the view
 * with makeLayout, which also runs again on each orientation change and replaces every view field.
 * Checking a box calls checkAgreeBoth, which only acts once both boxes are checked: it stores the
 * agreement, tells the current listener, sets result 631 and finishes. The back key instead sets
 * result 630 when no login exists, or just finishes.
 */
package com.gardetor.pgmp2sdk.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardetor.pgmp2sdk.AppUtils;
import com.gardetor.pgmp2sdk.Interface.Pgmp2EventListener;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.gardetor.pgmp2sdk.model.InitGameVO;

public class FirstAgreeActivity extends Activity {
	private Pgmp2Sdk pgmp2Sdk = null;
	private Activity curAct = null;
	private Context curCtx = null;
	
	/**
	 * Recomputed on every makeLayout call and passed to AppUtils.getPixelByWorkDevice to scale
	 * each fixed size to this display.
	 */
	private int displayWidth = 0;
	private int displayHeight = 0;
	
	private InitGameVO initGameVO = null;
	
	/**
	 * These view fields always point at the views from the latest makeLayout call, and
	 * checkAgreeBoth reads the checkboxes through them.
	 */
	LinearLayout linearOutLine;
	LinearLayout linearLeft;
	LinearLayout linearRight;
	
	TextView textTitleUseLaw;
	WebView webViewUseLaw;
	CheckBox checkUseLaw;
	
	TextView textTitlePrivate;
	WebView webViewPrivate;
	CheckBox checkPrivate;
	
	Drawable bgDrawable = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pgmp2Sdk = Pgmp2Sdk.getInstance();
		
		curAct = this;
		curCtx = this;
		
		//초기정보
		initGameVO = pgmp2Sdk.getInitGameVO();
		
		//최초약관동의를 초기화 한다.
		pgmp2Sdk.deleteSharedPreferencesFirstAgree();
		
		//전달정보
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
        	if(bundle.size() > 0){
        		
        	}
        }

        //화면 방향 정하기
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
    		// SENSOR_LANDSCAPE allows either landscape side on GINGERBREAD and later; older
    		// releases get the fixed LANDSCAPE value.
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    	}else{
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
        
        // With outside touches ignored, the popup closes only through the back key or by agreeing
        // to both terms.
        setFinishOnTouchOutside(false);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
        
        //팝업형식으로 처리하기 (배경 반투명)
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // A fresh LayoutParams replaces the window attributes so that content behind the popup is
        // dimmed by 0.2.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.2f;
        getWindow().setAttributes(layoutParams);
		
		setContentView(makeLayout());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Rebuilding creates new, unchecked checkboxes, so a single box checked before rotating
		// must be checked again. Orientation values other than portrait or landscape keep the
		// current layout.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(makeLayout());
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(makeLayout());
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops the drawable reference before teardown; System.gc is only a request to the
		// runtime.
		bgDrawable = null;
		System.gc();
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bKey = false;

		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// bKey stays false in both branches, so the back key is reported as unhandled even
			// though the activity finishes.
			if(pgmp2Sdk == null || pgmp2Sdk.getLoginVO() == null){
				//로그인을 안한상태에서 백버튼(취소버튼) 처리
				Pgmp2EventListener pgmp2EventListener = pgmp2Sdk.getCurListener();
				if(pgmp2EventListener != null){
					pgmp2EventListener.Pgmp2UnityNoLoginCloseListener("1");
				}
				
				Intent myIntent = new Intent();
				// Result 630 here and 631 in checkAgreeBoth give the starting activity two
				// distinct codes: backed out with no login, versus agreed to both terms.
				this.setResult(630, myIntent);
				curAct.finish();
			}else{
				//로그인을 한 상태에서 백버튼(취소버튼) 처리
				curAct.finish();
			}
			break;
		default:
			bKey = super.onKeyDown(keyCode, event);
			break;
		}
		return bKey;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private View makeLayout(){
		// Each call rebuilds the whole tree from the current display size, so it serves both
		// onCreate and onConfigurationChanged.
		displayWidth = AppUtils.getDisplayWidth(this);
		displayHeight = AppUtils.getDisplayHeight(this);
		
		//소프트 버튼 처리
		displayHeight+= AppUtils.getStatusBarHeight(curCtx); 
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
			displayHeight+= AppUtils.getPixelByWorkDevice(5, displayWidth, displayHeight);
		}
		
		linearOutLine = new LinearLayout(this);
		linearOutLine.setOrientation(LinearLayout.HORIZONTAL);
		linearOutLine.setBackgroundColor(Color.rgb(240, 240, 240));
		linearOutLine.setAlpha(1.0f);
		linearOutLine.setGravity(Gravity.CENTER);
		// The outline is 720 by 349 in base units, and each of the two panels below takes 360 of
		// that width, so together they fill it.
		LinearLayout.LayoutParams outlineParams = new LinearLayout.LayoutParams(AppUtils.getPixelByWorkDevice(720, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(349, displayWidth, displayHeight));
		linearOutLine.setLayoutParams(outlineParams);
		
		linearLeft = new LinearLayout(this);
		linearLeft.setOrientation(LinearLayout.VERTICAL);
		linearLeft.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(AppUtils.getPixelByWorkDevice(360, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(349, displayWidth, displayHeight));
		leftParams.setMargins(0, 0, 0, 0);
		linearLeft.setLayoutParams(leftParams);
		
		textTitleUseLaw = new TextView(this);
		textTitleUseLaw.setGravity(Gravity.CENTER_HORIZONTAL);
		textTitleUseLaw.setText("이용약관");
		textTitleUseLaw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		textTitleUseLaw.setTextColor(Color.rgb(255, 255, 255));
		textTitleUseLaw.setPadding(0, AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight), 0, AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight));
		textTitleUseLaw.setBackgroundColor(Color.parseColor("#a04bc4"));
		LinearLayout.LayoutParams titleUseLawParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight));
		titleUseLawParams.setMargins(0, 0, 0, 0);
		textTitleUseLaw.setLayoutParams(titleUseLawParams);
		linearLeft.addView(textTitleUseLaw);
		
		webViewUseLaw = new WebView(this);
		webViewUseLaw.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams webUseLawParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getPixelByWorkDevice(220, displayWidth, displayHeight));
		webUseLawParams.setMargins(AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(5, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight));
		webViewUseLaw.setLayoutParams(webUseLawParams);
		// Without InitGameVO the WebView stays blank, but the checkbox still works. The plain
		// WebViewClient keeps navigation from the loaded page inside this WebView.
		if(initGameVO != null){
			webViewUseLaw.loadUrl(initGameVO.getTerms_rule_url());
			WebSettings useLawSettings = webViewUseLaw.getSettings();
			useLawSettings.setJavaScriptEnabled(true);
			webViewUseLaw.setWebViewClient(new WebViewClient());
		}
		linearLeft.addView(webViewUseLaw);
		
		checkUseLaw = new CheckBox(this);
		checkUseLaw.setText("동의하기");
		checkUseLaw.setTextColor(Color.rgb(255, 255, 255));
		checkUseLaw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		checkUseLaw.setBackgroundColor(Color.parseColor("#a04bc4"));
		// Only a change to checked triggers the check, and unchecking does nothing. Example: tick
		// terms while privacy is unchecked and nothing happens; then tick privacy, and both are
		// checked, so the agreement is saved and the popup closes.
		checkUseLaw.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checkAgreeBoth();
				}
			}
		});
		LinearLayout.LayoutParams checkUseLawParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getPixelByWorkDevice(60, displayWidth, displayHeight));
		checkUseLaw.setLayoutParams(checkUseLawParams);
		linearLeft.addView(checkUseLaw);
		
		linearRight = new LinearLayout(this);
		linearRight.setOrientation(LinearLayout.VERTICAL);
		linearRight.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(AppUtils.getPixelByWorkDevice(360, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(349, displayWidth, displayHeight));
		linearRight.setLayoutParams(rightParams);
		
		textTitlePrivate = new TextView(this);
		textTitlePrivate.setGravity(Gravity.CENTER_HORIZONTAL);
		textTitlePrivate.setText("개인정보 처리방침");
		textTitlePrivate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		textTitlePrivate.setTextColor(Color.rgb(255, 255, 255));
		textTitlePrivate.setPadding(0, AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight), 0, AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight));
		textTitlePrivate.setBackgroundColor(Color.parseColor("#a04bc4"));
		LinearLayout.LayoutParams titlePrivateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight));
		titlePrivateParams.setMargins(0, 0, 0, 0);
		textTitlePrivate.setLayoutParams(titlePrivateParams);
		linearRight.addView(textTitlePrivate);
		
		webViewPrivate = new WebView(this);
		webViewPrivate.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams webPrivateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getPixelByWorkDevice(220, displayWidth, displayHeight));
		webPrivateParams.setMargins(AppUtils.getPixelByWorkDevice(5, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight));
		webViewPrivate.setLayoutParams(webPrivateParams);
		// Same loading path as the terms panel, using the privacy URL.
		if(initGameVO != null){
			webViewPrivate.loadUrl(initGameVO.getPrivacy_rule_url());
			WebSettings privateSettings = webViewPrivate.getSettings();
			privateSettings.setJavaScriptEnabled(true);
			webViewPrivate.setWebViewClient(new WebViewClient());
		}
		linearRight.addView(webViewPrivate);
		
		checkPrivate = new CheckBox(this);
		checkPrivate.setText("동의하기");
		checkPrivate.setTextColor(Color.rgb(255, 255, 255));
		checkPrivate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		checkPrivate.setBackgroundColor(Color.parseColor("#a04bc4"));
		checkPrivate.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checkAgreeBoth();
				}
			}
		});
		LinearLayout.LayoutParams checkPrivateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getPixelByWorkDevice(60, displayWidth, displayHeight));
		checkPrivate.setLayoutParams(checkPrivateParams);
		linearRight.addView(checkPrivate);
		
		if(linearLeft != null){
			linearOutLine.addView(linearLeft);
		}
		
		if(linearRight != null){
			linearOutLine.addView(linearRight);
		}
		
		// The returned outline becomes the content view, and views from any earlier layout are no
		// longer shown.
		return this.linearOutLine;
	}
	
	//두 약관 모두 동의했으면 동의를 저장하고 화면을 닫는다.
	private void checkAgreeBoth(){
		// The nested checks let a call from either checkbox listener act only when the other box
		// is also checked.
		if(checkUseLaw != null && checkUseLaw.isChecked()){
			if(checkPrivate != null && checkPrivate.isChecked()){
				//두가지 모두 체크 되었다면
				if(initGameVO != null && initGameVO.getGameOptionMap() != null){
					//안내메시지가 있다면 부른다.
					if(initGameVO.getGameOptionMap().getInt("alarm_first_agree") == 1 && !initGameVO.getGameOptionMap().getString("alarm_first_msg").isEmpty()){
						// The toast shows only when the game option alarm_first_agree equals 1 and
						// alarm_first_msg is non-empty. It uses the activity context, and the
						// toast is shown just before the activity finishes.
						Toast.makeText(curCtx, initGameVO.getGameOptionMap().getString("alarm_first_msg"), Toast.LENGTH_SHORT).show();
					}
				}
				
				//동의를 저장한다.
				pgmp2Sdk.setSharedPreferencesFirstAgree();
				
				//약관 동의 완료를 알린다.
				Pgmp2EventListener pgmp2EventListener = pgmp2Sdk.getCurListener();
				// With no listener registered, result code 631 is the only signal that agreement
				// finished.
				if(pgmp2EventListener != null){
					pgmp2EventListener.Pgmp2UnityAllFirstAgreeNoLoginCloseListener();
				}
				
				Intent myIntent = new Intent();
				this.setResult(631, myIntent);
				curAct.finish();
			}
		}
	}
}
