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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardetor.pgmp2sdk.AppImageCodeObj;
import com.gardetor.pgmp2sdk.AppUtils;
import com.gardetor.pgmp2sdk.Interface.Pgmp2EventListener;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.gardetor.pgmp2sdk.model.InitGameVO;

/**
 * Full-screen first-run consent screen that shows the terms and the privacy policy side by side.
 * Closing with result 631 means both were accepted, and 630 means the user backed out before
 * logging in.
 */
public class FirstAgreeFullActivity extends Activity{

	private Pgmp2Sdk pgmp2Sdk  = null;

	private AppImageCodeObj appImageCodeObj = new AppImageCodeObj();

    private int displayWidth = 0;
    private int displayHeight = 0;
    private Activity curAct;
    private Context curCtx;

    LinearLayout linear1;
    LinearLayout linear111;
    LinearLayout linear112;
    WebView webView1;
    WebView webView2;
    TextView text1;
    TextView text2;
    CheckBox check1;
    CheckBox check2;

    private InitGameVO initGameVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pgmp2Sdk = Pgmp2Sdk.getInstance();
		curAct = this;
		curCtx = this;
		// May be null, in which case both web views stay blank but the checkboxes still work.
		initGameVO = pgmp2Sdk.getInitGameVO();

		// 최초 설치 or 재설치시 기존 동의 데이터 삭제하기 위함
		pgmp2Sdk.deleteSharedPreferencesFirstAgree();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
		      bundle.size();
		}

		// 가로 화면 고정
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Sensor landscape allows either landscape direction, while plain landscape fixes one.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		//키보드 올라왔을때 화면 포커스 처리
		setFinishOnTouchOutside( false );
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
		
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;      // dim behind
		layoutParams.dimAmount= 0.5f;                                         // bakcground darkness - 1: darkest
		getWindow().setAttributes(layoutParams);

		setContentView(makeLayout());
		
	}
	/**
	 * Both orientations rebuild the whole view tree. This resets both checkboxes and reloads both
	 * pages, so any agreement in progress is lost.
	 */
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig); 
		if ( newConfig.orientation==Configuration.ORIENTATION_PORTRAIT ) { 
			setContentView(makeLayout());
		} else if ( newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE ) { 
			setContentView(makeLayout());
		} 
	} 
	protected void onDestroy(){ 
		appImageCodeObj = null; 
		bgDrawable = null;
		System.gc(); 
		super.onDestroy(); 
	}
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch(keyCode) {
			// 폰백버튼 처리
			case KeyEvent.KEYCODE_BACK:
			{
				ret = false;
				// Without a login, the game is told the screen closed with no agreement and gets
				// result 630. With a login, the screen just closes without setting a result.
				if( pgmp2Sdk == null  || pgmp2Sdk.getLoginVO() == null ) {
					// 게임으로 리턴
					Pgmp2EventListener pgmp2EventListener = pgmp2Sdk.getCurListener();
					if (pgmp2EventListener != null) {
						pgmp2EventListener.Pgmp2UnityNoLoginCloseListener("1");
					}

					Intent myIntent = new Intent();
					setResult( 630, myIntent);
					curAct.finish();
				} else {
					curAct.finish();
				}
				
			}
				break;
			default:
			{
				ret = super.onKeyDown(keyCode, event);
			}
				break;
		}
		return ret;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private View makeLayout(){
		// Sizes are read again on every rebuild so the root matches the current orientation.
		displayWidth  = AppUtils.getDisplayWidth(this);
		displayHeight = AppUtils.getDisplayHeight(this);
		// 상단 상태바 여백 보정 처리
		displayHeight += AppUtils.getStatusBarHeight(curCtx); // status bar height
		
		// 상태바 구현 및 여백 보정
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			// On API 21 and above, the height gets 5 more scaled units on top of the status bar
			// height.
			displayHeight += AppUtils.getPixelByWorkDevice(5, displayWidth, displayHeight);
		}
		// 전체 레이아웃
		linear1 = new LinearLayout(this);
		linear1.setOrientation(LinearLayout.HORIZONTAL);
		linear1.setPadding(0, 0 , 0, 0);
		linear1.setBackgroundColor(Color.rgb(20, 35, 38));
		// The root uses explicit pixel sizes instead of MATCH_PARENT, so it covers the status bar
		// area added above.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(displayWidth, displayHeight);
		lp1.gravity = Gravity.CENTER;
		linear1.setLayoutParams(lp1);

		// 좌 웹뷰 레이아웃
		linear111 = new LinearLayout(this);
		linear111.setOrientation(LinearLayout.VERTICAL);
		linear111.setPadding(0, 0, 0, 0);
		// Both columns use weight 0.5, so each takes half of the width.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
		lp2.setMargins(0, 0, 0, 0);
		linear111.setLayoutParams(lp2);

		text1 = new TextView(this);
		text1.setGravity(Gravity.CENTER_HORIZONTAL);
		text1.setText("이용약관");
		text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		text1.setTextColor(Color.rgb(0, 0, 0));
		text1.setPadding(0, AppUtils.getPixelByWorkDevice(20, displayWidth, displayHeight), 0, 0);
		text1.setBackgroundColor(Color.parseColor("#e9d3bb"));
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AppUtils.getPixelByWorkDevice(60, displayWidth, displayHeight));
		lp3.setMargins(0,0, 0, AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight));
		text1.setLayoutParams(lp3);
		linear111.addView( text1 );

		// WebView
		webView1 = new WebView(this);
		webView1.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AppUtils.getPixelByWorkDevice(310, displayWidth, displayHeight));
		lp4.setMargins(AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight),
				0,
				AppUtils.getPixelByWorkDevice(5, displayWidth, displayHeight),
				AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight));
		webView1.setLayoutParams(lp4);
		linear111.addView(webView1);

		check1 = new CheckBox(this);
		check1.setText("동의하기");
		check1.setTextColor(Color.rgb(0, 0, 0));
		check1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		check1.setBackgroundColor(Color.parseColor("#e9d3bb"));
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AppUtils.getPixelByWorkDevice(60, displayWidth, displayHeight));
		check1.setLayoutParams(lp5);
		linear111.addView(check1);
		
		// 우측  WebView 레이아웃
		linear112 = new LinearLayout(this);
		linear112.setOrientation(LinearLayout.VERTICAL);
		linear112.setPadding( 0,0,0, 0 );
		LinearLayout.LayoutParams lp16 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
		linear112.setLayoutParams(lp16);
		
		text2 = new TextView(this);
		text2.setGravity( Gravity.CENTER_HORIZONTAL );
		text2.setText("개인정보 처리방침");
		text2.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 20 );
		text2.setTextColor( Color.rgb(0, 0, 0) );
		text2.setPadding(0, AppUtils.getPixelByWorkDevice(20, displayWidth, displayHeight), 0, 0 );
		text2.setBackgroundColor(Color.parseColor("#e9d3bb"));
		LinearLayout.LayoutParams lp17 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AppUtils.getPixelByWorkDevice(60, displayWidth, displayHeight) );
		lp17.setMargins(0,0, 0,AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight));
		text2.setLayoutParams( lp17 );
		linear112.addView( text2 );
		
		// WebView
		webView2 = new WebView(this);
		webView2.setPadding( 0,0,0, 0 );
		LinearLayout.LayoutParams lp18 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AppUtils.getPixelByWorkDevice(310, displayWidth, displayHeight) );
		lp18.setMargins( AppUtils.getPixelByWorkDevice(5, displayWidth, displayHeight),
				0,
				AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight),
				AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight) );
		webView2.setLayoutParams( lp18 );
		linear112.addView( webView2 );

		// check2
		check2 = new CheckBox( this );
		check2.setText("동의하기");
		check2.setTextColor( Color.rgb(0, 0, 0) );
		check2.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 16 );
		check2.setBackgroundColor(Color.parseColor("#e9d3bb"));
		LinearLayout.LayoutParams lp19 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AppUtils.getPixelByWorkDevice(60, displayWidth, displayHeight) );
		check2.setLayoutParams( lp19 );
		linear112.addView( check2 );
		
		// 전체 뷰 좌로는 붙이기
		linear1.addView( linear111 ); // 좌로 붙이기
		linear1.addView( linear112 ); // 우로 붙이기

		// webviewer 이벤트
		if( initGameVO != null ) {
			if( webView1 != null ) {
				webView1.loadUrl(initGameVO.getTerms_rule_url());
				WebSettings settings = webView1.getSettings();
				settings.setJavaScriptEnabled(true);
				webView1.setWebViewClient(new WebViewClient());
			}
			if( webView2 != null ) {
				webView2.loadUrl(initGameVO.getPrivacy_rule_url());
				WebSettings settings = webView2.getSettings();
				settings.setJavaScriptEnabled(true);
				webView2.setWebViewClient(new WebViewClient());
			}

		}

		// checkbox click 이벤트
		check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Only a check triggers the test, and unchecking does nothing. Whichever box is
				// checked second completes the agreement.
				if (isChecked){
					checkAgreeBoth();
				}
			}
		});

		// checkbox click 이벤트
		check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked){
					checkAgreeBoth();
				}
			}
		});

        return linear1;
	}

	/**
	 * Acts only when both boxes are checked at the same time. It shows an optional toast, saves
	 * the agreement, notifies the listener, and closes with result 631.
	 */
	private void checkAgreeBoth(){
		if( check1 != null && check1.isChecked() && check2 != null && check2.isChecked() ){

			// alarm_first_msg 처리
			if( initGameVO != null  &&
				initGameVO.getGameOptionMap() != null &&
				initGameVO.getGameOptionMap().getInt( "alarm_first_agree" ) == 1  ) {
				if( !initGameVO.getGameOptionMap().getString("alarm_first_msg").isEmpty() ) {
					Toast.makeText(curCtx,initGameVO.getGameOptionMap().getString("alarm_first_msg"), Toast.LENGTH_SHORT).show();
				}
			}

			// The agreement is saved before the listener is notified, so the game sees it as
			// stored when the callback arrives.
			pgmp2Sdk.setSharedPreferencesFirstAgree();

			Pgmp2EventListener pgmp2EventListener = pgmp2Sdk.getCurListener();
			if (pgmp2EventListener != null) {
				pgmp2EventListener.Pgmp2UnityAllFirstAgreeNoLoginCloseListener();
			}

			Intent myIntent = new Intent();
			setResult(631, myIntent);

			curAct.finish();
		}
	}
	Drawable bgDrawable = null;
}
