/*
 * Shows a series of server-supplied notice popups before login continues. Each popup loads as a
 * child WebView stacked inside a container WebView, above a bottom bar that holds a hide-for-today
 * checkbox and a close button. makeLayout builds the views, drops the popups in the login data
 * that were hidden today for this app and user, and opens the first one through openPopupList.
 * Each close, from the button or the back key, may record the current popup as hidden, removes its
 * WebView and advances popupListKey. Closing the last popup, or having none to show, finishes the
 * activity and calls openLoginAftrNotice, while pages can push level product data back through a
 * JavaScript bridge.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.syvonia.corelib.DataMap;
import com.syvonia.corelib.DateUtils;
import com.syvonia.corelib.Utils;
import com.gardetor.pgmp2sdk.AppImageCodeObj;
import com.gardetor.pgmp2sdk.AppUtils;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.gardetor.pgmp2sdk.lib.SharedPreferencesUtils;
import com.gardetor.pgmp2sdk.model.AppInfoVO;
import com.gardetor.pgmp2sdk.model.LoginVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Activity whose WebViews all run JavaScript, hence the lint suppression; its app, login and
 * WebView settings come from the Pgmp2Sdk singleton.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PopupListActivity extends Activity {

    /**
     * Singleton SDK that supplies the app and login data, the WebView options and the
     * openLoginAftrNotice step that follows the popups.
     */
    Pgmp2Sdk pgmp2Sdk = null;
    private AppInfoVO appInfoVO = null;
    private LoginVO loginVO = null;

    private Activity curAct = null;
    private Context  curCtx = null;

    private WebView    pgmpWebView = null;
    private CheckBox   todayInvisible = null;
    private ImageButton closeImgBtn = null;
    private AppImageCodeObj appImageCodeObj = new AppImageCodeObj();

    /**
     * Starts at -1 and is replaced in onCreate with the SDK's orientation before any layout is
     * built.
     */
    private int gameOrientation = -1;
    /**
     * Display size in pixels, recomputed by every makeLayout call and used to size each view and
     * to convert every scaled dimension.
     */
    private int displayWidth    = 0;
    private int displayHeight   = 0;

    /**
     * Popups still to show after filtering, kept in the order of the login data; stays null when
     * the login data holds no popups.
     */
    private List<DataMap> popupList = null;
    private boolean isHardWareAcceleration = false;

    /**
     * Starts true but is overwritten from the SDK in onCreate; when true, the container and popup
     * WebViews skip the cache and onPageFinished clears cache and history after each page.
     */
    private boolean isNotUseWebViewCaChe = true;
    private String strColor   = "#ffffff";

    /**
     * Index of the last entry in popupList, set once the filtered list is known; the close handler
     * finishes once popupListKey reaches it.
     */
    private int maxPopupListIndex = 0;
    /**
     * Index into popupList of the popup on screen; only the close handler advances it, and a
     * rebuilt layout does not reset it.
     */
    private int popupListKey = 0;
    /**
     * Created during construction on the main thread, so runnables posted here run on the UI
     * thread.
     */
    private Handler mHandler = new Handler();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pgmp2Sdk = Pgmp2Sdk.getInstance();
        this.appInfoVO = pgmp2Sdk.getAppInfoVO();
        this.loginVO = pgmp2Sdk.getLoginVO();
        curAct = this;
        curCtx = this;

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            if(bundle.size() <= 0) {
            } else {
            }
        }

        // set default perspective
        gameOrientation = pgmp2Sdk.getGameOrientation();
        // Locks the activity to the orientation the SDK reports for the game.
        setRequestedOrientation(gameOrientation);
        // Touches outside the window do not finish it, so it ends only through the close button,
        // the back key or a page closing its window.
        setFinishOnTouchOutside(false);

        // set hardware acceleration
        this.isHardWareAcceleration = pgmp2Sdk.isUseWebViewHardWareAcceleration();
        this.isNotUseWebViewCaChe = pgmp2Sdk.isNotUseWebViewCaChe();

        // The window flag is set before setContentView, but makeLayout still gives the WebViews a
        // software layer on Honeycomb and later.
        if (isHardWareAcceleration) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // makeLayout also loads the first popup, or finishes and hands over to login when none
        // remain, so this call can end the activity at once.
        setContentView(makeLayout());
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each portrait or landscape change builds the whole tree again with a new container
        // WebView; the hidden-popup store is re-read and the popup at the current popupListKey is
        // loaded again; other orientation values keep the current layout.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(makeLayout());
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(makeLayout());
        }
    }

    /**
     * Back runs the same handler as the close button, so it steps to the next popup rather than
     * leaving at once; search and home are reported as consumed, back and all other keys as not
     * consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retChk = false;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(closeImgBtn != null) {
                closeImgBtn.performClick();
            }
        } else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            retChk = true;
        } else if(event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            retChk = true;
        }
        return retChk;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        appImageCodeObj = null;
        if(closeImgBtn != null) {
            closeImgBtn.setImageBitmap(null);
        }
        if(pgmpWebView != null) {
            // Child WebViews, both popups and windows opened by pages, are destroyed before the
            // container that holds them.
            for(int i = 0; i < pgmpWebView.getChildCount(); i++) {
                if(pgmpWebView.getChildAt(i) instanceof WebView) ((WebView) pgmpWebView.getChildAt(i)).destroy();
            }
            pgmpWebView.destroy();
        }
        System.gc();
    }

    private View makeLayout() {

        this.displayWidth  = AppUtils.getDisplayWidth(this);
        this.displayHeight = AppUtils.getDisplayHeight(this);
        // Height grows by the status bar height and, above API 20, by 5 more units converted
        // through getPixelByWorkDevice.
        this.displayHeight += AppUtils.getStatusBarHeight(curCtx);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {this.displayHeight = this.displayHeight + AppUtils.getPixelByWorkDevice(5, this.displayWidth, this.displayHeight);}

        this.pgmpWebView  = new WebView(this);

        //layout
        this.todayInvisible = new CheckBox(this);
        this.closeImgBtn    = new ImageButton(this, null, android.R.attr.borderlessButtonStyle);

        // Height of the bottom bar; the content area and the WebViews get the rest of
        // displayHeight.
        int toolbarHeight = AppUtils.getPixelByWorkDevice(80, this.displayWidth, this.displayHeight);


        //layout setting
        //mainlayout
        RelativeLayout mainLayout = new RelativeLayout(this);
        mainLayout.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
        mainLayoutParams.setMargins(0,0,0,0);
        mainLayout.setLayoutParams(mainLayoutParams);

        //하단 체크 및 닫기 버튼
        RelativeLayout bottomWrap = new RelativeLayout(this);
        RelativeLayout.LayoutParams bottomWrapParams = new RelativeLayout.LayoutParams(displayWidth, toolbarHeight);
        // The bar is pinned to the bottom while the content area sits at the top with height
        // displayHeight minus the bar, so the two do not overlap.
        bottomWrapParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomWrapParams.setMargins(0,0,0,0);
        bottomWrap.setLayoutParams(bottomWrapParams);
        bottomWrap.setPadding(AppUtils.getPixelByWorkDevice(10, this.displayWidth, this.displayHeight), 0, AppUtils.getPixelByWorkDevice(10, this.displayWidth, this.displayHeight), 0);
        bottomWrap.setBackgroundColor(Color.parseColor("#d59ded"));

        //todayInvisible
        RelativeLayout.LayoutParams todayInvisibleParams = new RelativeLayout.LayoutParams(AppUtils.getPixelByWorkDevice(260, this.displayWidth, this.displayHeight), AppUtils.getPixelByWorkDevice(50, this.displayWidth, this.displayHeight));
        todayInvisibleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        todayInvisibleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        todayInvisibleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        todayInvisibleParams.setMargins(0,0,0,0);
        todayInvisible.setLayoutParams(todayInvisibleParams);
        todayInvisible.setBackgroundColor(Color.TRANSPARENT);
        todayInvisible.setTextColor(Color.parseColor(strColor));
        // The label offers to hide the popup for the rest of today; its state is read only when a
        // popup is closed.
        todayInvisible.setText("오늘 하루 보지 않기");
        todayInvisible.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        bottomWrap.addView(todayInvisible);

        //closeImgBtn
        RelativeLayout.LayoutParams closeImgBtnParams = new RelativeLayout.LayoutParams(AppUtils.getPixelByWorkDevice(40, this.displayWidth, this.displayHeight), AppUtils.getPixelByWorkDevice(40, this.displayWidth, this.displayHeight));
        closeImgBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeImgBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeImgBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeImgBtnParams.setMargins(0,0,0,0);
        closeImgBtn.setLayoutParams(closeImgBtnParams);
        closeImgBtn.setPadding(0,0,0,0);
        closeImgBtn.setBackgroundColor(Color.TRANSPARENT);
        // The close icon is decoded from embedded image data at the button's own pixel size.
        closeImgBtn.setImageBitmap(
                AppUtils.ConvertToImage("iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAQAAAD/5HvMAAACmElEQVR4Ae3YvUpjWxiH8ady+zF+VCYGr0VHg2OMxXG0SDEXoWgjehunSCEEZWBGsFPjFAfUGEIq53AuQOxFmGCz91Z4T22xXlfe7BVS5Pn38oO9sj9k2LBhA9sEJQ45oc0jz6SkPPNIm2MOWGWCPjbHHk1SRFnKHbvkCF6ROm+I5964ZIlgfaGNGNaiSObNc4bYxykFMuwbL0iP61Ahk0Y5QjJalYgem6GBZLhrprBHnv+QjPebHMZmbBwP0pTt7DSQQLuxnKUjJOCq3f/QJfAq+Mc8L8FBHQp4d4b0YT/8n1mi7IJNYsRjMRv8QpQt41Vb5UTAOrEHpwREXCHONfGo+CEHoEzswQGIqCPOLfJhdQ/OO5LKAYi4VP4menPK69dXAAfJzQHYRBx7JYfannoZyrxvjdiDo5+4HdSaiEpaU0gWjtBA6RMpYiDZOULCOM5KCGImqRxlKzg7REykErGZI+zj7ARRpp2Ukpkj1NR7tJVk5ggtnD0iRpKdIzzg7Bkxkuwc4QlnKWIk2TlCMnCggbtk4Q912X6oQ/3sy9n87I/NnHXKZlINZwdmTqy/nFgfHatmjv7YNT9cJ0itHDMpYQylOyPHTrpFbdfE0UkllbSNWl55yf9L4ejwDeUlfxY95ZPlisjB0UmjyvfrOR+2hDhXJ3JwXCSdIyzgUQtx7rLLT2md08CrYt/+2bCIZ6dIH/Yd7wp0gnP+kMc/KsFBW3RZNSjnb7ou4joY5x9GMDTNv0E490xiLBeAdM8s9pjmJuOLNUmPRVQzPMojZFKFTgb3nS0yrMDPHu/KeTJvmaYJ02CRYH3mgldvyivnLBC8HDs0SFRKwi3bzNLHxllhnxotHngiIeGJB1rU2GeFMQa0YcOG/Q81pW6+BPOFtQAAAABJRU5ErkJggg==",
                        closeImgBtnParams.width, closeImgBtnParams.height));

        closeImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Example with three popups left after filtering, so maxPopupListIndex is 2:
                // clicks at key 0 and key 1 each remove a view and open the next popup, and the
                // click at key 2 finishes and hands over to login.
                if(maxPopupListIndex >= 0) {

                    // The current popup is recorded before the index moves, so the checkbox
                    // applies to the popup being closed.
                    setTodayInvisible(popupList.get(popupListKey));
                    if(popupListKey >= maxPopupListIndex) {
                        curAct.finish();
                        pgmp2Sdk.openLoginAftrNotice();
                    } else {
                        try {
                            // Removes the oldest child, which is the popup being closed as long as
                            // each popup added one child; openPopupList then appends the next
                            // popup as the newest child.
                            pgmpWebView.removeViewAt(0);
                            popupListKey++;
                            openPopupList();
                        } catch(Exception e) {
                            e.printStackTrace();
                            // A failure while switching popups ends the activity without calling
                            // openLoginAftrNotice.
                            curAct.finish();
                        }
                    }
                } else {
                    curAct.finish();
                }
                return;
            }

            // Writes seq mapped to today's yyyyMMdd under a store named from the app number and
            // user guid, the same name makeLayout reads; nothing is written when unchecked or when
            // seq is null or empty.
            private void setTodayInvisible(DataMap tmpMap) {
                //체크를 했다면 유효기한 셋팅
                if(todayInvisible.isChecked()) {
                    SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance();
                    String storageName = String.valueOf(appInfoVO.getAppno()) + "_" + loginVO.getGuid() + "_" + "popup_expired";
                    String seq = null;
                    if(tmpMap != null) {
                        seq = tmpMap.getString("seq");
                    }
                    if(seq != null && !seq.isEmpty()) {
                        sharedPreferencesUtils.write(storageName, seq, DateUtils.getDateFormat("yyyyMMdd"), curCtx.getApplicationContext());
                        // Cleared only after a write, so the next popup starts unchecked.
                        todayInvisible.setChecked(false);
                    }
                }
            }
        });
        bottomWrap.addView(closeImgBtn);
        mainLayout.addView(bottomWrap);

        //contentWrap
        RelativeLayout contentLayout = new RelativeLayout(this);
        // The container WebView reuses these params, so every popup that copies them fills the
        // area above the bar.
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(displayWidth, this.displayHeight - toolbarHeight);
        contentLayoutParams.setMargins(0,0,0,0);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setPadding(0, 0, 0, 0);

        //contentWebView
        this.pgmpWebView.setPadding(0, 0, 0, 0);
        this.pgmpWebView.setLayoutParams(contentLayoutParams);

        this.pgmpWebView.setWebViewClient(new MyWebViewClient());
        this.pgmpWebView.setWebChromeClient(new MyWebChromeClient());
        this.pgmpWebView.setPadding(0,0,0,0);
        // Software rendering is forced here whatever the window's hardware acceleration flag says.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { this.pgmpWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null); }

        WebSettings webSettings = this.pgmpWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // With these two settings, window.open from pages in the container is routed to
        // MyWebChromeClient.onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { webSettings.setDisplayZoomControls(false); }
        if(this.isNotUseWebViewCaChe) { webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); }

        contentLayout.addView(this.pgmpWebView);
        mainLayout.addView(contentLayout);


        //팝업 리스트
        if(closeImgBtn != null) { closeImgBtn.setClickable(false); }
        // Example: the login data lists seqs 3, 5 and 8; the store holds 5 saved today and 8 saved
        // on an earlier day, so popupList becomes [3, 8] and only the record for 5 is written
        // back.
        if( (loginVO != null) && (loginVO.getPopupListMap() != null) && (loginVO.getPopupListMap().size() > 0)) {
            this.popupList = new ArrayList<DataMap>();
            DataMap tmpMap = null;
            //유효기한 셋팅이 되어있다면 오늘날짜와 비교해서 리스트에서 제외
            SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance();
            String storageName = String.valueOf(appInfoVO.getAppno()) + "_" + loginVO.getGuid() + "_" + "popup_expired";

            Map<String, ?> exceptionMap = sharedPreferencesUtils.readAll(storageName, getApplicationContext());
            // The whole store is read and then cleared; the loop writes back only records dated
            // today for popups still listed, so older records and records for popups no longer
            // listed are dropped.
            sharedPreferencesUtils.removeAll(storageName, getApplicationContext());
            String currentYmd = DateUtils.getDateFormat("yyyyMMdd");
            for(int i = 0; i < loginVO.getPopupListMap().size(); i++) {
                tmpMap = loginVO.getPopupListMap().get(i);
                // Entries that are null, empty or without a seq never reach popupList.
                if(tmpMap != null && tmpMap.size() > 0) {
                    String seq = tmpMap.getString("seq");
                    if(seq != null && !seq.isEmpty()) {
                        if(exceptionMap != null && exceptionMap.get(seq) != null) {
                            String saveYmd = exceptionMap.get(seq).toString();
                            // Hidden today keeps its record and skips the popup, while a record
                            // from any other day lets the popup show again.
                            if(saveYmd.equals(currentYmd)) {
                                sharedPreferencesUtils.write(storageName, seq, exceptionMap.get(seq).toString(), getApplicationContext());
                            } else {
                                this.popupList.add(tmpMap);
                            }
                        } else {
                            this.popupList.add(tmpMap);
                        }
                    }
                }
            }
        }
        // 리스트가 있다면 첫번째부터 보여주고
        if(popupList != null && popupList.size() > 0) {
            // Two popups give maxPopupListIndex 1; openPopupList starts from popupListKey, which
            // is 0 on first creation.
            maxPopupListIndex = (this.popupList.size() - 1);
            openPopupList();
        } else {
            // 없다면 로그인창 띄운다.
            this.curAct.finish();
            this.pgmp2Sdk.openLoginAftrNotice();
        }
        return mainLayout;
    }

    /**
     * Loads popupList at popupListKey into a new child WebView appended to the container; an entry
     * without a url adds no view but still enables close, and an empty list finishes without
     * calling openLoginAftrNotice; exceptions are only printed.
     */
    private void openPopupList() {
        try {
            if(popupList != null && popupList.size() > 0) {
                DataMap popupMap = null;
                if(Utils.isExistsKeyInListDataMap(popupList, popupListKey)) {
                    popupMap = popupList.get(popupListKey);
                }
                if(popupMap != null && popupMap.size() > 0) {
                    if(popupMap != null && popupMap.size() > 0) {
                        String URL = popupMap.getString("url");
                        if(URL != null && !URL.isEmpty()) {
                            final WebView childView = new WebView(this);
                            // Copies the container's params so the popup fills the content area.
                            childView.setLayoutParams(this.pgmpWebView.getLayoutParams());

                            childView.setWebViewClient(new MyWebViewClient());
                            childView.setWebChromeClient(new MyWebChromeClient());

                            // Only popup views get the bridge, under the name pages call it by,
                            // pgmpsdk_bridge.
                            childView.addJavascriptInterface(new JavaScriptMethods(), "pgmpsdk_bridge");

                            // The bottom padding is 80 raw pixels, unlike the converted sizes used
                            // for the bar.
                            childView.setPadding(0, 0, 0, 80);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {childView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);}

                            childView.getSettings().setJavaScriptEnabled(true);
                            childView.getSettings().setDomStorageEnabled(true);
                            childView.getSettings().setSavePassword(false);
                            childView.getSettings().setSaveFormData(false);
                            childView.getSettings().setSupportZoom(false);
                            if(this.isNotUseWebViewCaChe) { childView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); }
                            childView.loadUrl(URL);
                            if (pgmpWebView != null) {
                                // Added as the newest child; the close handler removes the child
                                // at index 0.
                                pgmpWebView.addView(childView, pgmpWebView.getLayoutParams());
                            }
                        }
                    }
                }
                // Enabled even when the entry added no view, so the user can still move past it.
                if(closeImgBtn != null) { closeImgBtn.setClickable(true); }
            } else {
                curAct.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final class JavaScriptMethods {
        @JavascriptInterface
        public void webViewResponse(final String action, final String encdata, final String isFinish) {
            // JavascriptInterface methods are called off the UI thread; posting to mHandler moves
            // the decoding and the SDK update onto it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (encdata != null && !encdata.isEmpty()) {
                        String responseData = Utils.urlDecode(encdata);
                        JSONObject responseObj = pgmp2Sdk.apiResponseToJSONObject(responseData);
                        if (responseObj != null && responseObj.size() > 0) {
                            // A missing api_result counts as 0, so the response is ignored.
                            int resultCode = (responseObj.get("api_result") == null ? 0 : Integer.parseInt(responseObj.get("api_result").toString()));
                            // Only a successful response for the level product action is stored;
                            // any other action or result code does nothing.
                            if (resultCode == 1 && action.equals("webview_response_level_product_json")) {
                                JSONArray productDataArr = (JSONArray) responseObj.get("level_product_json");
                                pgmp2Sdk.setLevelProductJsonInLoginVO(productDataArr);
                            }
                        }
                    }
                }
            });
        }
    }

    final class MyWebViewClient extends WebViewClient  {
        /**
         * Always returns true, so the WebView never navigates by itself: sms links go to a send
         * intent, any url starting with tel goes to the dialer, other apps or non-server URLs go
         * to an external view intent, and server URLs load in the same view.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                if(url.startsWith("sms:")) {
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    curCtx.startActivity(i);
                } else if(url.startsWith("tel")) {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse(url));
                    curCtx.startActivity(i);
                } else if(pgmp2Sdk.isNewAppURIActivity(url) || !pgmp2Sdk.isServerUrl(url)) {   // 다른 앱, 다른 사이트는 밖에서 연다
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    curCtx.startActivity(i);
                } else {
                    view.loadUrl(url);
                }
            } catch(ActivityNotFoundException e) {   // 열 앱이 없는 기기
                e.printStackTrace();
            }

            return true;
        }

        @Override public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) { super.onReceivedHttpAuthRequest(view, handler, host, realm); }

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) { super.onPageStarted(view, url, favicon);	}

        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { super.onReceivedError(view, errorCode, description, failingUrl); }

        @Override public void onPageFinished(WebView view, String url) {
            if(view != null) {
                if (PopupListActivity.this.isNotUseWebViewCaChe) {
                    // Clearing after each page keeps no-cache mode from leaving cached content or
                    // back history between popups.
                    view.clearCache(true);
                    view.clearHistory();
                }
            }
            super.onPageFinished(view, url);
        }
    }

    final class MyWebChromeClient extends WebChromeClient {
        /**
         * Creates the page's new window as another child of the container and hands it back
         * through the transport message; reusing this client lets that window open further
         * windows, and returning true reports that a window was created.
         */
        public boolean onCreateWindow(final WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            WebView childView = new WebView(curCtx);

            childView.getSettings().setJavaScriptEnabled(true);
            childView.getSettings().setDomStorageEnabled(true);
            childView.getSettings().setJavaScriptEnabled(true);
            childView.getSettings().setAllowFileAccess(true);
            childView.getSettings().setAllowContentAccess(true);

            childView.setWebChromeClient(this);
            childView.setWebViewClient(new MyWebViewClient());

            // Added after the popups, so the close handler's removal at index 0 does not reach it
            // while a popup is still in front of it.
            pgmpWebView.addView(childView);

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(childView);
            resultMsg.sendToTarget();

            return true;
        }

        /**
         * A page closing a window finishes the activity without openLoginAftrNotice, except a
         * window whose URL holds the OAuth2 accounts path on versions before Lollipop, where
         * nothing happens.
         */
        @Override public void onCloseWindow(WebView view) {
            super.onCloseWindow(view);
            if(view != null) {
                if(view.getUrl() != null && view.getUrl().indexOf("https://accounts.google.com/o/oauth2") > -1) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        curAct.finish();
                    }
                } else {
                    curAct.finish();
                }
            } else {
                curAct.finish();
            }
        }

        /**
         * Page alerts become native dialogs, with the Material light alert theme on Lollipop and
         * later; not cancelable, so OK is the only way to confirm, and returning true tells the
         * WebView the alert was handled.
         */
        @Override public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if(AppUtils.isOverVersion_LOLLIPOP()) {
                new AlertDialog.Builder(view.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert)
                        .setCancelable(false)
                        .setTitle("스마일메카")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .create()
                        .show();
            } else {
                new AlertDialog.Builder(view.getContext())
                        .setCancelable(false)
                        .setTitle("스마일메카")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .create()
                        .show();
            }
            return true;
        }

        /**
         * Same dialog pattern as onJsAlert, with OK confirming and Cancel cancelling the page's
         * confirm call.
         */
        @Override public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if(AppUtils.isOverVersion_LOLLIPOP()) {
                new AlertDialog.Builder(view.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert)
                        .setCancelable(false)
                        .setTitle("스마일메카")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .create()
                        .show();
            } else {
                new AlertDialog.Builder(view.getContext())
                        .setCancelable(false)
                        .setTitle("스마일메카")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .create()
                        .show();
            }
            return true;
        }
    }
}
