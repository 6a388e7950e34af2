/*
 * Shows a server-provided web page in a full-screen WebView with a bottom toolbar of back,
 * forward, reload and close buttons, and reports the outcome to the SDK's current event listener.
 * onCreate reads the path, appdata and netdata extras and applies orientation and WebView flags
 * from the shared Pgmp2Sdk singleton. makeLayout then builds the views and starts
 * WebSiteAsyncTask, which asks the SDK for the page URL off the UI thread and loads it. Page
 * scripts call the pgmpsdk_bridge methods, which post to the UI thread through mHandler to update
 * login state, set result codes and finish the activity. A configuration change rebuilds the whole
 * layout, and curWebUrl carries the current page across so the new WebView reopens it instead of
 * the fetched start URL.
 */
package com.gardetor.pgmp2sdk.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvonia.corelib.DataMap;
import com.syvonia.corelib.Utils;
import com.gardetor.pgmp2sdk.AppImageCodeObj;
import com.gardetor.pgmp2sdk.AppUtils;
import com.gardetor.pgmp2sdk.Interface.Pgmp2EventListener;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.gardetor.pgmp2sdk.lib.DialogBoxUtils;
import com.gardetor.pgmp2sdk.model.LoginVO;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Activity that hosts the web page. JavaScript is switched on in makeLayout, which is why the lint
 * warning is suppressed here.
 */
@SuppressLint("SetJavaScriptEnabled")
public class LoginAfterNoticeActivity extends Activity
{
	// 설정 전역변수
	Pgmp2Sdk pgmp2Sdk = null;
	
	/**
	 * Filled from the intent extras in onCreate, or left null when an extra is absent.
	 * WebSiteAsyncTask appends it to "pgmp/webview" to form the request path.
	 */
	private String path;
	/**
	 * Passed unchanged, along with netdata, to Pgmp2Sdk.getWebViewUrl.
	 */
	private String appdata;
	private String netdata;
	/**
	 * Both curAct and curCtx are set to this in onCreate, so the inner listener and client classes
	 * can reach the activity.
	 */
	private Activity curAct;
	private Context curCtx;
	
	private AppImageCodeObj appImageCodeObj = new AppImageCodeObj();

	/**
	 * Stays -1 until onCreate copies the SDK's orientation into it.
	 */
	private int gameOrientation = -1; // 게임 화면 방향
	
	/**
	 * Recomputed on every makeLayout call. The height also gains the status bar height, so it is
	 * larger than the usable area.
	 */
	private int displayWidth = 0; // 폰의 화면 Width
	private int displayHeight = 0; // 폰의 화면 Heigth
	
	private WebView pgmpWebView;
	
	/**
	 * Only read in makeLayout. When false, the close button is still built and wired up but is not
	 * attached to the toolbar, so the back key can still trigger its click logic.
	 */
	private boolean useCloseBtn = true; // 닫기버튼 노출 여부
	/**
	 * Holds the page URL across a configuration change. onConfigurationChanged sets it, and
	 * WebSiteAsyncTask.onPostExecute loads it and then clears it.
	 */
	private String curWebUrl = null;
	/**
	 * Set to false in onCreate. makeLayout uses it to decide whether pinch and built-in zoom are
	 * allowed.
	 */
	private boolean isInputForm;
	
	// Layout 정의 변수
	LinearLayout mainLayout;
	RelativeLayout toolbarLayout, contentLayout;
	
	/**
	 * Both defaults are replaced with SDK settings in onCreate, before the first makeLayout.
	 */
	private boolean isHardWareAcceleration= false; // 하드웨어 가속여부
	private boolean isNotUseWebViewCaChe = true; // webview cache 금지 여부
	
	// Title bar 설정 변수
    ImageButton leftArrowBtn, rightArrowBtn, homeBtn, refreshBtn, closeImgBtn;
    /**
     * Keeps the last non-empty DataMap returned by getWebViewUrl. Its "code" entry decides whether
     * the network warning dialog is shown.
     */
    private DataMap homeUrlMap;
    
    /**
     * Built on the UI thread together with the activity. JavascriptInterface methods run on a
     * WebView background thread, so the bridge posts its work here to touch views and finish the
     * activity.
     */
    private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		pgmp2Sdk = Pgmp2Sdk.getInstance();
		
		curAct = this;
		curCtx = this;
		isInputForm = false;
		
