/*
 * Shows a dimmed, see-through, title-less screen over the game while a Google sign-in client is
 * set up for the API name given in the launching intent. onCreate has GoogleServiceObj build the
 * client and gets back an integer status. Each listed status closes the screen, and any other
 * value connects the client that was built. Results from screens the sign-in flow opens come back
 * through onActivityResult to the same GoogleServiceObj. onStop disconnects a connected client.
 */
package com.gardetor.pgmp2sdk.snsApi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gardetor.pgmp2sdk.AppConst;
import com.gardetor.pgmp2sdk.Interface.Pgmp2EventListener;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.gardetor.pgmp2sdk.snsApi.lib.GoogleServiceObj;

@SuppressWarnings("deprecation")
public class GooglePlusSignInActivity extends Activity {
    private GoogleServiceObj googleServiceObj = null;

    private Activity curAct;
    private Context curCtx;

    private Pgmp2Sdk pgmp2Sdk = null;

    private String apiName = null;


    /* LOGCAT */
    private final String TAG = "SMMPSDK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pgmp2Sdk = Pgmp2Sdk.getInstance();
        curAct = this;
        curCtx = this;

        // apiName stays null when the intent has no extras or no "apiName" key, and it is passed
        // on as is to the client setup.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.size() > 0){
            if(bundle.containsKey("apiName")){
                apiName = bundle.getString("apiName");
            }
        }
        setRequestedOrientation(pgmp2Sdk.getGameOrientation());

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the setContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 액션바 삭제
        setFinishOnTouchOutside(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // 윈도우 매니져 생성
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 윈도우 프래그 설정
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // 윈도우 화면 어둡게 설정 0 ~ 1 한없이 어둡게 ..
        params.dimAmount = 0.2f;
        // 윈도우 프래그 등록
        getWindow().setAttributes(params);

        // This black layout at alpha 0.2, together with the 0.2 window dim, gives the darkened
        // backdrop behind the sign-in flow.
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.rgb(0, 0, 0)); //Background Color
        mainLayout.setAlpha(0.2f); // 투명도 설정(0~1:불투명).
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainLayoutParams);
        setContentView(mainLayout);

        this.googleServiceObj = new GoogleServiceObj(pgmp2Sdk, curAct, curCtx);

        if(googleServiceObj != null){
            // The returned status picks the outcome, and every listed code closes the screen; code
            // 100 also writes a log line, but only in dev builds.
            switch (googleServiceObj.newPGMPGoogleSignInApiClient(curAct, curCtx, apiName)) {
                case 100:
                    if(AppConst.isDEV()) Log.d(TAG, "Google Play Games APP_ID 값이 다릅니다.");
                    curAct.finish();
                    break;
                case 200:
                    Toast.makeText(curCtx, "Google Play Games 업적을 사용하지 않습니다.", Toast.LENGTH_SHORT).show();
                    curAct.finish();
                    break;
                case 300:
                    Toast.makeText(curCtx, "Google Play Games 리더보드를 사용하지 않습니다.", Toast.LENGTH_SHORT).show();
                    curAct.finish();
                    break;
                case 999:
                    curAct.finish();
                    break;
                case 901:
                	curAct.finish();
                	break;
                // For any status not listed, the client is connected when one was built, and the
                // screen closes when none was.
                default:
                    if(this.googleServiceObj.getmGoogleApiClient() != null) this.googleServiceObj.getmGoogleApiClient().connect();
                    else curAct.finish();
                    break;
            }
        }
        else {
            curAct.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // A non-null login object means a login already exists, so the screen just closes
                // and sets no result.
                if(pgmp2Sdk != null && pgmp2Sdk.getLoginVO() != null) {
                    curAct.finish();
                }else{
                    // With no login, the listener is told with "1" and result code 666 is set for
                    // the launching activity before the screen closes.
                    Pgmp2EventListener pgmp2EventListener = pgmp2Sdk.getCurListener();
                    if(pgmp2EventListener != null) pgmp2EventListener.Pgmp2UnityNoLoginCloseListener("1");
                    Intent myIntent = new Intent();
                    setResult(666, myIntent);
                    curAct.finish();
                }
                // For the back key super.onKeyDown is skipped, so its default back handling does
                // not run.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a client that is both built and connected is disconnected.
        if(this.googleServiceObj.getmGoogleApiClient() != null && this.googleServiceObj.getmGoogleApiClient().isConnected()) this.googleServiceObj.getmGoogleApiClient().disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {

        if(googleServiceObj != null){
            // GoogleServiceObj handles the result, and a false return closes the screen.
            if(!googleServiceObj.onActivityResultFunction(requestCode, responseCode, intent, curAct, curCtx)) {
                curAct.finish();
            }
        }
    }
}
