/*
 * Shows a landscape consent screen with two side-by-side panes. Each pane holds a title, a WebView
 * that loads a URL from the SDK's game init data, and an agree checkbox. onCreate first clears any
 * stored first-agreement flag, then builds the view tree in makeLayout, and that tree is rebuilt
 * on each orientation change. Checking a box calls checkAgreeBoth, which proceeds only once both
 * boxes are checked: it may show a toast, stores the agreement, notifies the SDK listener and
 * finishes with result 631. Pressing back without login data finishes with result 630 instead.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardetor.pgmp2sdk.AppImageCodeObj;
import com.gardetor.pgmp2sdk.AppUtils;
import com.gardetor.pgmp2sdk.Interface.Pgmp2EventListener;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.gardetor.pgmp2sdk.model.InitGameVO;

public class FirstAgreeFullActivity extends Activity{

	/**
	 * Shared SDK singleton fetched in onCreate; it supplies the init data, the current event
	 * listener and storage for the first-agreement flag.
	 */
	private Pgmp2Sdk pgmp2Sdk  = null;

	private AppImageCodeObj appImageCodeObj = new AppImageCodeObj();

    /**
     * Display size in pixels, recomputed at the start of every makeLayout call and passed into
     * each AppUtils.getPixelByWorkDevice sizing call.
     */
    private int displayWidth = 0;
    private int displayHeight = 0;
    private Activity curAct;
    private Context curCtx;

    /**
     * Each makeLayout call replaces these view fields, so checkAgreeBoth always reads the
     * checkboxes of the layout currently shown.
     */
    LinearLayout linearOutLine;
    LinearLayout linearLeft;
    LinearLayout linearRight;
    WebView webViewUseLaw;
    WebView webViewPrivate;
    TextView textTitleUseLaw;
    TextView textTitlePrivate;
    CheckBox checkUseLaw;
    CheckBox checkPrivate;

    /**
     * May be null; makeLayout then loads neither page, and checkAgreeBoth skips the toast check.
     */
    private InitGameVO initGameVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pgmp2Sdk = Pgmp2Sdk.getInstance();
		curAct = this;
		curCtx = this;
		initGameVO = pgmp2Sdk.getInitGameVO();

		// 최초 설치 or 재설치시 기존 동의 데이터 삭제하기 위함
		pgmp2Sdk.deleteSharedPreferencesFirstAgree();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
		      bundle.size();
		}

		// 가로 화면 고정
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Sensor landscape lets the screen turn between both landscape directions, while older
			// releases get the single fixed landscape orientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		//키보드 올라왔을때 화면 포커스 처리
		setFinishOnTouchOutside( false );
		// Pan mode shifts the window instead of resizing it, so the explicitly sized layout keeps
		// its dimensions when a keyboard appears.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
		
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// Together these dim whatever is behind this window to half darkness.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;      // dim behind
		layoutParams.dimAmount= 0.5f;                                         // background darkness - 1: darkest
		getWindow().setAttributes(layoutParams);

		setContentView(makeLayout());
		
	}
	/**
	 * Both orientations rebuild the whole layout from the new display size. The new checkboxes
	 * start unchecked and the pages load again, so any progress on the consent screen is reset.
	 */
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig); 
		if ( newConfig.orientation==Configuration.ORIENTATION_PORTRAIT ) { 
			setContentView(makeLayout());
		} else if ( newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE ) { 
			setContentView(makeLayout());
		} 
	} 
	/**
	 * Drops the image helper and drawable references and requests garbage collection before the
	 * platform teardown runs.
	 */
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
				// Without login data, the listener receives "1" and the activity ends with result
				// code 630. With login data, it finishes without setting a result.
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
		displayWidth  = AppUtils.getDisplayWidth(this);
		displayHeight = AppUtils.getDisplayHeight(this);
		// 상단 상태바 여백 보정 처리
		displayHeight += AppUtils.getStatusBarHeight(curCtx); // status bar height
		
		// 상태바 구현 및 여백 보정
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			// This extra margin applies only above KITKAT_WATCH (API 20), that is from Lollipop
			// on.
			displayHeight += AppUtils.getPixelByWorkDevice(5, displayWidth, displayHeight);
		}
		// 전체 레이아웃
		linearOutLine = new LinearLayout(this);
		linearOutLine.setOrientation(LinearLayout.HORIZONTAL);
		linearOutLine.setPadding(0, 0 , 0, 0);
		linearOutLine.setBackgroundColor(Color.rgb(20, 35, 38));
		// The root is given the corrected display width and height explicitly instead of matching
		// its parent.
		LinearLayout.LayoutParams outlineParams = new LinearLayout.LayoutParams(displayWidth, displayHeight);
		outlineParams.gravity = Gravity.CENTER;
		linearOutLine.setLayoutParams(outlineParams);

		// 좌 웹뷰 레이아웃
		linearLeft = new LinearLayout(this);
		linearLeft.setOrientation(LinearLayout.VERTICAL);
		linearLeft.setPadding(0, 0, 0, 0);
		// Both panes use MATCH_PARENT width with weight 0.5, so in the horizontal root each pane
		// takes half of the row.
		LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
		leftParams.setMargins(0, 0, 0, 0);
		linearLeft.setLayoutParams(leftParams);

		textTitleUseLaw = new TextView(this);
		textTitleUseLaw.setGravity(Gravity.CENTER_HORIZONTAL);
		textTitleUseLaw.setText("이용약관");
		textTitleUseLaw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		textTitleUseLaw.setTextColor(Color.rgb(0, 0, 0));
		textTitleUseLaw.setPadding(0, AppUtils.getPixelByWorkDevice(20, displayWidth, displayHeight), 0, 0);
		textTitleUseLaw.setBackgroundColor(Color.parseColor("#e9d3bb"));
		// Heights come from AppUtils.getPixelByWorkDevice with the current display size: 60 for
		// the title, 310 for the page and 60 for the checkbox, with a 10 gap below the title.
		LinearLayout.LayoutParams titleUseLawParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AppUtils.getPixelByWorkDevice(60, displayWidth, displayHeight));
		titleUseLawParams.setMargins(0,0, 0, AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight));
		textTitleUseLaw.setLayoutParams(titleUseLawParams);
		linearLeft.addView( textTitleUseLaw );

		// WebView
		webViewUseLaw = new WebView(this);
		webViewUseLaw.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams webUseLawParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AppUtils.getPixelByWorkDevice(310, displayWidth, displayHeight));
		// The left page gets a 10 outer margin and a 5 inner margin, and the right page mirrors
		// this. That leaves a combined 5 plus 5 gap between the two pages.
		webUseLawParams.setMargins(AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight),
				0,
				AppUtils.getPixelByWorkDevice(5, displayWidth, displayHeight),
				AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight));
		webViewUseLaw.setLayoutParams(webUseLawParams);
		linearLeft.addView(webViewUseLaw);

		checkUseLaw = new CheckBox(this);
		checkUseLaw.setText("동의하기");
		checkUseLaw.setTextColor(Color.rgb(0, 0, 0));
		checkUseLaw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		checkUseLaw.setBackgroundColor(Color.parseColor("#e9d3bb"));
		LinearLayout.LayoutParams checkUseLawParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AppUtils.getPixelByWorkDevice(60, displayWidth, displayHeight));
		checkUseLaw.setLayoutParams(checkUseLawParams);
		linearLeft.addView(checkUseLaw);
		
		// 우측  WebView 레이아웃
		linearRight = new LinearLayout(this);
		linearRight.setOrientation(LinearLayout.VERTICAL);
		linearRight.setPadding( 0,0,0, 0 );
		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
		linearRight.setLayoutParams(rightParams);
		
		textTitlePrivate = new TextView(this);
		textTitlePrivate.setGravity( Gravity.CENTER_HORIZONTAL );
		textTitlePrivate.setText("개인정보 처리방침");
		textTitlePrivate.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 20 );
		textTitlePrivate.setTextColor( Color.rgb(0, 0, 0) );
		textTitlePrivate.setPadding(0, AppUtils.getPixelByWorkDevice(20, displayWidth, displayHeight), 0, 0 );
		textTitlePrivate.setBackgroundColor(Color.parseColor("#e9d3bb"));
		LinearLayout.LayoutParams titlePrivateParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AppUtils.getPixelByWorkDevice(60, displayWidth, displayHeight) );
		titlePrivateParams.setMargins(0,0, 0,AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight));
		textTitlePrivate.setLayoutParams( titlePrivateParams );
		linearRight.addView( textTitlePrivate );
		
		// WebView
		webViewPrivate = new WebView(this);
		webViewPrivate.setPadding( 0,0,0, 0 );
		LinearLayout.LayoutParams webPrivateParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AppUtils.getPixelByWorkDevice(310, displayWidth, displayHeight) );
		webPrivateParams.setMargins( AppUtils.getPixelByWorkDevice(5, displayWidth, displayHeight),
				0,
				AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight),
				AppUtils.getPixelByWorkDevice(10, displayWidth, displayHeight) );
		webViewPrivate.setLayoutParams( webPrivateParams );
		linearRight.addView( webViewPrivate );

		// checkPrivate
		checkPrivate = new CheckBox( this );
		checkPrivate.setText("동의하기");
		checkPrivate.setTextColor( Color.rgb(0, 0, 0) );
		checkPrivate.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 16 );
		checkPrivate.setBackgroundColor(Color.parseColor("#e9d3bb"));
		LinearLayout.LayoutParams checkPrivateParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AppUtils.getPixelByWorkDevice(60, displayWidth, displayHeight) );
		checkPrivate.setLayoutParams( checkPrivateParams );
		linearRight.addView( checkPrivate );
		
		// 전체 뷰 좌로는 붙이기
		linearOutLine.addView( linearLeft ); // 좌로 붙이기
		linearOutLine.addView( linearRight ); // 우로 붙이기

		// webviewer 이벤트
		if( initGameVO != null ) {
			if( webViewUseLaw != null ) {
				webViewUseLaw.loadUrl(initGameVO.getTerms_rule_url());
				WebSettings settings = webViewUseLaw.getSettings();
				settings.setJavaScriptEnabled(true);
				webViewUseLaw.setWebViewClient(new WebViewClient());
			}
			if( webViewPrivate != null ) {
				webViewPrivate.loadUrl(initGameVO.getPrivacy_rule_url());
				WebSettings settings = webViewPrivate.getSettings();
				settings.setJavaScriptEnabled(true);
				webViewPrivate.setWebViewClient(new WebViewClient());
			}

		}

		// checkbox click 이벤트
		checkUseLaw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked){
					checkAgreeBoth();
				}
			}
		});

		// checkbox click 이벤트
		checkPrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked){
					checkAgreeBoth();
				}
			}
		});

        return linearOutLine;
	}

	/**
	 * Runs from either checkbox listener. Null checks cover calls made before the layout has been
	 * built.
	 */
	private void checkAgreeBoth(){
		if( checkUseLaw != null && checkUseLaw.isChecked() && checkPrivate != null && checkPrivate.isChecked() ){

			// alarm_first_msg 처리
			if( initGameVO != null  &&
				initGameVO.getGameOptionMap() != null &&
				initGameVO.getGameOptionMap().getInt( "alarm_first_agree" ) == 1  ) {
				if( !initGameVO.getGameOptionMap().getString("alarm_first_msg").isEmpty() ) {
					Toast.makeText(curCtx,initGameVO.getGameOptionMap().getString("alarm_first_msg"), Toast.LENGTH_SHORT).show();
				}
			}

			// The agreement is stored first, then the listener is told that all first agreements
			// are done, and then the activity finishes with result code 631.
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
	/**
	 * Cleared together with the image helper in onDestroy.
	 */
	Drawable bgDrawable = null;
}