		// Any missing extra leaves its field null. No default values are supplied here.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.size() > 0) {
			if (bundle.containsKey("path")) {
				path = bundle.getString("path");
			}
			if (bundle.containsKey("appdata")) {
				appdata = bundle.getString("appdata");
			}
			if (bundle.containsKey("netdata")) {
				netdata = bundle.getString("netdata");
			}
		}
		
		// 화면을 내부적으로 방향을 정의한다.
		gameOrientation = pgmp2Sdk.getGameOrientation();
		// Orientation is fixed from the SDK before any layout is built, so makeLayout measures the
		// screen in the game's orientation.
		setRequestedOrientation(gameOrientation);
		
		// Keeps the activity open when the user touches outside it, in case it is shown with a
		// dialog-style theme.
		setFinishOnTouchOutside(false);

		// 웹뷰, 하드웨어 관련 소스 설정.
        isHardWareAcceleration = pgmp2Sdk.isUseWebViewHardWareAcceleration();
        isNotUseWebViewCaChe = pgmp2Sdk.isNotUseWebViewCaChe();
        
        // The hardware acceleration flag is set on the window before setContentView, so it applies
        // to the WebView created in makeLayout.
        if(isHardWareAcceleration){
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        
		// 레이아웃 동적 생성
		setContentView(makeLayout());
	}
	
	/**
	 * The framework calls this instead of recreating the activity only when the manifest declares
	 * that the activity handles these changes itself.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		 
		// makeLayout creates a brand-new WebView, so the current URL is saved first. Without this,
		// the rebuilt view would load the fetched start URL again.
		if (pgmpWebView != null) {
			if (pgmpWebView.getUrl() != null && !pgmpWebView.getUrl().isEmpty()) {
				curWebUrl = pgmpWebView.getUrl();
			}
		}
		
		// Portrait and landscape both rebuild the layout at the new display size. Any other
		// orientation value leaves the existing views in place.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {			
			setContentView(makeLayout());
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(makeLayout());
		}
	}
	
	// 뒤로가기 키는 닫기 버튼으로 처리하고, 검색/홈 키는 소비한다.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the close button's click logic, which sets result 601 and notifies the
		// listener, and then returns false. Search and home are reported as consumed, and every
		// other key returns false.
		boolean result = false;
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (closeImgBtn != null) {
				closeImgBtn.performClick();
			}
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			result = true;
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Releases the toolbar bitmaps and destroys the WebView after the superclass has done its own
	 * teardown.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		appImageCodeObj = null;
		if (leftArrowBtn != null) {
			leftArrowBtn.setImageBitmap(null);
		}
		if(rightArrowBtn != null)
		{
			rightArrowBtn.setImageBitmap(null);
		}
		if(refreshBtn != null)
		{
			refreshBtn.setImageBitmap(null);
		}
		if(closeImgBtn != null)
		{
			closeImgBtn.setImageBitmap(null);
		}
		if (pgmpWebView != null) {
			pgmpWebView.destroy();
		}
		
		System.gc();
	}
	
	/**
	 * 레이아웃 생성.
	 */
	private View makeLayout()
	{		
		// Worked height, assuming the scaled units map to these pixel values: a 1080x1920 screen
		// with a 63 px status bar gives 1983. On API 21 and up, 5 more scaled units are added.
		displayWidth = AppUtils.getDisplayWidth(this);
		displayHeight = AppUtils.getDisplayHeight(this);
		
		displayHeight += AppUtils.getStatusBarHeight(curCtx);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
		{
			displayHeight += AppUtils.getPixelByWorkDevice(5, displayWidth, displayHeight);
		}
		
		// 공통 수치값
		int titleBarHeight = AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight);
		
		// 레이아웃 1 - 전체 화면
		mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, displayHeight));
		
		// 레이아웃 1-1 - 웹뷰
		contentLayout = new RelativeLayout(this);
	    
		// The web area is the adjusted height minus the toolbar and 34 more scaled units. For
		// example, 1983 - 100 - 68 = 1815 if 50 units scale to 100 px and 34 to 68 px. The WebView
		// reuses these same params.
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(displayWidth, displayHeight - titleBarHeight - (AppUtils.getPixelByWorkDevice(34, displayWidth, displayHeight)));
		contentLayout.setLayoutParams(contentLayoutParams);
		
		pgmpWebView = new WebView(this);
		pgmpWebView.setLayoutParams(contentLayoutParams);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Forces software rendering for this WebView on API 11 and up, whatever the window
			// acceleration flag says.
			pgmpWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		if(pgmpWebView != null)
		{
			// 웹뷰페이지에 대한 뷰 설정
			pgmpWebView.setWebViewClient(new MyWebViewClient());
			pgmpWebView.setWebChromeClient(new MyWebChromeClient());
			
			// Page scripts reach the JavaScriptMethods methods under the name "pgmpsdk_bridge", so
			// this string must match what the served pages call.
			pgmpWebView.addJavascriptInterface(new JavaScriptMethods(), "pgmpsdk_bridge");
		    WebSettings webSettings = pgmpWebView.getSettings();
		    webSettings.setJavaScriptEnabled(true);
		    webSettings.setDomStorageEnabled(true);
		    // Together with automatic window opening, this sends window.open calls to
		    // MyWebChromeClient.onCreateWindow instead of ignoring them.
		    webSettings.setSupportMultipleWindows(true);
		    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		    // The WebView keeps neither passwords nor form input.
		    webSettings.setSavePassword(false);
		    webSettings.setSaveFormData(false);
		    
		    // Zoom is allowed only when isInputForm is true. It is false at every makeLayout call
		    // in this class, so zoom is off.
		    webSettings.setSupportZoom(isInputForm);
		    // 웹뷰의 보이지 않는 확대,축소 버튼 지원 여부
		    webSettings.setBuiltInZoomControls(isInputForm);

		    // 보이는 확대,출소 버튼 지원여부
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    	webSettings.setDisplayZoomControls(false);
		    }
		    
		    // With caching disabled, every load bypasses the cache, and onPageFinished also wipes
		    // the cache after each page.
		    if (isNotUseWebViewCaChe) {
		    	webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		    }
		}
		// The content area is added before the toolbar, so in the vertical LinearLayout the
		// toolbar sits under the page.
		contentLayout.addView(pgmpWebView);
		mainLayout.addView(contentLayout);
		
		// 레이아웃 1-2 - 하단 바
		toolbarLayout = new RelativeLayout(this);
		toolbarLayout.setBackgroundColor(Color.parseColor("#d59ded"));
		toolbarLayout.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams toolbarLayoutParams = new RelativeLayout.LayoutParams(displayWidth, titleBarHeight);
		toolbarLayout.setLayoutParams(toolbarLayoutParams);
		
		leftArrowBtn = new ImageButton(this, null, android.R.attr.borderlessButtonStyle);
		// Ids 2, 3 and 4 anchor the RIGHT_OF chain of the three navigation buttons. They must stay
		// distinct within toolbarLayout.
		leftArrowBtn.setId(2);
		leftArrowBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		leftArrowBtn.setPadding(0, 0, 0, 0);
		leftArrowBtn.setBackgroundColor(Color.TRANSPARENT);
		// AppUtils.ConvertToImage turns the embedded string into a bitmap scaled to 50x50 design
		// units, matching the button's layout size.
		leftArrowBtn.setImageBitmap(AppUtils.ConvertToImage("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAABCElEQVR42u3bPWoCURSAUa0CVtZJpUw//7MI0aVoZ3aQ2jK427wnU4jY+m6Qc+CB4FT3znw242IBAAAAAAAAAAAAAMA/1Pf9ahzHQz75s4kEDH8Yhks+llDY3fCv87ktwWTK3fnXZ6frun1VVR8m9frsPF1A27bHpmnWplUmO4/nJy3gM126NK2C2Unf/6b0nOfhUzo7efjTNG3c+bIjO8iO7CA7soPsyA6yIztYgAThR1iOkCM5Qo7eK0fpmq0lBOeorusv0wrO0bwET0JUjtL5lqPgHOUlyJEcyVG65uTVxMAcpbPzcm5Mji75zWiTicnRbfj+oBG0BMMHAAAAAAAAAAAAACjpD2wgdQOc2uMIAAAAAElFTkSuQmCC", AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight)));
		
		RelativeLayout.LayoutParams leftArrowBtnParams = new RelativeLayout.LayoutParams(AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight));
		// The first button is inset 20 units from the left edge and centred vertically in the
		// toolbar.
		leftArrowBtnParams.setMargins(AppUtils.getPixelByWorkDevice(20, displayWidth, displayHeight), 0, 0, 0);
		leftArrowBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftArrowBtn.setLayoutParams(leftArrowBtnParams);
		toolbarLayout.addView(leftArrowBtn);
		
		rightArrowBtn = new ImageButton(this, null, android.R.attr.borderlessButtonStyle);
		rightArrowBtn.setId(3);
		rightArrowBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		rightArrowBtn.setPadding(0, 0, 0, 0);
		rightArrowBtn.setBackgroundColor(Color.TRANSPARENT);
		rightArrowBtn.setImageBitmap(AppUtils.ConvertToImage("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAABF0lEQVR42u3bMU7DQBBA0aRD6aihgt6W1nbnwgcgVwlduEFaSsRt2UGOFAqUar2W/J60UuqZ+CfFercDAAAAAAAAAAAAAGABXdcdhmE4xonPJrLw8FNKx77vP+NYwsJuhv89n98lmExh0zQ9xKBvBv/neBIKG8fxMQ/49N8C5Ki8fdu2T3nAl3tLMKqCYgl50Oe8iC85qvQk5AG/xBLkSI7kSI7kyBLkSI6QIzlCjuQIOVrRApqmebYACdqe+Ob7EZadbWYnpSQ7tbITw5cd2ZEd2ZEd2ZGdgsPPg3/N50N2KmUnhi87srMt89XEd9mpJC7n5n88b7JT2XxD2vX0Wq5vx3hBYwVLMHwAAAAAAAAAAAAAgDX7ASLDddp+gA6oAAAAAElFTkSuQmCC", AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight)));
		
		RelativeLayout.LayoutParams rightArrowBtnParams = new RelativeLayout.LayoutParams(AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight));
		// Each later navigation button is placed right of the previous one's id with the same
		// 20-unit gap.
		rightArrowBtnParams.addRule(RelativeLayout.RIGHT_OF, leftArrowBtn.getId());
		rightArrowBtnParams.setMargins(AppUtils.getPixelByWorkDevice(20, displayWidth, displayHeight), 0, 0, 0);
		rightArrowBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightArrowBtn.setLayoutParams(rightArrowBtnParams);
		toolbarLayout.addView(rightArrowBtn);
		
		refreshBtn = new ImageButton(this, null, android.R.attr.borderlessButtonStyle);
		refreshBtn.setId(4);
		refreshBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		refreshBtn.setPadding(0, 0, 0, 0);
		refreshBtn.setBackgroundColor(Color.TRANSPARENT);
		refreshBtn.setImageBitmap(AppUtils.ConvertToImage("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAE8UlEQVR42u1cW08TQRitxiverw94SVQEFIWW0paaSjDejfiAIULU+OALqCgkBhMTtaKgRqWCePu3nmOmkeDMdlu6W9k9J5n0tjuze77Z7zbzNZEQBEEQBEEQBEEQBEEQBEEQBEEQBEEQBEEQBEEIEcVicW0ymdyZTqcP4/VMKpUa7unpmcTnWbR5tB+m8f1sd3f3BH4fxnF5noO2g33UMjbObcpkMgOxJb6zs/MgyLwGUh+ifcD7X9U0EPge7QHOvdLV1XWgGkGUyUc/pdiRD+L3g7RbuPkiiPhWLfEWQXxDf6/wOpTNZvf4uYYy+Tw/LryvITlQHVdB1teVku4hjAW0S4VCYRfHtM18jD+w9JxYsA8V0YGbf1KPGe+jLaI9wljtDvJLcRLAGtx4tzGgP0Mg/08zY81g3NPlC8HnG8vJj7QA+vv7N9HIgoQvlcjCMZ/wfgptBO9zNNAdHR1b0cc6Y7C3QH010/vB8bdxzDO0zz6EWjJqb9B1TGRnvrnxuUqeDAlFS5Nkv523tbVtgyHN4Px7RnheAv6KY77HSgC4sZTXzOfMpU8Pw3wkn89vthlMn+qtCX208omoVV1FceafpM73mPXTaAW09XVWdxfR57tYCwCzeTdIeOzSzfjtNb2TWqPXCkJYZ56897EVAIi/7HI1OfPpjobgdY3GUgC48b0MhDzUTnvA4zcZVzN+KogqhakADzezEITaWR5kVXJ5IysA+ujMxzgEMFFPg+tQfTWRHwkBcGYzI2nT/TSIdDWDnvkriZpXvQByudx2poUdvv5t4+cHSX4p1gJAQHrI5n8zQmWEW2OQVVVKOdYCYO7GcXNT1aQXqpn5hvy6JO6iIIAhx82NBEh+SQL46wGNO3z/3P+qdqL2BEzbbowp5YQQSvrBmnJmPl/shACzBPiPAJgcEzvhqKAFCaCxAvgoFdRYAbyWEW6sAMYcSbhesROOEb4ZViAm2AOxHtsSJL6bkh0IAWaT7YwtGUfhJAJKxvkElyhzjlilyHWMVS8Ak44etaWjM5nMnaDS0X5zR9w75NgkcD+IZGHoMMuRl2wBGRdkIISjjbq2ZDJ53OYmm0285xr8dNbVDjTjhl40aknShpaWlo0Q/lPHNT3HNe+LjB0wy5KDHrvgzga5KG+7Hozd79qfhO+vR2b2l8H9/ywlcqSm3/T29p4Iy/BizFM2x8CQP0e7FVWX9LwrOWfS1qeCJh8Ed6K9ddUOQC31RdYlZWUKiyM8tiZO80kIQh2xT1MI8sYxNov9RlnYF+WwgKVIra7Hv6yOaBPqaZgR8G3A09fnIr88LtqxyOl+G4wamKtQwTJJF5W+emIF29NJKvvyKtbgtQS9NfK/A2ODSgUaLE9Fu8OIuZq0BY/lOcDdSiWujANom2KXouCefROglfyUKDF3xI1cLEPiXiNWwVBNcWGHhDPlwd+Y5OOx5pyfFfqeQ18XGBPENlcEm9BFm9CIIr0QtsOvDoCMNszYcZeLGkCZ6kM6A2J+icGki0p14FpDrlOh9jz1Pf9/IhbeTo3GeS8XcfD6sk5PxCLzUEyFsERKDPsMmkxNAUuaxryK+jxmO/9RZYx9sK8wc02REgTzMvR6QGqW+0z57ykmaPrMmgNTd1Did9wGyWO4yMJzeK6IFwRBEARBEARBEARBEARBEARBEARBEARBEAQhbPwGDESem3q6p2kAAAAASUVORK5CYII=", AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight)));
		
		RelativeLayout.LayoutParams refreshBtnParams = new RelativeLayout.LayoutParams(AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight));
		refreshBtnParams.addRule(RelativeLayout.RIGHT_OF, rightArrowBtn.getId());
		refreshBtnParams.setMargins(AppUtils.getPixelByWorkDevice(20, displayWidth, displayHeight), 0, 0, 0);
		refreshBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		refreshBtn.setLayoutParams(refreshBtnParams);
		toolbarLayout.addView(refreshBtn);
		
		// The close button has no id because it is placed against the parent's right edge rather
		// than after another button.
		closeImgBtn = new ImageButton(this, null, android.R.attr.borderlessButtonStyle);
		closeImgBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		closeImgBtn.setPadding(0, 0, 0, 0);
		closeImgBtn.setBackgroundColor(Color.TRANSPARENT);
		closeImgBtn.setImageBitmap(AppUtils.ConvertToImage("iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAQAAAD/5HvMAAACmElEQVR4Ae3YvUpjWxiH8ady+zF+VCYGr0VHg2OMxXG0SDEXoWgjehunSCEEZWBGsFPjFAfUGEIq53AuQOxFmGCz91Z4T22xXlfe7BVS5Pn38oO9sj9k2LBhA9sEJQ45oc0jz6SkPPNIm2MOWGWCPjbHHk1SRFnKHbvkCF6ROm+I5964ZIlgfaGNGNaiSObNc4bYxykFMuwbL0iP61Ahk0Y5QjJalYgem6GBZLhrprBHnv+QjPebHMZmbBwP0pTt7DSQQLuxnKUjJOCq3f/QJfAq+Mc8L8FBHQp4d4b0YT/8n1mi7IJNYsRjMRv8QpQt41Vb5UTAOrEHpwREXCHONfGo+CEHoEzswQGIqCPOLfJhdQ/OO5LKAYi4VP4menPK69dXAAfJzQHYRBx7JYfannoZyrxvjdiDo5+4HdSaiEpaU0gWjtBA6RMpYiDZOULCOM5KCGImqRxlKzg7REykErGZI+zj7ARRpp2Ukpkj1NR7tJVk5ggtnD0iRpKdIzzg7Bkxkuwc4QlnKWIk2TlCMnCggbtk4Q912X6oQ/3sy9n87I/NnHXKZlINZwdmTqy/nFgfHatmjv7YNT9cJ0itHDMpYQylOyPHTrpFbdfE0UkllbSNWl55yf9L4ejwDeUlfxY95ZPlisjB0UmjyvfrOR+2hDhXJ3JwXCSdIyzgUQtx7rLLT2md08CrYt/+2bCIZ6dIH/Yd7wp0gnP+kMc/KsFBW3RZNSjnb7ou4joY5x9GMDTNv0E490xiLBeAdM8s9pjmJuOLNUmPRVQzPMojZFKFTgb3nS0yrMDPHu/KeTJvmaYJ02CRYH3mgldvyivnLBC8HDs0SFRKwi3bzNLHxllhnxotHngiIeGJB1rU2GeFMQa0YcOG/Q81pW6+BPOFtQAAAABJRU5ErkJggg==", AppUtils.getPixelByWorkDevice(40, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(40, displayWidth, displayHeight)));
		
		// The close button is 40 units square, smaller than the 50-unit navigation buttons, with a
		// 20-unit right margin.
		RelativeLayout.LayoutParams closeImgBtnParams = new RelativeLayout.LayoutParams(AppUtils.getPixelByWorkDevice(40, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(40, displayWidth, displayHeight));
		closeImgBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeImgBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeImgBtnParams.setMargins(0, 0, AppUtils.getPixelByWorkDevice(20, displayWidth, displayHeight), 0);
		closeImgBtn.setLayoutParams(closeImgBtnParams);
		
		// Even when it is not attached, closeImgBtn stays non-null, so onKeyDown's performClick
		// still runs its listener.
		if (useCloseBtn) {
			toolbarLayout.addView(closeImgBtn);
		}
		mainLayout.addView(toolbarLayout);
		
		closeImgBtn.setClickable(false);
		// A new task starts on every makeLayout call, so each rotation fetches the URL again.
		// curWebUrl then decides whether the fetched URL or the saved page is loaded.
		WebSiteAsyncTask webSiteAsyncTask = new WebSiteAsyncTask(path, appdata, netdata);
		webSiteAsyncTask.execute();
		closeImgBtn.setClickable(true);
		
		closeImgBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Closing by button or back key sets result 601 with an empty intent. Only when a
				// LoginVO exists with guid > 0 does the listener receive the login callback, with
				// api_result "1" and the stored fields as strings. The activity finishes either
				// way.
				int resultCode = 601;
				Intent myIntent = new Intent();
				setResult(resultCode, myIntent);
				
				Pgmp2EventListener pgmp2EventListener = pgmp2Sdk.getCurListener();
				if (pgmp2EventListener != null) {
					LoginVO loginVO = pgmp2Sdk.getLoginVO();
					if (loginVO != null && loginVO.getGuid() > 0) {
						String api_result = "1";
						String guid = String.valueOf(loginVO.getGuid());
						String idsort = String.valueOf(loginVO.getIdsort());
						String is_guest = String.valueOf(loginVO.getIs_guest());
						String email = loginVO.getEmail();
						pgmp2EventListener.Pgmp2UnityLoginListener(api_result, guid, idsort, is_guest, email);
					}
				}
				curAct.finish();
			}
		});
		
		leftArrowBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// These handlers read the pgmpWebView field when clicked, so after a rebuild they
				// act on the newest WebView.
				pgmpWebView.goBack();
			}
		});
		
		rightArrowBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				pgmpWebView.goForward();
			}
		});
		
		refreshBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				pgmpWebView.reload();
			}
		});
		
		closeImgBtn.setVisibility(View.VISIBLE);
		return mainLayout;
	}
	
	/**
	 * 안드로이드 WebView 에서 Javascript 와 통신할 때 브릿지로 사용할 메소드들.
	 */
	final class JavaScriptMethods
	{
	    public JavaScriptMethods()
	    {
	    }

	    /**
	     * Page-triggered close. encdata is URL-encoded JSON, which is decoded and parsed by the
	     * SDK.
	     */
	    @JavascriptInterface
	    public void webViewClose(final String encdata)
	    {
	        mHandler.post(new Runnable()
	        {
				@SuppressWarnings("deprecation")
				public void run()
	            {
	            	// 요청 URL 의 Query String 데이터 URL Dcode
	    	    	String responseData = null;
	    	    	
	    	    	// Empty or null encdata skips the response check and goes straight to the
	    	    	// login test and finish.
	    	    	if (encdata != null && !encdata.isEmpty()) {
	    		    	responseData = Utils.urlDecode(encdata);
	    		    	
	    		    	// Response parse
	    		    	JSONObject responseObj = pgmp2Sdk.apiResponseToJSONObject(responseData);
	    		    	if (responseObj != null && responseObj.size() > 0) {
	    		    		int api_result = 0;
	    		    		// A missing api_result counts as 0. Otherwise parseInt needs a numeric
	    		    		// string, for example "1" gives 1.
	    		    		if(responseObj.get("api_result") == null) {
	    		    			api_result = 0;
	    		    		} else {
	    		    			api_result = Integer.parseInt(responseObj.get("api_result").toString());
	    		    		}
	    		    		
	    		    		String api_result_msg = null;
	    		    		if (responseObj.get("api_result_msg") != null) {
	    		    			api_result_msg = responseObj.get("api_result_msg").toString();
	    		    		}
	    		    		
	    		    		// Any result below 1 shows the network warning dialog. The activity
	    		    		// still finishes at the end of this runnable.
	    		    		if (api_result < 1) {
	    		    			// 네트워크 경고 창을 띄웁니다.
	    	        			DialogBoxUtils.getInstance().networkWarningDialogBox(curAct, curCtx, true);
	    		    		}
	    	    		}
	    	    	}
	    	    	
	    	    	// With no logged-in user, the result is 666 and the no-login close callback
	    	    	// receives "1". When a user exists, no result is set here.
	    	    	if (pgmp2Sdk.getLoginVO() == null) {
	    	    		Intent myIntent = new Intent();
	    	    		setResult(666, myIntent);
	    	    		
	    	    		Pgmp2EventListener pgmp2EventListener = pgmp2Sdk.getCurListener();
	    	    		if (pgmp2EventListener != null) {
	    	    			String api_result = "1";
	    	    			pgmp2EventListener.Pgmp2UnityNoLoginCloseListener(api_result);
	    	    		}
	    	    	}
	    	    	
	    	    	curAct.finish();
	            }
	        });
	    }

	    /**
	     * @param action : webview_response_logout / webview_response_login / webview_response_null / webview_response_level_product_json
	     * @param encdata : JSON(UTF-8 URL Encode)
	     * @param isFinish : true(종료) / else(종료하니 않음)
	     */
	    @JavascriptInterface
	    public void webViewResponse(final String action, final String encdata, final String isFinish)
	    {
	        mHandler.post(new Runnable()
	        {
	            public void run()
	            {
	            	String responseData = null;
	    	    	
	            	// With empty encdata nothing happens at all, not even the finish, even if
	            	// isFinish is "true".
	            	if (encdata != null && !encdata.isEmpty()) {
	            		responseData = Utils.urlDecode(encdata);
	    		    	
	    		    	// Response parse
	    		    	JSONObject responseObj = pgmp2Sdk.apiResponseToJSONObject(responseData);
	    		    	if (responseObj != null && responseObj.size() > 0) {
	    		    		int api_result = 0;
	    		    		if(responseObj.get("api_result") == null) {
	    		    			api_result = 0;
	    		    		} else {
	    		    			api_result = Integer.parseInt(responseObj.get("api_result").toString());
	    		    		}
	    		    		
	    		    		String api_result_msg = null;
	    		    		if (responseObj.get("api_result_msg") != null) {
	    		    			api_result_msg = responseObj.get("api_result_msg").toString();
	    		    		}
	    		    		
	    		    		if (api_result == 1) {
	    		    			// Logout clears the SDK's game user and sets result 603. The
	    		    			// logout listener fires only when the page also asks to finish.
	    		    			if (action.equals("webview_response_logout")) {
	    		    				pgmp2Sdk.clearGameUser();
	    		    				
	    		    				int resultCode = 603;
		        	            	Intent myIntent = new Intent();
		        	            	curAct.setResult(resultCode, myIntent);
		        	            	
	    	    		    		if (isFinish.equals("true")) {
	    	    		    			Pgmp2EventListener pgmp2EventListener = pgmp2Sdk.getCurListener();
	    	    		    			if (pgmp2EventListener != null) {
	    	    		    				pgmp2EventListener.Pgmp2UnityLogoutListener(String.valueOf(api_result));
	    	    		    			}
	    	    		    		}
	    		    			}
	    		    			else if (action.equals("webview_response_login")) {
	    		    				// The whole parsed response goes to the SDK, which records the
	    		    				// completed login.
	    		    				pgmp2Sdk.setLoginComplete(responseObj);
	    	    		    		
		        	            	if (isFinish.equals("true")) {
		        	            		
		        	            	}
	    		    			}
	    		    			else if (action.equals("webview_response_null")) {
	    		    				// 아무런 콜백 이용 고객 서버에 전달 하지 않음 (api_result == 1 일경우)
	    		    				
	    		    				if (isFinish.equals("true")) {
	    		    					
	    		    				}
	    		    			}
	    		    			else if (action.equals("webview_response_level_product_json")) {
        	            			// The "level_product_json" entry is cast to a JSON array and
        	            			// stored on the current LoginVO.
        	            			JSONArray responseArr = (JSONArray) responseObj.get("level_product_json");
        		    				pgmp2Sdk.getLoginVO().setLevel_product_json(responseArr);
        		    				
        		    				if (isFinish.equals("true")) {
        		    					
        		    				}
        		    			}
	    		    		}
	    		    		
	    		    		// Runs even when api_result is not 1. For example, api_result 0 with
	    		    		// isFinish "true" closes the activity without applying the action.
	    		    		if (isFinish.equals("true")) {
	    		    			curAct.finish();
	    		    		}
	    		    	}
	            	}
	            	
	            }
	        });
	    }

	    /**
	     * @param clipdata : 클립보드에 복사할 문자열
	     */
	    @JavascriptInterface
	    public void webViewClipBoard(final String clipdata)
	    {
	        // Null or empty text is ignored. Otherwise the SDK copies the text to the clipboard on
	        // the UI thread.
	        mHandler.post(new Runnable()
	        {
	            public void run()
	            {
	            	if (clipdata != null && !clipdata.isEmpty()) {
	            		pgmp2Sdk.copyClipBoard(clipdata);
	            	}
	            }
	        });
	    }
	}
	
	/**
	 * 웹뷰에 대한 클라이언트 정의
	 */
	final class MyWebViewClient extends WebViewClient
	{
		// 페이지 이동 설정
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Always returns true, so the WebView never navigates by itself. Each URL is either
			// handed to another app or loaded explicitly with loadUrl.
			try {
				// "sms:" URLs open a messaging app through ACTION_SENDTO. Any URL starting with
				// "tel", with or without a colon, opens the dialer.
				if(url.startsWith("sms:"))
				{
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					curCtx.startActivity(i);
				}
				else if(url.startsWith("tel"))
				{
					Intent i = new Intent(Intent.ACTION_DIAL);
					i.setData(Uri.parse(url));
					curCtx.startActivity(i);
				}
				else if (pgmp2Sdk.isNewAppURIActivity(url) || !pgmp2Sdk.isServerUrl(url)) {   // 다른 앱, 다른 사이트는 밖에서 연다
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					curCtx.startActivity(i);
				}
				else {
					view.loadUrl(url);
				}
			} catch (ActivityNotFoundException e) {   // 열 앱이 없는 기기
				e.printStackTrace();
			}
			
			return true;
		}

		// Basic 인증 요구 메소드
        @Override
        public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm) {
                // 해당 페이지의 basic 인증 요구 코드
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        /**
         * onPageStarted and onReceivedError only defer to the default WebViewClient behaviour.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon){
                super.onPageStarted(view, url, favicon);
        }
        
        @SuppressLint("NewApi")
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
        	super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	// Runs after each page when caching is disabled, clearing disk files as well because
        	// of the true argument.
        	if (view != null) {
        		if (isNotUseWebViewCaChe) {
	                view.clearCache(true);
        		}
            }
            
            super.onPageFinished(view, url);
        }
	}
	
	/**
	 * 웹뷰에 대한 크롬 클라이언트를 새로 정의 한다.
	 */
	final class MyWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		    WebView newWebView = new WebView(curCtx);
		    newWebView.getSettings().setJavaScriptEnabled(true);
		    newWebView.getSettings().setDomStorageEnabled(true);
		    newWebView.getSettings().setJavaScriptEnabled(true);
		    newWebView.getSettings().setAllowFileAccess(true);
		    newWebView.getSettings().setAllowContentAccess(true);
		    newWebView.setWebChromeClient(this);
		    newWebView.setWebViewClient(new MyWebViewClient());
		    pgmpWebView.addView(newWebView);

		    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		    transport.setWebView(newWebView);
		    resultMsg.sendToTarget();
		    return true;
		}
        @SuppressLint("NewApi")
		public void onCloseWindow(WebView window) {
        	super.onCloseWindow(window);
        	if (window == null || window.getUrl() == null || window.getUrl().indexOf("https://accounts.google.com/o/oauth2") <= -1
        			|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        		curAct.finish();
        	}
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            // Both branches build the same non-cancelable alert and differ only in the Material
            // theme used on Lollipop and later. Returning true tells the WebView the alert is
            // handled, and the script waits until OK calls confirm.
            if(AppUtils.isOverVersion_LOLLIPOP()) {
                new AlertDialog.Builder(view.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert)
                .setCancelable(false)
                .setTitle("샘플게임")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                    new AlertDialog.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm();
                        }
                    }
                )
                .create()
                .show();                
            } else {
                new AlertDialog.Builder(view.getContext())
                .setCancelable(false)
                .setTitle("샘플게임")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                    new AlertDialog.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm();
                        }
                    }
                )
                .create()
                .show();                 
            }
            
            return true;
        }

	    @Override
	    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
	    {
	        // OK reports true to the page's confirm() call, and Cancel reports false. Because the
	        // dialog cannot be dismissed by back or by an outside touch, the page always gets one
	        // of the two answers.
	        if(AppUtils.isOverVersion_LOLLIPOP()) {
	            new AlertDialog.Builder(view.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert)
	            .setCancelable(false)
	            .setTitle("샘플게임")
	            .setMessage(message)
	            .setPositiveButton(android.R.string.ok,
	                    new AlertDialog.OnClickListener()
	                    {
	                        public void onClick(DialogInterface dialog, int which)
	                        {
	                            result.confirm();
	                        }
	                    })
	            .setNegativeButton(android.R.string.cancel,
	                    new AlertDialog.OnClickListener()
	                    {
	                        public void onClick(DialogInterface dialog, int which)
	                        {
	                            result.cancel();
	                        }
	                    }
	            )
	            .create()
	            .show();
	
	        } else {
	            new AlertDialog.Builder(view.getContext())
	            .setCancelable(false)
	            .setTitle("샘플게임")
	            .setMessage(message)
	            .setPositiveButton(android.R.string.ok,
	                    new AlertDialog.OnClickListener()
	                    {
	                        public void onClick(DialogInterface dialog, int which)
	                        {
	                            result.confirm();
	                        }
	                    })
	            .setNegativeButton(android.R.string.cancel,
	                    new AlertDialog.OnClickListener()
	                    {
	                        public void onClick(DialogInterface dialog, int which)
	                        {
	                            result.cancel();
	                        }
	                    }
	            )
	            .create()
	            .show();
	        }
	        return true;
	    }
	}
	
	/**
	 * 웹사이트 리젼 작업용 Async Class
	 */
	public class WebSiteAsyncTask extends AsyncTask<Void, Integer, String>
	{
		/**
		 * These fields hold copies of the activity's extras as they were when the task was
		 * created.
		 */
		String path = null;
		String appdata = null;
		String netdata = null;
		DataMap dMap = null;
		
		public WebSiteAsyncTask(String _path, String _appdata, String _netdata) {
			this.path = _path;
			this.appdata = _appdata;
			this.netdata = _netdata;
		}
		
		// onPreExecute() 메소드는 doInBackground가 실행되기 전 Ui스레드에서 작업준비를 하는 메소드
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		// doInBackground() 메소드는 구현체 중 main 메소드 역할을 하는 메소드
		@Override
		protected String doInBackground(Void... arg0)
		{
			if (!isCancelled()){
				// The local path shadows the field. For example, an extra of "/notice" gives a
				// request path of "pgmp/webview/notice".
				String path = "pgmp/webview" + this.path;
				
				// 요청 execute
				dMap = pgmp2Sdk.getWebViewUrl(path, appdata, netdata);
			}
			
			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
		}

		@Override
		protected void onPostExecute(String htmlcode)
		{
			// Runs on the UI thread. A null or empty map loads nothing, so the WebView stays
			// blank.
			if (pgmpWebView != null && dMap != null && dMap.size() > 0) {
				// A URL saved across a rotation takes priority over the fetched "url". It is
				// cleared after use, so the next rebuild falls back to the fetched URL unless
				// another change saves a new one.
				if (curWebUrl != null && !curWebUrl.isEmpty()) {
					pgmpWebView.loadUrl(curWebUrl);
				}
				else {
					pgmpWebView.loadUrl(dMap.getString("url"));
				}
				curWebUrl = null; // 이전 URL 클리어
				homeUrlMap = dMap;
				
				if (homeUrlMap != null && homeUrlMap.size() > 0) {
					// Any "code" other than "1" shows a network warning whose confirm button
					// finishes the activity. The page has already started loading by this point.
					if (!homeUrlMap.getString("code").equals("1")) {
						try{
							final AlertDialog.Builder builder;
							if (AppUtils.isOverVersion_LOLLIPOP()) {
							    builder = new AlertDialog.Builder(curCtx, android.R.style.Theme_Material_Light_Dialog_Alert);
							} else {
							    builder = new AlertDialog.Builder(curCtx);
							}
							
						    builder.setPositiveButton("확인", new DialogInterface.OnClickListener()
						    {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// 확인 시 창을 종료
						    		curAct.finish();
								}
						    });
						    
						    builder.setMessage("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
						    builder.show();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				
				// Called after all result handling, only on the branch where a map was received.
				cancel(true);
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}
}
