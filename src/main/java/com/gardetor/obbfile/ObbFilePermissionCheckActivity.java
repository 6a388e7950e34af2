/*
 * Shows a dimmed dialog-style activity that explains the storage permissions and then requests the
 * ones not yet granted. onCreate reads the request code, the missing permissions and the
 * orientation from the intent extras. On API M and above it shows the intro dialog; below M it
 * finishes at once. Each request made through checkPermission returns in
 * onRequestPermissionsResult. A denial shows a retry dialog, or a settings dialog when a
 * permission is in "don't ask again" state. Full grant under the OBB download code fires the
 * plugin singleton's current listener before finishing.
 */
package com.gardetor.obbfile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.syvonia.corelib.Utils;
import com.gardetor.pgmp2sdk.AppUtils;
import com.gardetor.pgmp2sdk.MAppPermission.AppPermissionUtils;
import com.gardetor.pgmp2sdk.lib.DialogBoxUtils;

/**
 * OBB 파일 다운로드시 권한 체크. 권한 없으면, 사용자로부터 권한 요청.
 * 권한 허용완료 리스너를 OBB 다운로드 부분으로 돌려줘야함.
 * 
 * @see com.gardetor.obbfile.ObbFilePlugin
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ObbFilePermissionCheckActivity extends Activity {
	
	/**
	 * Both hold this activity so the anonymous dialog listeners can request permissions and finish
	 * it.
	 */
	private Activity curAct = null;
	private Context curCtx = null;
	
	/** 각종 앱 권한 관련 유틸 */
	private AppPermissionUtils appPermissionUtils = null;
	
	// Bundle 객체로 넘어오는 데이터 리시빙할 변수.
	int onRequestPermissionCode = -1;
	String[] requirePermissions = null;
	/**
	 * Stays the set from the intent for the activity's life, so every re-request asks for the
	 * whole original set, including any permissions granted since.
	 */
	String[] doNotAllowPermissions = null;
	/**
	 * -1 equals ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so without the extra the system picks
	 * the orientation.
	 */
	int requestedOrientation = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		curAct = this;
		curCtx = this;
		
		appPermissionUtils = AppPermissionUtils.getInstance();
		
		Bundle b = this.getIntent().getExtras();
		// With no extras every field keeps its default, and the request code -1 never matches the
		// OBB download code.
		if(b != null && b.size() > 0) {
			// onRequestPermissionCode 회신 요청코드.
			if(b.containsKey("onRequestPermissionCode")) {
				onRequestPermissionCode = b.getInt("onRequestPermissionCode");
			}

			// 필수 권한 셋.
			if(b.containsKey("requirePermissions")) {
				requirePermissions = b.getStringArray("requirePermissions");
			}
			
			// 허용하지 않은 권한 셋.
			if(b.containsKey("doNotAllowPermissions")) {
				doNotAllowPermissions = b.getStringArray("doNotAllowPermissions");
			}
			
			// 화면 방향
			if(b.containsKey("requestedOrientation")) {
				requestedOrientation = b.getInt("requestedOrientation");
			}
		}
		
		// 화면 방향 설정.
		this.setRequestedOrientation(requestedOrientation);
		
		// Runtime permissions exist only from M on; below it the activity finishes without calling
		// the listener.
		if(AppUtils.isOverVersion_M() == true) {
			// 바깥 터치로 종료 방지.
			this.setFinishOnTouchOutside(false);
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	        
	        // 배경 어둡게 처리.
	        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	        // Dims whatever is behind this window to 20% so the dialog stands out.
	        params.flags = params.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	        params.dimAmount = 0.2f;
	        getWindow().setAttributes(params);

	        pgmpIntroduceAlertDialog();
		}else {
			curAct.finish();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back is not passed to the superclass, so it is not handled here as a back press.
			case KeyEvent.KEYCODE_BACK:
				// 백키 조작 방지.
				return false;
		    default:
		        return super.onKeyDown(keyCode, event);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Android delivers empty arrays when a request is interrupted; in that case nothing here
		// runs.
		if(permissions != null && permissions.length > 0 &&
				grantResults != null && grantResults.length > 0){
			String permission = null;
			int grantResult = -1;
			boolean isPermissionDenied = false;
			// One denial is enough: grantResults {0, -1} stops at i = 1 with isPermissionDenied
			// true.
			for (int i = 0; i < grantResults.length; i++) {
				// The fallback -1 equals PackageManager.PERMISSION_DENIED, so an index with no
				// entry counts as a denial.
				grantResult = Utils.isExistsKeyInInts(grantResults, i) ? grantResults[i] : -1;
				if(grantResult == PackageManager.PERMISSION_DENIED){
					isPermissionDenied = true;
					break;
				}
			}
			if(isPermissionDenied == true){
				// 거부된 권한이 있음.
				try{
					boolean isDoNotShowPermission = false;
					// A permission in "don't ask again" state can no longer be granted through the
					// system prompt, which decides whether the settings route is offered.
					for (int i = 0; i < permissions.length; i++) {
						permission = Utils.isExistsKeyInStrings(permissions, i) ? permissions[i] : null;
						if(permission != null
								&& appPermissionUtils.isDoNotShowAndPermissionDenied(curAct, curCtx, permission) == true){
							// '다시 보지 않기' 구성이 온 권한이 존재함.
							isDoNotShowPermission = true;
							break;
						}
					}
					
					AlertDialog.Builder mBuilder = null;
					// Material light alert theme on Lollipop and above, default dialog theme
					// below.
					if(AppUtils.isOverVersion_LOLLIPOP()){
						mBuilder = new AlertDialog.Builder(curCtx, android.R.style.Theme_Material_Light_Dialog_Alert);
					}else{
						mBuilder = new AlertDialog.Builder(curCtx);
					}
					AlertDialog alertDialog = null;
					// Settings path with three choices: open settings, close, or ask again.
					if(isDoNotShowPermission == true){
						String title = null;
						String message = "";
						title = "알림";
						message += "권한이 모두 허용되지 않았습니다." + "\n";
						message += "서비스 이용을 위해서는 권한 설정이 필요합니다." + "\n";
						message += "(설정 -> 애플리케이션 관리 -> 권한)" + "\n";
						// 	제목이 있으면 셋팅.
						if( title != null && title.isEmpty() == false ){
							mBuilder.setTitle(title);
						}
						// 	본문이 있으면 셋팅.
						if( message != null && message.isEmpty() == false ){
							mBuilder.setMessage(message);
						}
						mBuilder
								.setPositiveButton("설정이동", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent clientActionIntent = null;
										// When DialogBoxUtils returns no intent for this action
										// code, the activity just finishes.
										clientActionIntent = DialogBoxUtils.getInstance().getActionIntent(29132);
										if(clientActionIntent != null){
											curAct.startActivity(clientActionIntent);
										}
										// Finishes right after opening settings, so a grant made
										// there never reaches this activity or the listener.
										curAct.finish();
									}
								})
								.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										curAct.finish();
									}
								})
								.setNeutralButton("권한요청", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Asking again for a "don't ask again" permission is
										// denied by the system without a prompt, which leads back
										// to this same dialog.
										checkPermission();
									}
								});
						// Plain retry path used when every denial can still be prompted for.
						alertDialog = mBuilder.create();
					}else {
						String title = null;
						String message = null;
						title = "알림";
						message = "필수 권한을 동의하셔야 게임을 실행할 수 있습니다.";
						// 	제목이 있으면 셋팅.
						if( title != null && title.isEmpty() == false ){
							mBuilder.setTitle(title);
						}
						// 	메세지가 있으면 셋팅.
						if( message != null && message.isEmpty() == false ){
							mBuilder.setMessage(message);
						}
						mBuilder
								.setPositiveButton("권한요청", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										checkPermission();
									}
								})
								.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										curAct.finish();
									}
								});
						alertDialog = mBuilder.create();
					}
					if(alertDialog != null) {
						// 백키 조작 방지.
						alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								switch (keyCode) {
									case KeyEvent.KEYCODE_BACK:
										return true;
								}
								
							    return false;
							}
						});
						// With the key listener above, a button press is the only way to leave the
						// dialog.
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.show();
					}
				} catch(Exception e){
					e.printStackTrace();
				} finally {
				}
			} else {
				// 모든 권한이 허용된 경우.
				if(onRequestPermissionCode == ObbFilePlugin.getInstance().ON_REQUEST_PERMISSION_RESULT_PGMP_OBB_FILE_DOWNLOAD){
					// 최종 콜백.
					if(ObbFilePlugin.getInstance().getCurObbFileListener() != null){
						// Runs before finish; the listener is whatever the plugin singleton last
						// stored, possibly null, which the check above skips.
						ObbFilePlugin.getInstance().getCurObbFileListener().ObbFileDownloadMAppPermissionAllGrantListener();
					}
					curAct.finish();
				}else{
					curAct.finish();
				}
			}
		}
		
	}
	
	/** 권한 요청 전 안내 다이얼로그. */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void pgmpIntroduceAlertDialog() {
		try {
			String title = null;
			String message = "";
			title = "본게임은 아래의 권한이 필요합니다.";
			
			// With any other request code the message stays empty, so no dialog appears and no
			// permission request is made.
			if(onRequestPermissionCode == ObbFilePlugin.getInstance().ON_REQUEST_PERMISSION_RESULT_PGMP_OBB_FILE_DOWNLOAD){
				// OBB 파일 다운로드에서 요청한 권한.
				message += "[저장공간] OBB File Download 위한 권한" + "\n";
			}
			
			if( (message != null && message.isEmpty() == false) ) {
				AlertDialog.Builder mBuilder = null;
				if(AppUtils.isOverVersion_LOLLIPOP()){
					mBuilder = new AlertDialog.Builder(curCtx, android.R.style.Theme_Material_Light_Dialog_Alert);
				}else{
					mBuilder = new AlertDialog.Builder(curCtx);
				}
				// 제목이 있으면 셋팅.
				if( title != null && title.isEmpty() == false ){
					mBuilder.setTitle(title);
				}
				// 본문이 있으면 셋팅.
				if( message != null && message.isEmpty() == false ){
					mBuilder.setMessage(message);
				}
				// 확인 버튼 셋팅.
				mBuilder
						.setPositiveButton("계속", new DialogInterface.OnClickListener() {
					        	public void onClick(DialogInterface dialog, int whichButton) {
					        		// The single button starts the first system permission
					        		// request.
					        		checkPermission();
					        	}
					        });
				
				AlertDialog alertDialog = mBuilder.create();
				if(alertDialog != null) {
					// 백키 조작 방지.
					alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
									return true;
							}
							
						    return false;
						}
					});
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally {}
	}
	
	/** 권한 재요청. */
	private void checkPermission(){
		// Passes the stored request code so the result comes back to onRequestPermissionsResult
		// with the same code to compare.
		appPermissionUtils.requestPermissions(curAct, doNotAllowPermissions, onRequestPermissionCode);
	}
	
}
