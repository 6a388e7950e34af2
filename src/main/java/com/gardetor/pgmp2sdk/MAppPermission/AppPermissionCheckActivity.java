/*
 * Shows a runtime-permission prompt for the SDK and reports the outcome back to the caller.
 * onCreate reads the request code, the permissions to request and an image resource from the
 * launching intent's extras. It then either fills the screen with that image (code 7001) or shows
 * an introduction dialog that lists the needed permissions. Tapping the image or the dialog button
 * calls checkPermission, and results arrive in onRequestPermissionsResult. A denial opens a retry
 * dialog that loops back into checkPermission, while a full grant notifies the Pgmp2Sdk listener
 * and finishes with a result code.
 */
package com.gardetor.pgmp2sdk.MAppPermission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvonia.corelib.Utils;
import com.gardetor.pgmp2sdk.AppUtils;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.gardetor.pgmp2sdk.lib.DialogBoxUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AppPermissionCheckActivity extends Activity {
	/**
	 * Shared SDK singleton; each result path checks its current listener before calling back into
	 * the game.
	 */
	private Pgmp2Sdk pgmp2Sdk = null;
	private Activity curAct;
	private Context curCtx;

	/**
	 * Singleton helper that sends the permission request and reports whether a denied permission
	 * can still be asked for.
	 */
	private AppPermissionUtils appPermissionUtils = null;
	
	/**
	 * Copied from the intent extras; stays -1 when the key is absent, and -1 matches none of the
	 * 7001, 7101, 7103, 7104 or 7105 branches.
	 */
	int onRequestPermissionCode = -1;
	String[] requirePermissions = null;
	/**
	 * The array that checkPermission actually requests; stays null if the launcher did not supply
	 * it.
	 */
	String[] doNotAllowPermissions = null;
	/**
	 * Image shown full screen on the 7001 path; left at -1 when it is not passed in the extras.
	 */
	int drawableMpermissionResource = -1;

    private LinearLayout mainLayout = null;	
	
	/**
	 * Set only on the 7001 path, where it sizes both the layout and the image.
	 */
	private int displayWidth = 0;
	private int displayHeight = 0;	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        pgmp2Sdk = Pgmp2Sdk.getInstance();
        curAct = this;
        curCtx = this;        
        
        appPermissionUtils = AppPermissionUtils.getInstance();
        
        // Each extra is read only if its key exists, so absent keys keep the field defaults above.
        Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.size() > 0) {
			if(bundle.containsKey("onRequestPermissionCode")) {
				this.onRequestPermissionCode = bundle.getInt("onRequestPermissionCode");
			}
			if(bundle.containsKey("requirePermissions")) {
				this.requirePermissions = bundle.getStringArray("requirePermissions");
			}
			if(bundle.containsKey("doNotAllowPermissions")) {
				this.doNotAllowPermissions = bundle.getStringArray("doNotAllowPermissions");
			}			
			if(bundle.containsKey("drawableMpermissionResource")) {
				this.drawableMpermissionResource = bundle.getInt("drawableMpermissionResource");
			}
		}

        // Matches the screen orientation that the SDK reports for the game.
        this.setRequestedOrientation(pgmp2Sdk.getGameOrientation());
        
        // Below API 23 runtime permissions do not apply, so the activity finishes at once without
        // setting a result.
        if(AppUtils.isOverVersion_M()){
        	//최소 SDK 23이상에서만 사용가능
        	
			if(this.onRequestPermissionCode == 7001) {
				// Outside touches cannot finish the activity while the prompt is pending, and the
				// window dims the content behind it by half.
				this.setFinishOnTouchOutside(false);
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.5f;
                this.getWindow().setAttributes(params);				
				
                this.displayWidth = AppUtils.getDisplayWidth(this);
                this.displayHeight = AppUtils.getDisplayHeight(this);
                
                // Height grows by the status bar height, e.g. 1920 + 72 = 1992, so the layout is
                // taller than the reported display height.
                this.displayHeight = (this.displayHeight + AppUtils.getStatusBarHeight(this.curCtx)); 
                
        		// On API 21 and above a further amount is added, as computed by
        		// AppUtils.getPixelByWorkDevice from 5 and the current size.
        		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
        			this.displayHeight = (this.displayHeight + AppUtils.getPixelByWorkDevice(5, this.displayWidth, this.displayHeight));
        		}                
                
                this.mainLayout = new LinearLayout(this.curCtx);
                this.mainLayout.setOrientation(LinearLayout.HORIZONTAL);
                this.mainLayout.setPadding(0, 0, 0, 0);
                this.mainLayout.setBackgroundColor(Color.rgb(0, 0, 0));
                this.mainLayout.setLayoutParams(new LinearLayout.LayoutParams(this.displayWidth, this.displayHeight));

                // The image fills the whole layout, so a tap anywhere on the screen starts the
                // permission request.
                ImageView imgView = new ImageView(this.curCtx);
                imgView.setImageResource(this.drawableMpermissionResource);
                imgView.setLayoutParams(new LinearLayout.LayoutParams(this.displayWidth, this.displayHeight));
            	imgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkPermission();
					}
				});                
            	
            	// 이미지 추가
            	this.mainLayout.addView(imgView);                 
                
                setContentView(this.mainLayout);
			}
			else {
				// Other codes use a lighter 0.2 dim and begin with the introduction dialog instead
				// of the image.
				this.setFinishOnTouchOutside(false);
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.2f;
                this.getWindow().setAttributes(params);
				
				this.pgmpIntroduceAlertDialog();
			}
        }
        else {
        	this.curAct.finish();
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
     	boolean isProcessing = false;

     	// Back is neither consumed nor passed to super, so Activity's default back handling does
     	// not run here; every other key gets the normal handling.
     	switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {		//백버튼
				isProcessing = false;
				break;
			}
			default: {
				isProcessing = super.onKeyDown(keyCode, event);
				break;
			}
     	}

     	return isProcessing;
     }
    
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Null or empty result arrays end the call here, so the activity stays open with no
		// dialog.
		if(this.pgmp2Sdk == null || permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) return;
    	boolean isPermissionDenied = false;
    	if(permissions != null && permissions.length > 0) {
    		if(grantResults != null && grantResults.length > 0) {
    			for (int i = 0;i < grantResults.length;i++) {
    				// -1 equals PackageManager.PERMISSION_DENIED, so an index that fails the check
    				// counts as denied; the loop stops at the first denial.
    				int grantValueCode = -1;
    				if(Utils.isExistsKeyInInts(grantResults, i) == true) grantValueCode = grantResults[i];
    	    		if(grantValueCode == PackageManager.PERMISSION_DENIED) {
    	    			isPermissionDenied = true;
    	    			break;
    	    		}
				}
    		}
    	}
    	
    	if(isPermissionDenied == true) {
    		try {
				boolean isDoNotShowPermission = false;

		    	if(permissions != null && permissions.length > 0) {
					// One permission reported by isDoNotShowAndPermissionDenied is enough to pick
					// the variant that offers a jump to settings.
					for (int i = 0; i < permissions.length; i++) {
						String needCheckPermissionString = Utils.isExistsKeyInStrings(permissions, i) ? permissions[i] : null;
						if (needCheckPermissionString != null && this.appPermissionUtils.isDoNotShowAndPermissionDenied(this.curAct, this.curCtx, needCheckPermissionString) == true) {
							isDoNotShowPermission = true;
							break;
						}
					}
				}

				// Both stay null until one of the four branches below fills them.
				AlertDialog.Builder builder = null;
				AlertDialog oDialog = null;
				
				// Material light alert theme on Lollipop and above, the default dialog theme
				// otherwise; pgmpIntroduceAlertDialog makes the same choice.
				if(AppUtils.isOverVersion_LOLLIPOP()) builder = new AlertDialog.Builder(this.curCtx, android.R.style.Theme_Material_Light_Dialog_Alert);
				else builder = new AlertDialog.Builder(this.curCtx);

		    	// Code 7001 lets the user end the game (close listener plus result 641), while
		    	// other codes only offer closing the activity with no result set.
		    	if(requestCode == 7001) {
			    	if(isDoNotShowPermission) {
						String titleMessage = "알림";
						String notice = "";

						notice += "권한이 모두 허용되지 않았습니다.\n";
						notice += "서비스 이용을 위해서는 권한 설정이 필요합니다.\n";
						notice += "(설정 -> 애플리케이션 관리 -> 권한)\n";

						if (titleMessage != null && titleMessage.isEmpty() == false) builder.setTitle(titleMessage);
						if (notice != null && notice.isEmpty() == false) builder.setMessage(notice);

						// Starts the intent that DialogBoxUtils returns for 29132 when it is not
						// null, and finishes either way.
						builder.setPositiveButton("설정이동", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								DialogBoxUtils dialogBoxUtils = DialogBoxUtils.getInstance();
								Intent intent = dialogBoxUtils.getActionIntent(29132);
								if (intent != null) curAct.startActivity(intent);
								curAct.finish();
							}
						}).setNegativeButton("게임종료", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The listener hears of the close before setResult and finish hand
								// result 641 to the caller.
								if (pgmp2Sdk.getCurListener() != null) {
									pgmp2Sdk.getCurListener().Pgmp2UnityMAppPermissionActivityCloseListener();
								}
								Intent myIntent = new Intent();
								curAct.setResult(641, myIntent);
								curAct.finish();
							}
						}).setNeutralButton("권한요청", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								checkPermission();
							}
						});
						oDialog = builder.create();
			    	}
			    	else {
						String titleMessage = "알림";
						String notice = "필수 권한을 동의하셔야 게임을 실행할 수 있습니다.";

						if (titleMessage != null && titleMessage.isEmpty() == false) builder.setTitle(titleMessage);
						if (notice != null && notice.isEmpty() == false) builder.setMessage(notice);

						builder.setPositiveButton("권한요청", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								checkPermission();
							}
						}).setNegativeButton("게임종료", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (pgmp2Sdk.getCurListener() != null) {
									pgmp2Sdk.getCurListener().Pgmp2UnityMAppPermissionActivityCloseListener();
								}
								Intent myIntent = new Intent();
								curAct.setResult(641, myIntent);
								curAct.finish();
							}
						});
						oDialog = builder.create();
			    	}
				}
				else {
			    	// Same two variants as above, but here the negative button only finishes.
			    	if(isDoNotShowPermission) {
						String titleMessage = "알림";
						String notice = "";

						notice += "권한이 모두 허용되지 않았습니다.\n";
						notice += "서비스 이용을 위해서는 권한 설정이 필요합니다.\n";
						notice += "(설정 -> 애플리케이션 관리 -> 권한)\n";
						if (titleMessage != null && titleMessage.isEmpty() == false) builder.setTitle(titleMessage);
						if (notice != null && notice.isEmpty() == false) builder.setMessage(notice);

						builder.setPositiveButton("설정이동", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								DialogBoxUtils dialogBoxUtils = DialogBoxUtils.getInstance();
								Intent intent = dialogBoxUtils.getActionIntent(29132);
								if (intent != null) curAct.startActivity(intent);
								curAct.finish();
							}
						}).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								curAct.finish();
							}
						}).setNeutralButton("권한요청", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								checkPermission();
							}
						});
						oDialog = builder.create();
			    	}
			    	else {
						String titleMessage = "알림";
						String notice = "필수 권한을 동의하셔야 게임을 실행할 수 있습니다.";

						if (titleMessage != null && titleMessage.isEmpty() == false) builder.setTitle(titleMessage);
						if (notice != null && notice.isEmpty() == false) builder.setMessage(notice);

						builder.setPositiveButton("권한요청", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								checkPermission();
							}
						}).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								curAct.finish();
							}
						});
						oDialog = builder.create();
			    	}					
				}
				
				if(oDialog != null) {
					// Back is consumed so it cannot cancel the dialog; with outside-touch cancel
					// also off, only a button closes it.
					oDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					    	boolean isProcessing = false;

					     	switch (keyCode) {
								case KeyEvent.KEYCODE_BACK: {		//백버튼
									isProcessing = true;
									break;
								}
								default: {
									isProcessing = false;
									break;
								}
					     	}

					     	return isProcessing;	
						}
					});
					oDialog.setCanceledOnTouchOutside(false);
					oDialog.show();
				}
				
    		} catch (Exception e) {
    			// A failure while building or showing the dialog is only logged, and the activity
    			// then stays open without a dialog.
    			e.printStackTrace();
    		}
    	}
    	else {
			// All granted: for request code 7001 the listener is told and the caller receives 646.
			if(requestCode == 7001) {
		    	if(this.pgmp2Sdk != null && this.pgmp2Sdk.getCurListener() != null) {
		    		this.pgmp2Sdk.getCurListener().Pgmp2UnityMAppPermissionAllGrantsClientGameListener();
		    	}
				
				Intent myIntent = new Intent();
				this.curAct.setResult(646, myIntent);
				
				this.curAct.finish();	
			}
			else {
				// Here the stored onRequestPermissionCode, not requestCode, decides: 7101 fires
				// the game-start listener and result 647, and any other value finishes with no
				// result set.
				if(this.onRequestPermissionCode == 7101) {
					if(this.pgmp2Sdk != null && this.pgmp2Sdk.getCurListener() != null) {
						this.pgmp2Sdk.getCurListener().Pgmp2UnityMAppPermissionAllGrantsGameStartListener();
					}
					
					Intent myIntent = new Intent();
					this.curAct.setResult(647, myIntent);
					
					this.curAct.finish();
				}
				else this.curAct.finish();
			}    		
    	}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void pgmpIntroduceAlertDialog() {
        try {
	    	if(this.pgmp2Sdk != null) {
	    		String notice = "";
	    		String titleMessage = "본게임은 아래의 권한이 필요합니다.";
	    		
	    		// Each known code appends its own lines; e.g. 7103 gives a single camera line,
	    		// while 7101 gives three lines for contacts, storage and microphone.
	    		if(this.onRequestPermissionCode == 7101) {
		    		notice += "[주소록] 회원 로그인에 사용하는 권한\n";
		    		notice += "[저장공간] 로그인 이용을 위한 권한\n";
		    		notice += "[마이크] 영상 녹화를 위한 권한\n";
	    		}
	    		else if(this.onRequestPermissionCode == 7104) {
		    		notice += "[저장공간] 네이버카페SDK 이용을 위한 권한\n";
		    		notice += "[마이크] 네이버카페SDK 영상 녹화를 위한 권한\n";
	    		}
	    		else if(this.onRequestPermissionCode == 7103) {
		    		notice += "[카메라] 첨부파일을 등록하기 위한 권한\n";
	    		}
	    		else if(this.onRequestPermissionCode == 7105) {
		    		notice += "[주소록] 구글 로그인에 사용하는 권한\n";
	    		}
	    		
	    		// For any code without a list the notice stays empty, and no dialog is created.
	    		if(notice != null && notice.isEmpty() == false) {
		    		AlertDialog.Builder builder = null;

		    		if(AppUtils.isOverVersion_LOLLIPOP()) builder = new AlertDialog.Builder(this.curCtx, android.R.style.Theme_Material_Light_Dialog_Alert);
		    		else builder = new AlertDialog.Builder(this.curCtx);			
		    		
		    		if(titleMessage != null && titleMessage.isEmpty() == false) {
		    			builder.setTitle(titleMessage);
		    		}
		    		if(notice != null && notice.isEmpty() == false) {
		    			builder.setMessage(notice);
		    		}
		    		builder.setPositiveButton("계속", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkPermission();
						}
					});
		    		
		    		AlertDialog oDialog = builder.create();
		    		if(oDialog != null) {
		    			// As in the retry dialog, back is swallowed so the user must press the
		    			// button.
		    			oDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								boolean isProcessing = false;

						     	switch (keyCode) {
									case KeyEvent.KEYCODE_BACK: {		//백버튼
										isProcessing = true;
										break;
									}
									default: {
										isProcessing = false;
										break;
									}
						     	}

						     	return isProcessing;
							}
						});
		    			oDialog.setCanceledOnTouchOutside(false);
		    			oDialog.show();
		    		}
	    		}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests doNotAllowPermissions under the stored code; the image tap and several dialog
	 * buttons all lead here, so it can run many times in one activity.
	 */
	private void checkPermission() {
		if(this.pgmp2Sdk != null) {
			this.appPermissionUtils.requestPermissions(this.curAct, this.doNotAllowPermissions, this.onRequestPermissionCode);			
		}
	}	
}
