package com.gardetor.obbfile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.syvonia.corelib.cryptology.Base64Utils;
import com.gardetor.pgmp2sdk.MAppPermission.AppPermissionUtils;
import com.gardetor.pgmp2sdk.lib.SharedPreferencesUtils;

/**
 * OBB FILE 다운로드 처리 클래스.
 * 
 * 파라미터중 requestedOrientation 에는 ActivityInfo.SCREEN_ORIENTATION_*** 해당 값을 넣어주면 된다.
 *
 */
public class ObbFilePlugin {

	private Activity curAct = null;
	private Context curCtx = null;
	
	/** 현재 리스너 */
	private ObbFileListener curObbFileListener = null;
	
	/** 클라이언트에서 직접 MPermission 통과처리를 우리쪽 플로우에서 종료시키기 위해서 필요한 파라미터 */
	private String[] clientMPermmsionAgreeRequirePermissions = null;
	
	/** 권한체크와 관련이 있는 onRequestPermissionCode 값과 일치해야 한다. */
	public final int ON_REQUEST_PERMISSION_RESULT_PGMP_OBB_FILE_DOWNLOAD 		= 88501;
	
	private ObbFilePlugin() {
		
	}
	
	/** Initialization-on-demand holder 방식의 싱글톤. */
    private static class Singleton {
        private static final ObbFilePlugin instance = new ObbFilePlugin();
    }
 
    public static ObbFilePlugin getInstance() {
        return Singleton.instance;
    }
    
    /** 현재 OBB 리스너 Getter. */
    public ObbFileListener getCurObbFileListener(){
    	return curObbFileListener;
    }
	
