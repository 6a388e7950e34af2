/*
 * Shows a web page from the SDK's server inside an Android activity, in a WebView above a toolbar
 * with back, forward, reload and an optional close button, all built in code by makeLayout.
 * onCreate reads the path, appdata, netdata, orientation and useCloseBtn extras. makeLayout then
 * starts WebSiteAsyncTask, which asks the Pgmp2Sdk singleton for a URL off the UI thread and loads
 * it once done. Pages call back through the "pgmpsdk_bridge" JavaScript interface, whose methods
 * post to mHandler so login state, result codes and listener calls run on the main thread.
 * File-upload requests go through an image chooser whose result comes back in onActivityResult to
 * the pending ValueCallback.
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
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
import com.gardetor.pgmp2sdk.lib.RealPathUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The lint warning is suppressed because JavaScript is switched on for the main WebView and for
 * every child window WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebSiteActivity extends Activity {
	/**
	 * Fetched from Pgmp2Sdk.getInstance in onCreate. It is the source of the page URL, the login
	 * state, URL routing decisions and the event listener.
	 */
	Pgmp2Sdk pgmp2Sdk = null;   
	LinearLayout mainLayout;
	RelativeLayout toolbarLayout, contentLayout;
	/**
	 * Replaced by a new WebView each time makeLayout runs, once in onCreate and again on each
	 * orientation change, so back/forward history does not survive a rebuild.
	 */
	private WebView pgmpWebView;
	ImageButton leftArrowBtn,rightArrowBtn, refreshBtn, homeBtn;
	private AppImageCodeObj appImageCodeObj = new AppImageCodeObj();
	/**
	 * Raw intent extras. WebSiteAsyncTask appends path to "pgmp/webview" and passes appdata and
	 * netdata to the SDK unchanged.
	 */
	private String path,appdata,netdata;
	/**
	 * -1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so without an "orientation" extra the
	 * system picks the orientation.
	 */
	private int gameOrientation = -1;
	private Context curCtx;
	private Activity curAct;
	/**
	 * Recomputed at the start of every makeLayout. Height includes the status bar, so the root
	 * layout is sized to the full screen.
	 */
	private int displayWidth = 0, displayHeight = 0;
	private ImageButton closeImgBtn;
	/**
	 * The DataMap from the last completed WebSiteAsyncTask. Its "code" entry decides whether the
	 * network error dialog is shown.
	 */
	private DataMap homeUrlMap;
	/**
	 * Set just before a layout rebuild and cleared in onPostExecute, so only the reload that
	 * follows an orientation change uses it instead of the home URL.
	 */
	private String curWebUrl = null;
	/**
	 * These defaults are overwritten in onCreate from the SDK settings before the layout is built.
	 */
	private boolean isHardWareAcceleration = false, isNotUseWebViewCaChe = true;
	/**
	 * isInputForm is forced to false in onCreate and drives the zoom settings; useCloseBtn decides
	 * whether the close button is added to the toolbar.
	 */
	private boolean isInputForm, useCloseBtn;
	/**
	 * Created with the activity on the main thread, so runnables posted from the JavaScript bridge
	 * run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	
	/** for file chooser **/
	private static final String TYPE_IMAGE = "image/*";
	/**
	 * Only one of these two callbacks is used for a given request: mUploadMessage by the older
	 * openFileChooser overloads, mFilePathCallback by onShowFileChooser. Each is set to null after
	 * it has been answered.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * Holds "file:" plus the absolute path of the temp file the camera writes to. getResultUri
	 * falls back to it when the chooser returns no data.
	 */
	private String mCameraPhotoPath;

		/**
		 * The extras must be read before setRequestedOrientation and setContentView, because
		 * makeLayout and the task it starts use path, appdata, netdata and useCloseBtn.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			pgmp2Sdk = Pgmp2Sdk.getInstance();
			curAct = this;
			curCtx = this;
			isInputForm = false;
			Bundle bundle = getIntent().getExtras();
			// Any missing key leaves its field at the default: null strings, orientation -1 and no
			// close button.
			if(bundle != null && bundle.size() > 0){
				if(bundle.containsKey("path")) path = bundle.getString("path");
				if(bundle.containsKey("appdata")) appdata = bundle.getString("appdata");
				if(bundle.containsKey("netdata")) netdata = bundle.getString("netdata");
				if(bundle.containsKey("orientation"))  gameOrientation = bundle.getInt("orientation");
				if(bundle.containsKey("useCloseBtn")) useCloseBtn = bundle.getBoolean("useCloseBtn");
			} 
			setRequestedOrientation(gameOrientation);
			
			// 애플리케이션 밖이 터치 되더라도 꺽기지 않도록 false로 설장한다.
			this.setFinishOnTouchOutside(false);
			// hwa 설정
			isHardWareAcceleration = pgmp2Sdk.isUseWebViewHardWareAcceleration();
			isNotUseWebViewCaChe = pgmp2Sdk.isNotUseWebViewCaChe();
			// The window flag is set before setContentView attaches the layout.
			if(isHardWareAcceleration){
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
															WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);    //하드웨어 가속 사용 , 전체 설정
			}
			setContentView(makeLayout());
		}
		
		/**
		 * Saves the live URL before rebuilding, because makeLayout makes a new WebView and a new
		 * task that would otherwise load the home URL again. Portrait and landscape both rebuild;
		 * any other orientation value leaves the current views in place.
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			if(pgmpWebView != null && pgmpWebView.getUrl() != null && !pgmpWebView.getUrl().isEmpty()) curWebUrl = pgmpWebView.getUrl();
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				setContentView(makeLayout());
			} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(makeLayout());
			}
		}
		
		/**
		 * Back is routed through the close button's click, so it sets the same result code and
		 * listener call as a tap. performClick runs the listener even when useCloseBtn kept the
		 * button off screen. Search and home return true, which consumes them.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				if(closeImgBtn != null) closeImgBtn.performClick();
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
				return true;
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_HOME){
				return true;
			}
			return false;
		}
		
		/**
		 * The button bitmaps are released and the WebView destroyed after super.onDestroy. The
		 * references in onCreateWindow and the bridge outlive this only as far as pending
		 * callbacks hold them.
		 */
		@Override
	    protected void onDestroy() {
			super.onDestroy();
			appImageCodeObj = null;
			if(leftArrowBtn != null) leftArrowBtn.setImageBitmap(null);
			if(rightArrowBtn != null) rightArrowBtn.setImageBitmap(null);
			if(refreshBtn != null) refreshBtn.setImageBitmap(null);
			if(closeImgBtn != null) closeImgBtn.setImageBitmap(null);
			if(pgmpWebView != null) pgmpWebView.destroy();
			System.gc();
	    }

		/**
		 * Used for the main WebView and for every child window, so URL routing is the same in
		 * both.
		 */
		final class MyWebViewClient extends WebViewClient {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					if(url.startsWith("sms:")){   //문자보내기
						Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						curCtx.startActivity(i);
					} else if(url.startsWith("tel")) {   // 전화걸기
						Intent i = new Intent(Intent.ACTION_DIAL);
						i.setData(Uri.parse(url));
						curCtx.startActivity(i);
					} else if(pgmp2Sdk.isNewAppURIActivity(url) || !pgmp2Sdk.isServerUrl(url)){   // 다른 앱, 다른 사이트는 밖에서 연다
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						curCtx.startActivity(i);
					}else {
						view.loadUrl(url);
					}
				} catch(ActivityNotFoundException e) {   // 열 앱이 없는 기기
					e.printStackTrace();
				}
				return true;
			}
			
			  @Override
				public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
						super.onReceivedHttpAuthRequest(view, handler, host, realm);
			    }
			  
			  @Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
				}
			  
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
				}
			  
				/**
				 * When caching is off, the cache (disk files included, because of the true
				 * argument) is wiped after every page. This adds to the LOAD_NO_CACHE mode set in
				 * makeLayout.
				 */
				@Override
				public void onPageFinished(WebView view, String url) {
					if(view != null && isNotUseWebViewCaChe){
						view.clearCache (true);
					}
					super.onPageFinished(view, url);
				}
			}
		
		/**
		 * Handles popup windows, JavaScript dialogs and file uploads for pages in this activity.
		 */
		final class MyWebChromeClient extends WebChromeClient {
			@Override
			public boolean onCreateWindow (WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				WebView childView = new WebView(curCtx);
				childView.getSettings().setJavaScriptEnabled(true);
				childView.getSettings().setDomStorageEnabled(true);
				childView.getSettings().setJavaScriptEnabled(true); 
				childView.getSettings().setAllowFileAccess(true);
				childView.getSettings().setAllowContentAccess(true);
				childView.setWebChromeClient( this );
				childView.setWebViewClient(new MyWebViewClient());
				pgmpWebView.addView(childView);
			
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
	            transport.setWebView(childView);
				resultMsg.sendToTarget();
				return true;
			}
			
			@Override
			public void onCloseWindow(WebView view) {
				super.onCloseWindow(view);
				if(view != null){
					if(view.getUrl() != null && view.getUrl().indexOf("https://accounts.google.com/o/oauth2") > -1){   //구글 gmail 인증의 경우 안드로이드 버전이 미만일경우 예외처리
						 if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
							 return;
						 }
					}
				}
				curAct.finish();
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				if(AppUtils.isOverVersion_LOLLIPOP()){
					new AlertDialog.Builder(view.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert)
		            .setCancelable(false)
		            .setTitle("게임센터")
		            .setMessage(message)
		            .setPositiveButton(android.R.string.ok,
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int which) {
		                            result.confirm();}
		                    })
		            .create()
		            .show();
				}else{
					new AlertDialog.Builder(view.getContext())
			            .setCancelable(false)
			            .setTitle("게임센터")
			            .setMessage(message)
			            .setPositiveButton(android.R.string.ok,
			                    new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int which) {
			                            result.confirm();}
			                    })
			            .create()
			            .show();
				}
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				if(AppUtils.isOverVersion_LOLLIPOP()){
					new AlertDialog.Builder(view.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert)
		            .setCancelable(false)
		            .setTitle("게임센터")
		            .setMessage(message)
		            .setPositiveButton(android.R.string.ok,
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int which) {
		                           result.confirm();}
		                    })
		            .setNegativeButton(android.R.string.cancel,
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int which) {
		                            result.cancel();}})
		            .create()
		            .show();
				}else{
					new AlertDialog.Builder(view.getContext())
			            .setCancelable(false)
			            .setTitle("게임센터")
			            .setMessage(message)
			            .setPositiveButton(android.R.string.ok,
			                    new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int which) {
			                           result.confirm();}
			                    })
			            .setNegativeButton(android.R.string.cancel,
			                    new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int which) {
			                            result.cancel();}})
			            .create()
			            .show();
				}
				return true;
			}
			
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType(TYPE_IMAGE);
				curAct.startActivityForResult(i, 1);
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				// An empty capture string is passed so this overload takes the same
				// camera-plus-gallery path as the three-argument one.
				openFileChooser(uploadMsg, acceptType, "");
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {	
				mUploadMessage = uploadFile;
				imageChooser();
			}

	        /**
	         * If an earlier upload request is still open, its callback is answered with null
	         * before being replaced, so that request is not left waiting. Returning true tells
	         * WebView a result will come later through onActivityResult.
	         */
	        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		        if (mFilePathCallback != null) {
	                mFilePathCallback.onReceiveValue(null);
	            }
	            mFilePathCallback = filePathCallback;

	            imageChooser();
	            return true;

	        }
	        
	      //build a chooser offering the camera and image content
	        private void imageChooser() {
	            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            if (takePictureIntent.resolveActivity(curCtx.getPackageManager()) != null) {
	                // create the file where the photo should go
	                File photoFile = null;
	                try {
	                    photoFile = createImageFile();
	                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
	                } catch (IOException ex) {
	                    // Error occurred while creating the File
	                    Log.e("SMMPSDK",
	                        getClass().getName() + ", " + "Unable to create Image File", ex);
	                }
	                // continue only if the file has been successfully created
	                if (photoFile != null) {
	                    // Recorded so that a camera result, which comes back with no data URI, can
	                    // be matched to the file it wrote.
	                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
	                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
	                        Uri.fromFile(photoFile));
	                } else {
	                    takePictureIntent = null;
	                }
	            }

	            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
	            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
	            contentSelectionIntent.setType("image/*");

	            Intent[] intentArray;
	            if (takePictureIntent != null) {
	                intentArray = new Intent[]{takePictureIntent};
	            } else {
	                intentArray = new Intent[0];
	            }

	            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
	            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
	            chooserIntent.putExtra(Intent.EXTRA_TITLE, "이미지를 선택하세요");
	            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

	            curAct.startActivityForResult(chooserIntent, 1);
	        }
		}
		
		/**
		 * Any request code other than 1, or any result other than RESULT_OK (for example the user
		 * backing out of the chooser), answers both pending callbacks with null and clears them,
		 * so the page's file input is released. On Lollipop and later, mFilePathCallback gets a
		 * one-element array whose entry may be null if getResultUri found nothing; earlier
		 * versions hand a single Uri to mUploadMessage.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode != 1 || resultCode != RESULT_OK) {
				if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(null);
				if (mUploadMessage != null) mUploadMessage.onReceiveValue(null);
				mFilePathCallback = null;
				mUploadMessage = null;
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (mFilePathCallback == null) {
					super.onActivityResult(requestCode, resultCode, data);
					return;
				}
				Uri[] results = new Uri[]{getResultUri(data)};
				mFilePathCallback.onReceiveValue(results);
				mFilePathCallback = null;
			} else {
				if (mUploadMessage == null) {
					super.onActivityResult(requestCode, resultCode, data);
					return;
				}
				Uri result = getResultUri(data);

				Log.d(getClass().getName(), "openFileChooser : "+result);
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}

		/**
		 * With no data string, the result is taken to be the camera photo and mCameraPhotoPath is
		 * parsed, or null if none was recorded. Otherwise Lollipop and later use the returned URI
		 * string as it is. Older versions resolve it through RealPathUtils to a file path prefixed
		 * with "file:".
		 */
		private Uri getResultUri(Intent data) {
			Uri result = null;
			if(data == null || TextUtils.isEmpty(data.getDataString())) {
				// If there is not data, then we may have taken a photo
				if(mCameraPhotoPath != null) {
					result = Uri.parse(mCameraPhotoPath);
				}
			} else {
				String filePath = "";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					filePath = data.getDataString();
				} else {
					filePath = "file:" + RealPathUtils.getRealPath(this, data.getData());
				}
				result = Uri.parse(filePath);
			}
			return result;
		}
		
		/**
		 * Builds a prefix such as "JPEG_<yyyyMMdd_HHmmss>_". File.createTempFile adds random
		 * characters and ".jpg", and makes the file in the public Pictures directory. It throws
		 * IOException if the file cannot be made there.
		 */
		@SuppressLint("SimpleDateFormat")
		private File createImageFile() throws IOException {
		    // Create an image file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String imageFileName = "JPEG_" + timeStamp + "_";
			File storageDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
			File imageFile = File.createTempFile(imageFileName,".jpg", storageDir);

		    return imageFile;
		}


		/**
		 * JavaScript 함수의 본체 역할을 한다
		 */
		final class JavaScriptMethods{
			public JavaScriptMethods() {
			}
			
			/**
			 * Bridge calls arrive on a WebView thread, so the work is posted to mHandler. A
			 * non-empty payload is URL-decoded and parsed by the SDK. A missing api_result counts
			 * as 0, and any value below 1 shows the network warning dialog. In every case, with no
			 * logged-in user the result is set to 666 and the no-login listener gets "1", and then
			 * the activity finishes.
			 */
			@JavascriptInterface
			public void webViewClose(final String encdata) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(encdata != null && !encdata.isEmpty()) {
							String responseData = Utils.urlDecode(encdata);
							JSONObject responseObj = pgmp2Sdk.apiResponseToJSONObject(responseData);
							if(responseObj != null && responseObj.size() > 0){
								int api_result;
								if(responseObj.get("api_result") == null) api_result = 0;
								else api_result = Integer.parseInt(responseObj.get("api_result").toString());
								
								String api_result_msg;
								if(responseObj.get("api_result_msg") != null){
									api_result_msg = responseObj.get("api_result_msg").toString();
								}
								if(api_result < 1){
									DialogBoxUtils.getInstance().networkWarningDialogBox(curAct, curCtx, true);
								}
							}
						}
						if(pgmp2Sdk.getLoginVO() == null){
							Intent myIntent = new Intent();
							setResult(666, myIntent);
							Pgmp2EventListener pgmp2EventListener = pgmp2Sdk.getCurListener();
							if (pgmp2EventListener != null) {
								pgmp2EventListener.Pgmp2UnityNoLoginCloseListener("1");
							}
						}
						curAct.finish();
					}
				});
			}
			
			
			/**
			 * Nothing happens unless encdata decodes to a non-empty object. The action is applied
			 * only when api_result is exactly 1. Logout clears the game user, sets result 603 and,
			 * if finishing, calls the logout listener. Login stores the parsed object. Level
			 * product JSON replaces the array on the login VO. For example, action
			 * "webview_response_login" with api_result 1 and isFinish "false" stores the login and
			 * keeps the page open.
			 */
			@JavascriptInterface
			public void webViewResponse(final String action, final String encdata, final String isFinish) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(encdata != null && !encdata.isEmpty()) {
							String responseData = Utils.urlDecode(encdata);
							JSONObject responseObj = pgmp2Sdk.apiResponseToJSONObject(responseData);
							if(responseObj != null && responseObj.size() > 0){
								int api_result;
								if(responseObj.get("api_result") == null) api_result = 0;
								else api_result = Integer.parseInt(responseObj.get("api_result").toString());
								
								String api_result_msg;
								if(responseObj.get("api_result_msg") != null){
									api_result_msg = responseObj.get("api_result_msg").toString();
								}
								if(api_result == 1){  //API 처리 성공인 경우만 처리
									if(action.equals("webview_response_logout")){
										pgmp2Sdk.clearGameUser();
										Intent myIntent = new Intent();
										setResult(603, myIntent);
										if(isFinish.equals("true")){
											Pgmp2EventListener pgmp2EventListener = pgmp2Sdk.getCurListener();
											if (pgmp2EventListener != null) {
												pgmp2EventListener.Pgmp2UnityLogoutListener(String.valueOf(api_result));
											}
										}
									} else if(action.equals("webview_response_login")){
										pgmp2Sdk.setLoginComplete(responseObj);
										if(isFinish.equals("true")){
										}
									} else if(action.equals("webview_response_null")){
										if(isFinish.equals("true")){
										}
									} else if(action.equals("webview_response_level_product_json")){
										JSONArray responseArr = (JSONArray) responseObj.get("level_product_json");
										pgmp2Sdk.getLoginVO().setLevel_product_json(responseArr);
										if(isFinish.equals("true")){
										}
									}
								}
								// Runs whatever api_result was, so a page can close the activity
								// even when the action was skipped.
								if(isFinish.equals("true")){//팝업창 혹은 새로운 페이지 이동일경우 현재 엑티비티 종료
									curAct.finish();
								}
							}
						}
					}
				});
			}
			
			/**
			 * Copies text only when it is non-empty; the SDK does the clipboard work on the main
			 * thread through the posted runnable.
			 */
			@JavascriptInterface
			public void webViewClipBoard(final String clipdata) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(clipdata != null && !clipdata.isEmpty()) {
							pgmp2Sdk.copyClipBoard(clipdata);
						}
					}
				});
			}
		}


	
	//Dynamic Layout
	private View makeLayout() {
		// The full height is the display height plus the status bar, plus the 5-unit value on API
		// levels above KitKat Watch. All sizes here go through AppUtils.getPixelByWorkDevice with
		// the current width and height.
		displayWidth = AppUtils.getDisplayWidth(this);
		displayHeight = AppUtils.getDisplayHeight(this);
		displayHeight += AppUtils.getStatusBarHeight(curCtx);
	    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
			displayHeight += AppUtils.getPixelByWorkDevice(5, displayWidth, displayHeight);
	    }
		int toolbarHeight = AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight);
		
		mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(displayWidth, displayHeight);
		mainLayout.setLayoutParams(mainLayoutParams);

		//웹뷰 부분
		contentLayout = new RelativeLayout(this);
		// The content height leaves room for the toolbar and a further 34 units. For example, with
		// a height of 2000 and the helper returning 100 for 50 units and 68 for 34, the WebView
		// gets 1832.
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(displayWidth, displayHeight-toolbarHeight-AppUtils.getPixelByWorkDevice(34, displayWidth, displayHeight));
		contentLayout.setLayoutParams(contentLayoutParams);
		pgmpWebView = new WebView(this);  
		pgmpWebView.setLayoutParams(contentLayoutParams);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){  //3.0이상에서 사용
			// A software layer is forced on the WebView even when the window flag asked for
			// hardware acceleration.
			pgmpWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		if(pgmpWebView != null){
		    // The clients and the bridge are in place before any URL loads, since loading only
		    // happens in WebSiteAsyncTask.onPostExecute. Pages reach the bridge methods as
		    // window.pgmpsdk_bridge.
		    pgmpWebView.setWebViewClient(new MyWebViewClient());
			pgmpWebView.setWebChromeClient(new MyWebChromeClient());
			pgmpWebView.addJavascriptInterface(new JavaScriptMethods(), "pgmpsdk_bridge");
			WebSettings webSettings = pgmpWebView.getSettings(); 
			webSettings.setJavaScriptEnabled(true);
		    webSettings.setDomStorageEnabled(true);
			// Both settings are needed for window.open calls to reach onCreateWindow instead of
			// being dropped.
			webSettings.setSupportMultipleWindows(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			// isInputForm is false from onCreate, so zoom and its controls stay off.
			webSettings.setSupportZoom(isInputForm);
			webSettings.setBuiltInZoomControls(isInputForm);
			if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB){
				webSettings.setDisplayZoomControls(false);
			}
			// Together with clearCache in onPageFinished, this keeps pages from being served from
			// cache.
			if(isNotUseWebViewCaChe){
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			}
		}
		
		contentLayout.addView(pgmpWebView);
		mainLayout.addView(contentLayout);
				
		//툴바 부분
		toolbarLayout = new RelativeLayout(this);
		toolbarLayout.setBackgroundColor(Color.parseColor("#d59ded"));
		toolbarLayout.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams toolbarLayoutParams = new RelativeLayout.LayoutParams(displayWidth, toolbarHeight);
		toolbarLayout.setLayoutParams(toolbarLayoutParams);
		
		//left arrow 버튼
		leftArrowBtn = new ImageButton(this, null, android.R.attr.borderlessButtonStyle);
		// Ids 2, 3 and 4 are the anchors for RIGHT_OF, so the arrows and refresh sit left to right
		// with a 20-unit gap. The close button has no id and is pinned to the right edge instead.
		leftArrowBtn.setId(2);
		leftArrowBtn.setScaleType(ImageView.ScaleType.FIT_XY); 
		leftArrowBtn.setPadding(0, 0, 0, 0);
		leftArrowBtn.setBackgroundColor(Color.TRANSPARENT);
		// AppUtils.ConvertToImage builds the icon from the embedded encoded string at 50 by 50
		// units; the same pattern is repeated for each button below.
		leftArrowBtn.setImageBitmap(AppUtils.ConvertToImage("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAABCElEQVR42u3bPWoCURSAUa0CVtZJpUw//7MI0aVoZ3aQ2jK427wnU4jY+m6Qc+CB4FT3znw242IBAAAAAAAAAAAAAMA/1Pf9ahzHQz75s4kEDH8Yhks+llDY3fCv87ktwWTK3fnXZ6frun1VVR8m9frsPF1A27bHpmnWplUmO4/nJy3gM126NK2C2Unf/6b0nOfhUzo7efjTNG3c+bIjO8iO7CA7soPsyA6yIztYgAThR1iOkCM5Qo7eK0fpmq0lBOeorusv0wrO0bwET0JUjtL5lqPgHOUlyJEcyVG65uTVxMAcpbPzcm5Mji75zWiTicnRbfj+oBG0BMMHAAAAAAAAAAAAACjpD2wgdQOc2uMIAAAAAElFTkSuQmCC",
		AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight), 
		AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight)));
		RelativeLayout.LayoutParams leftArrowBtnParams = new RelativeLayout.LayoutParams(AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight));
		leftArrowBtnParams.setMargins(AppUtils.getPixelByWorkDevice(20, displayWidth, displayHeight), 0, 0, 0);
		leftArrowBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftArrowBtn.setLayoutParams(leftArrowBtnParams);
		toolbarLayout.addView(leftArrowBtn);
		
		//right arrow 버튼
		rightArrowBtn = new ImageButton(this, null, android.R.attr.borderlessButtonStyle);
		rightArrowBtn.setId(3);
		rightArrowBtn.setScaleType(ImageView.ScaleType.FIT_XY); 
		rightArrowBtn.setPadding(0, 0, 0, 0);
		rightArrowBtn.setBackgroundColor(Color.TRANSPARENT);
		rightArrowBtn.setImageBitmap(AppUtils.ConvertToImage("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAABF0lEQVR42u3bMU7DQBBA0aRD6aihgt6W1nbnwgcgVwlduEFaSsRt2UGOFAqUar2W/J60UuqZ+CfFercDAAAAAAAAAAAAAGABXdcdhmE4xonPJrLw8FNKx77vP+NYwsJuhv89n98lmExh0zQ9xKBvBv/neBIKG8fxMQ/49N8C5Ki8fdu2T3nAl3tLMKqCYgl50Oe8iC85qvQk5AG/xBLkSI7kSI7kyBLkSI6QIzlCjuQIOVrRApqmebYACdqe+Ob7EZadbWYnpSQ7tbITw5cd2ZEd2ZEd2ZGdgsPPg3/N50N2KmUnhi87srMt89XEd9mpJC7n5n88b7JT2XxD2vX0Wq5vx3hBYwVLMHwAAAAAAAAAAAAAgDX7ASLDddp+gA6oAAAAAElFTkSuQmCC",
		AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight), 
		AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight)));
		RelativeLayout.LayoutParams rightArrowBtnParams = new RelativeLayout.LayoutParams(AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight));
		rightArrowBtnParams.addRule(RelativeLayout.RIGHT_OF, leftArrowBtn.getId()); 
		rightArrowBtnParams.setMargins(AppUtils.getPixelByWorkDevice(20, displayWidth, displayHeight), 0, 0, 0);
		rightArrowBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightArrowBtn.setLayoutParams(rightArrowBtnParams);
		toolbarLayout.addView(rightArrowBtn);
		
		//refresh 버튼
		refreshBtn = new ImageButton(this, null, android.R.attr.borderlessButtonStyle);
		refreshBtn.setId(4);
		refreshBtn.setScaleType(ImageView.ScaleType.FIT_XY); 
		refreshBtn.setPadding(0, 0, 0, 0);
		refreshBtn.setBackgroundColor(Color.TRANSPARENT);
		refreshBtn.setImageBitmap(AppUtils.ConvertToImage("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAE8UlEQVR42u1cW08TQRitxiverw94SVQEFIWW0paaSjDejfiAIULU+OALqCgkBhMTtaKgRqWCePu3nmOmkeDMdlu6W9k9J5n0tjuze77Z7zbzNZEQBEEQBEEQBEEQBEEQBEEQBEEQBEEQBEEQBEEIEcVicW0ymdyZTqcP4/VMKpUa7unpmcTnWbR5tB+m8f1sd3f3BH4fxnF5noO2g33UMjbObcpkMgOxJb6zs/MgyLwGUh+ifcD7X9U0EPge7QHOvdLV1XWgGkGUyUc/pdiRD+L3g7RbuPkiiPhWLfEWQXxDf6/wOpTNZvf4uYYy+Tw/LryvITlQHVdB1teVku4hjAW0S4VCYRfHtM18jD+w9JxYsA8V0YGbf1KPGe+jLaI9wljtDvJLcRLAGtx4tzGgP0Mg/08zY81g3NPlC8HnG8vJj7QA+vv7N9HIgoQvlcjCMZ/wfgptBO9zNNAdHR1b0cc6Y7C3QH010/vB8bdxzDO0zz6EWjJqb9B1TGRnvrnxuUqeDAlFS5Nkv523tbVtgyHN4Px7RnheAv6KY77HSgC4sZTXzOfMpU8Pw3wkn89vthlMn+qtCX208omoVV1FceafpM73mPXTaAW09XVWdxfR57tYCwCzeTdIeOzSzfjtNb2TWqPXCkJYZ56897EVAIi/7HI1OfPpjobgdY3GUgC48b0MhDzUTnvA4zcZVzN+KogqhakADzezEITaWR5kVXJ5IysA+ujMxzgEMFFPg+tQfTWRHwkBcGYzI2nT/TSIdDWDnvkriZpXvQByudx2poUdvv5t4+cHSX4p1gJAQHrI5n8zQmWEW2OQVVVKOdYCYO7GcXNT1aQXqpn5hvy6JO6iIIAhx82NBEh+SQL46wGNO3z/3P+qdqL2BEzbbowp5YQQSvrBmnJmPl/shACzBPiPAJgcEzvhqKAFCaCxAvgoFdRYAbyWEW6sAMYcSbhesROOEb4ZViAm2AOxHtsSJL6bkh0IAWaT7YwtGUfhJAJKxvkElyhzjlilyHWMVS8Ak44etaWjM5nMnaDS0X5zR9w75NgkcD+IZGHoMMuRl2wBGRdkIISjjbq2ZDJ53OYmm0285xr8dNbVDjTjhl40aknShpaWlo0Q/lPHNT3HNe+LjB0wy5KDHrvgzga5KG+7Hozd79qfhO+vR2b2l8H9/ywlcqSm3/T29p4Iy/BizFM2x8CQP0e7FVWX9LwrOWfS1qeCJh8Ed6K9ddUOQC31RdYlZWUKiyM8tiZO80kIQh2xT1MI8sYxNov9RlnYF+WwgKVIra7Hv6yOaBPqaZgR8G3A09fnIr88LtqxyOl+G4wamKtQwTJJF5W+emIF29NJKvvyKtbgtQS9NfK/A2ODSgUaLE9Fu8OIuZq0BY/lOcDdSiWujANom2KXouCefROglfyUKDF3xI1cLEPiXiNWwVBNcWGHhDPlwd+Y5OOx5pyfFfqeQ18XGBPENlcEm9BFm9CIIr0QtsOvDoCMNszYcZeLGkCZ6kM6A2J+icGki0p14FpDrlOh9jz1Pf9/IhbeTo3GeS8XcfD6sk5PxCLzUEyFsERKDPsMmkxNAUuaxryK+jxmO/9RZYx9sK8wc02REgTzMvR6QGqW+0z57ykmaPrMmgNTd1Did9wGyWO4yMJzeK6IFwRBEARBEARBEARBEARBEARBEARBEARBEAQhbPwGDESem3q6p2kAAAAASUVORK5CYII=",
		AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight), 
		AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight)));
		RelativeLayout.LayoutParams refreshBtnParams = new RelativeLayout.LayoutParams(AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(50, displayWidth, displayHeight));
		refreshBtnParams.addRule(RelativeLayout.RIGHT_OF, rightArrowBtn.getId());
		refreshBtnParams.setMargins(AppUtils.getPixelByWorkDevice(20, displayWidth, displayHeight),0,0,0);
		refreshBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		refreshBtn.setLayoutParams(refreshBtnParams);
		toolbarLayout.addView(refreshBtn);

		//닫기 버튼
		closeImgBtn = new ImageButton(this, null, android.R.attr.borderlessButtonStyle);  
		closeImgBtn.setScaleType(ImageView.ScaleType.FIT_XY); 
		closeImgBtn.setPadding(0, 0, 0, 0);
		closeImgBtn.setBackgroundColor(Color.TRANSPARENT);
		closeImgBtn.setImageBitmap(AppUtils.ConvertToImage("iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAQAAAD/5HvMAAACmElEQVR4Ae3YvUpjWxiH8ady+zF+VCYGr0VHg2OMxXG0SDEXoWgjehunSCEEZWBGsFPjFAfUGEIq53AuQOxFmGCz91Z4T22xXlfe7BVS5Pn38oO9sj9k2LBhA9sEJQ45oc0jz6SkPPNIm2MOWGWCPjbHHk1SRFnKHbvkCF6ROm+I5964ZIlgfaGNGNaiSObNc4bYxykFMuwbL0iP61Ahk0Y5QjJalYgem6GBZLhrprBHnv+QjPebHMZmbBwP0pTt7DSQQLuxnKUjJOCq3f/QJfAq+Mc8L8FBHQp4d4b0YT/8n1mi7IJNYsRjMRv8QpQt41Vb5UTAOrEHpwREXCHONfGo+CEHoEzswQGIqCPOLfJhdQ/OO5LKAYi4VP4menPK69dXAAfJzQHYRBx7JYfannoZyrxvjdiDo5+4HdSaiEpaU0gWjtBA6RMpYiDZOULCOM5KCGImqRxlKzg7REykErGZI+zj7ARRpp2Ukpkj1NR7tJVk5ggtnD0iRpKdIzzg7Bkxkuwc4QlnKWIk2TlCMnCggbtk4Q912X6oQ/3sy9n87I/NnHXKZlINZwdmTqy/nFgfHatmjv7YNT9cJ0itHDMpYQylOyPHTrpFbdfE0UkllbSNWl55yf9L4ejwDeUlfxY95ZPlisjB0UmjyvfrOR+2hDhXJ3JwXCSdIyzgUQtx7rLLT2md08CrYt/+2bCIZ6dIH/Yd7wp0gnP+kMc/KsFBW3RZNSjnb7ou4joY5x9GMDTNv0E490xiLBeAdM8s9pjmJuOLNUmPRVQzPMojZFKFTgb3nS0yrMDPHu/KeTJvmaYJ02CRYH3mgldvyivnLBC8HDs0SFRKwi3bzNLHxllhnxotHngiIeGJB1rU2GeFMQa0YcOG/Q81pW6+BPOFtQAAAABJRU5ErkJggg==",
				AppUtils.getPixelByWorkDevice(40, displayWidth, displayHeight), 
				AppUtils.getPixelByWorkDevice(40, displayWidth, displayHeight)));
		RelativeLayout.LayoutParams closeImgBtnParams = new RelativeLayout.LayoutParams(AppUtils.getPixelByWorkDevice(40, displayWidth, displayHeight), AppUtils.getPixelByWorkDevice(40, displayWidth, displayHeight));
		closeImgBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeImgBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeImgBtnParams.setMargins(0 ,0, AppUtils.getPixelByWorkDevice(20, displayWidth, displayHeight), 0);
		closeImgBtn.setLayoutParams(closeImgBtnParams);
		// The button is always built and given a listener, but it is only shown when the
		// useCloseBtn extra was true.
		if(useCloseBtn){
			toolbarLayout.addView(closeImgBtn);
		}

		mainLayout.addView(toolbarLayout);
		closeImgBtn.setClickable(false);
		// A new task runs on every layout build, so each orientation change fetches the URL again
		// before loading curWebUrl.
		WebSiteAsyncTask webSiteAsyncTask = new WebSiteAsyncTask(path, appdata, netdata);
		webSiteAsyncTask.execute();
		closeImgBtn.setClickable(true);
		
		
        // With a logged-in user the result is 699. Without one it is 666 and the no-login listener
        // gets "1". Both paths finish the activity, and the back key uses this same path.
        closeImgBtn.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				if(pgmp2Sdk.getLoginVO() != null){
					int resultCode = 699;
					Intent myIntent = new Intent();
					setResult(resultCode, myIntent);
				}else{
					int resultCode = 666;
					Intent myIntent = new Intent();
					setResult(resultCode, myIntent);
					Pgmp2EventListener pgmp2EventListener = pgmp2Sdk.getCurListener();
					if (pgmp2EventListener != null) {
						pgmp2EventListener.Pgmp2UnityNoLoginCloseListener("1");
					}
				}
				curAct.finish();
			}  
		});  
		
        // Back and forward only move when the WebView has history in that direction; otherwise the
        // tap does nothing.
        leftArrowBtn.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				if(pgmpWebView.canGoBack()) pgmpWebView.goBack();
			}  
		});  
		rightArrowBtn.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				if(pgmpWebView.canGoForward()) pgmpWebView.goForward();
			}  
		});  
		refreshBtn.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				pgmpWebView.reload();
			}  
		});  
		
		closeImgBtn.setVisibility(View.VISIBLE);
		return mainLayout;
	}
		
			
	//웹사이트 연결 (Asyntask)
	public class WebSiteAsyncTask extends AsyncTask<Void, Integer, String> {
		/**
		 * Copies of the activity's extras taken when the task is made, so the background work does
		 * not read the activity fields.
		 */
		String path = null, appdata = null, netdata = null;
		DataMap dMap = null;
		public WebSiteAsyncTask(String path, String appdata, String netdata) {
			this.path = path;
			this.appdata = appdata;
			this.netdata = netdata;
		}
		  
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	 
		@Override
		protected String doInBackground(Void... params) {
			// A task cancelled before it starts returns at once, leaving dMap null, and
			// onPostExecute then loads nothing.
			if (isCancelled())  return "";
			
			// The local path shadows the field: for example, an extra of "/login" gives
			// "pgmp/webview/login". The SDK lookup runs on the background thread, and
			// onPostExecute reads dMap, not the returned string.
			String path = "pgmp/webview";
			path += this.path;
			dMap = pgmp2Sdk.getWebViewUrl(path, appdata, netdata);
			return "";
		}
	 
		@Override
		protected void onProgressUpdate(Integer... progress) {}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String fullurl) {
			// Nothing loads when the SDK returned a null or empty map. A URL saved before a
			// rebuild wins over the map's "url"; it is then cleared so later builds start from the
			// home URL.
			if(pgmpWebView != null && dMap != null && dMap.size() > 0){
				if(curWebUrl != null && !curWebUrl.isEmpty())  pgmpWebView.loadUrl(curWebUrl);  //화면전환시 사용한 url을 다시 로드
				else pgmpWebView.loadUrl(dMap.getString("url"));
				
				curWebUrl = null;
				homeUrlMap = dMap;
				if(homeUrlMap != null && homeUrlMap.size() > 0){
					// Any "code" other than "1" shows a message asking the user to try again
					// later, and its OK button finishes the activity. Exceptions while showing the
					// dialog, such as the activity already being gone, are caught and printed.
					if(!homeUrlMap.getString("code").equals("1")){  //웹뷰 호출 중 네트워크 연결 안될 경우 종료
						try{
							AlertDialog.Builder builder = null;
							if(AppUtils.isOverVersion_LOLLIPOP()){
								builder = new AlertDialog.Builder(curCtx, android.R.style.Theme_Material_Light_Dialog_Alert);
							}else{
								builder = new AlertDialog.Builder(curCtx);
							}
							builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									curAct.finish();
								}
							});
							builder.setMessage("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
							builder.show();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
				this.cancel(true);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

}