	/**
	 * 허용하지 않은 권한이 있으면 권한 요청 액티비티를 띄운다.
	 * @return 허용하지 않은 권한이 없으면 true, 있으면 false
	 */
	public boolean isMAppPermissionPass(Activity activity, Context context, int requestedOrientation,
			int onRequestPermissionCode, String[] requirePermissions){
		// Starts as true, so null arguments or an empty permission list count as a pass. False is
		// returned only once the permission activity is about to be started.
		boolean sw = true;
		try{
			if(activity != null && context != null
					&& requirePermissions != null && requirePermissions.length > 0) {
				String[] doNotAllowPermissions = getDoNotAllowPermissions(activity, context, requirePermissions);
				if(doNotAllowPermissions != null && doNotAllowPermissions.length > 0){
					// 무조건 권한 부분에서 걸리면 false 로 리턴됩니다.
					sw = false;
					Intent myIntent = new Intent(context, ObbFilePermissionCheckActivity.class);
					// With CLEAR_TOP and SINGLE_TOP, an instance already on top is reused instead
					// of a second one being stacked.
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// 권한체크 콜백.
					myIntent.putExtra("onRequestPermissionCode", onRequestPermissionCode);
					// 현재 권한 구성.
					myIntent.putExtra("doNotAllowPermissions", doNotAllowPermissions);
					// 화면 방향
					myIntent.putExtra("requestedOrientation", requestedOrientation);
					// The outcome is reported through the listener, not through this request code.
					activity.startActivityForResult(myIntent, 501);
				} else {
					// 권한 처리가 다 끝나거나 없으면 무조건 true 리턴.
					sw = true;
				}
			}else{
				// 실질적인 체크는 하지 않는 경우에는 무조껀 패스.
				sw = true;
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally{}
		return sw;
	}
	/**
	 * 허용하지 않은 권한만 선별해서 반환.
	 * @return 허용하지 않은 권한 셋. (없으면 null 반환)
	 */
	public String[] getDoNotAllowPermissions(Activity activity, Context context, String[] requirePermissions) {
		String[] rt = null;
		try{
			if(activity != null && context != null
					&& requirePermissions != null && requirePermissions.length > 0) {
				rt = AppPermissionUtils.getInstance().checkDoNotAllowPermissions(activity, context, requirePermissions);
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally{}
		return rt;
	}
	
	/** 클라이언트에서 요청한 MPermission 처리. */
	public void useMPermmsionAgree(int requestedOrientation, String[] requirePermissions){
		try{
			// 클라이언트에서 처리 요청이 온 경우, 객체에 담아줌.
			clientMPermmsionAgreeRequirePermissions = requirePermissions;
			
			// 반환값은 사용하지 않음.
			isMAppPermissionPass(curAct, curCtx, requestedOrientation, 7001,
					clientMPermmsionAgreeRequirePermissions);
		} catch(Exception e){
			e.printStackTrace();
		} finally{}
	}
	
	/**
	 * OBB FILE 다운로드 처리. 별도의 다운로드 리스너 콜백을 탄다.
	 * 
	 * @param curAct
	 * @param targetPath 저장할 경로.
	 * @param targetFileName
	 * @param downloadFilePathArray
	 * @param obbFileListener 현재 ObbFileListener.
	 * @param requestedOrientation 다운로드시 화면 방향.(권한부분 연계)
	 */
	public void obbFileDownload(Activity curAct, String targetPath, String targetFileName,
			String[] downloadFilePathArray, ObbFileListener obbFileListener,
			int requestedOrientation) {
		this.curAct = curAct;
		this.curCtx = curAct;
		
		curObbFileListener = obbFileListener;
		
		// OBB File Download 영역에서 원하는 권한 셋. API 30 이상에서는 주어지지 않는 권한이고, 앱 자신의 폴더에는 필요 없다.
		String[] requirePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new String[0] : new String[] {
				Manifest.permission.READ_EXTERNAL_STORAGE				// SD카드 접근
				,Manifest.permission.WRITE_EXTERNAL_STORAGE
			};

		// 클라이언트에서 요청한 권한 중 허용되지 않은 권한.
		String[] doNotAllowPermissions = getDoNotAllowPermissions(this.curAct, curCtx, clientMPermmsionAgreeRequirePermissions);
		
		try{
			
			if(doNotAllowPermissions != null && doNotAllowPermissions.length > 0){
				useMPermmsionAgree(requestedOrientation,
						clientMPermmsionAgreeRequirePermissions);
			}else {
				// Below API 30 the download starts only when both storage permissions are already
				// granted. Otherwise the permission activity opens, and the listener's all-grant
				// callback is the point to call obbFileDownload again.
				if(isMAppPermissionPass(this.curAct, curCtx, requestedOrientation, ON_REQUEST_PERMISSION_RESULT_PGMP_OBB_FILE_DOWNLOAD,
						requirePermissions) == true){
					// 권한 다 있으니까 패스
					String epath = curCtx.getFilesDir().getAbsolutePath();
					if(epath != null && targetFileName != null && downloadFilePathArray != null){
						Log.d("SMMPSDK", "SMMPSDK, Start obbFileDownload. arr : "+downloadFilePathArray.length+", targetFileName : "+targetFileName);
						new DownloadFileAsyncObj(epath, targetPath, targetFileName).execute(downloadFilePathArray);
					} else {
						Log.d("SMMPSDK", "SMMPSDK, Fail obbFileDownload. epath : "+epath+", targetFileName : "+targetFileName+", downloadFilePathArray : "+downloadFilePathArray);
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally{}
		
	}

	/**
	 * obb 다운로드 이어받기 인덱스값을 초기화 시키고 싶을때 사용합니다.
	 * @param targetFileName
	 * @return 성공시 true.
	 */
	public boolean obbFileDownloadReset(String targetFileName) {
		boolean sw = false;
		try {
			// 현재 보유중인 이어받기 카운트.
			String modeVal = "obb_continue_index_" + targetFileName;
			// 파일셋명을 키로 가지고 있는 이어받기 카운트는 리셋시킨다.
			boolean rtReset = SharedPreferencesUtils.getInstance().removeAll(modeVal, curCtx);
			if(rtReset == true) {
				sw = true;
				Log.d("SMMPSDK", "SMMPSDK, obbFileDownloadReset() : " + modeVal);
			}
		} catch(Exception e){
			e.printStackTrace();
			sw = false;
		} finally{
			
		}
		return sw;
	}
	
	/**
	 * OBB 다운로드 이어받기를 위한 정보 접근함수.
	 * @param targetFileName
	 * @return 원래 인덱스값, 오류면 기본값 0
	 */
	public int obbFileGetPrefContinueIndex(String targetFileName) {
		int rt = 0;
		
		try {
			String modeVal = "obb_continue_index_" + targetFileName;
			String rtString = SharedPreferencesUtils.getInstance().read(modeVal, curCtx);
			if(rtString != null && rtString.isEmpty() == false){
				rtString = Base64Utils.decodeText(rtString);
				Log.d("SMMPSDK", "SMMPSDK, Get obbFileGetPrefContinueIndex value : " + rtString);
				if(rtString != null && rtString.isEmpty() == false){
					// Text that cannot be decoded or parsed ends in the catch block and returns 0,
					// so 0 also means no saved index.
					rt = Integer.parseInt(rtString);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
		}
		
		return rt;
	}
	
	/**
	 * OBB 다운로드 이어받기를 위한 정보 설정함수.
	 * @param targetFileName
	 * @param continueIndex
	 * @return 성공시 true.
	 */
	public boolean obbFileSetPrefContinueIndex(String targetFileName, int continueIndex) {
		boolean sw = false;
		
		try {
			String modeVal = "obb_continue_index_" + targetFileName;
			// Stored as Base64 of the decimal text. For example, 12 becomes "12" and then "MTI=".
			String val = Base64Utils.encodeText(String.valueOf(continueIndex));
			
			boolean rtWrite = SharedPreferencesUtils.getInstance().write(modeVal, val, curCtx);
			if(rtWrite == true) {
				Log.d("SMMPSDK", "SMMPSDK, Set pgmp2PlugSetPrefContinueIndex : " + modeVal
						+ ", " + continueIndex);
				sw = true;
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			
		}
		
		return sw;
	}
	
}
