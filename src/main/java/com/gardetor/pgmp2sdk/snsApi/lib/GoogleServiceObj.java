/*
 * Wraps a GoogleApiClient for Google+ sign-in and for Google Play Games achievements and
 * leaderboards. Each feature is gated by the googleApiMap settings in the SDK's init data and by
 * the games app id in the manifest meta data. Each public action either runs at once through
 * executePlayGamesAction when the client is connected, or stores its request in the obj* fields,
 * builds a client through createGoogleApiClientObject and connects it; unlock, increment and score
 * submission also poll on the main looper until the client connects. onConnected then finishes the
 * sign-in flow named by objApiName or runs the stored request, while onConnectionFailed and
 * onActivityResultFunction drive the resolution round trip with RC_SIGN_IN. All state lives in
 * this one object (client, last failure, signed-in person and email, pending request), so a new
 * request overwrites the previous one.
 */
package com.gardetor.pgmp2sdk.snsApi.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvonia.corelib.DataMap;
import com.syvonia.corelib.SimpleJSONUtils;
import com.syvonia.corelib.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.gardetor.pgmp2sdk.AppConst;
import com.gardetor.pgmp2sdk.Interface.Pgmp2EventListener;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.gardetor.pgmp2sdk.lib.AppDataUtils;
import com.gardetor.pgmp2sdk.lib.DialogBoxUtils;
import com.gardetor.pgmp2sdk.lib.SharedPreferencesUtils;
import com.gardetor.pgmp2sdk.model.AppInfoVO;
import com.gardetor.pgmp2sdk.model.LoginVO;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

/**
 * Implements both GoogleApiClient connection callbacks, so this object is registered as the
 * listener on every client it builds; the lint suppression covers the anonymous Handler subclasses
 * created in the polling methods.
 */
@SuppressLint("HandlerLeak")
public class GoogleServiceObj implements GoogleApiClient.ConnectionCallbacks,  GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Current client. It is replaced whenever createGoogleApiClientObject reaches case 1 or 2, and
	 * set to null when the settings map is missing or after a failed executePlayGamesAction.
	 */
	private GoogleApiClient mGoogleApiClient = null;
	/**
	 * Last failure that had a resolution, kept by onConnectionFailed. It is never cleared here, so
	 * once it is set, googlePlusLogin goes through resolveSignInError instead of a plain connect.
	 */
	private ConnectionResult mConnectionResult = null;
	
	/**
	 * Set true in onConnected and on RESULT_OK from the sign-in resolution; cleared by the logout
	 * paths, result code 603 and a failed executePlayGamesAction.
	 */
	private boolean signedInUser = false;
	/**
	 * Filled by getProfileInformation from the Plus people API; its id is part of the unlock
	 * counter key and of every log call.
	 */
	private Person googleCurrentPerson = null;
	/**
	 * Account name from the Plus account API, passed to the SDK's log and login calls.
	 */
	private String googleEmail = null;
	
	public final int RC_RESOLVE = 5000;
	/**
	 * Request code for the Play Games achievements and leaderboard screens; their results reach
	 * onActivityResultFunction.
	 */
	public final int RC_UNUSED = 5001;
	/**
	 * Request code for the resolution started by resolveSignInError; onActivityResultFunction
	 * reconnects on most of its results.
	 */
	public final int RC_SIGN_IN = 9001;
	
	/**
	 * Values for objPlayGamesType. The sign-in type selects the Plus flow in onConnected; the
	 * others select the action executePlayGamesAction performs and the feature flag
	 * createGoogleApiClientObject checks.
	 */
	public final int GOOGLE_PLUS_SIGN_IN = 38001;
	
	public final int GOOGLE_PLAY_GAMES_ACHIEVEMENTS_UNLOCK = 38051;
	public final int GOOGLE_PLAY_GAMES_ACHIEVEMENTS_INCREMENT = 38052;
	public final int GOOGLE_PLAY_GAMES_ACHIEVEMENTS_VIEW = 38059;
	
	public final int GOOGLE_PLAY_GAMES_LEADER_BOARDS_SUBMIT_SCORE = 38061;
	public final int GOOGLE_PLAY_GAMES_LEADER_BOARDS_VIEW = 38069;
	
	/**
	 * Method names passed to the SDK's achievement and leaderboard log calls after each Play Games
	 * request.
	 */
	public final String GOOGLE_PLAY_GAMES_ACHIEVEMENTS_METHOD_UNLOCK = "unlock"; // 업적 달성
	public final String GOOGLE_PLAY_GAMES_ACHIEVEMENTS_METHOD_INCREMENT = "increment"; // 업적 단계별 달성	
	public final String GOOGLE_PLAY_GAMES_LEADER_BOARDS_METHOD_SUBMIT_SCORE = "submitscore"; // 리더보드 점수 제출	
	
	/**
	 * SDK singleton that supplies the init settings, app info, login state, listener and server
	 * calls.
	 */
	private Pgmp2Sdk pgmp2Sdk = null;
	/**
	 * Activity and context from the constructor. The connection callbacks use these, not the ones
	 * passed to the public methods, and do nothing when either is null.
	 */
	private Activity curAct = null;
	private Context curCtx = null;
	
	/**
	 * The pending request. It is set by createGoogleApiClientObject or by the connected branch of
	 * each public action, and read by onConnected, executePlayGamesAction and
	 * onActivityResultFunction.
	 */
	private String objApiName = null;
	private int objPlayGamesType = 0;
	private List<String> objAchievementsIDArr = null;
	private List<Integer> objAchievementsNumStepsArr = null;
	private String objLeaderBoardsID = null;
	private long objLeaderBoardsScore = 0;
	
	/**
	 * Main-looper pollers, one per action kind, each re-posting message 0 until the client
	 * connects, with the counts capping the polls. onConnected, the logout paths and
	 * onActivityResultFunction all stop them with removeMessages(0).
	 */
	private Handler mHandlerAchievementsUnlock = null;
	private int mHandlerAchievementsUnlockCount = 0;
	private Handler mHandlerAchievementsIncrement = null;
	private int mHandlerAchievementsIncrementCount = 0;
	private Handler mHandlerLeaderBoardsSubmitScore = null;
	private int mHandlerLeaderBoardsSubmitScoreCount = 0;
	/**
	 * Poll interval in milliseconds. With the cap of 600000 polls, a poller can run for about
	 * 600000 × 0.5 s = 300000 s, roughly 83 hours.
	 */
	private final int mHandlerDelayMillis = 500;
	
	/**
	 * Field initializers run first, so pgmp2Sdk is still null at this check and the SDK always
	 * comes from Pgmp2Sdk.getInstance().
	 */
	public GoogleServiceObj(Pgmp2Sdk pgmp2Sdk, Activity activity, Context context) {
		this.curAct = activity;
		this.curCtx = context;
		
		if( this.pgmp2Sdk == null ) {
			this.pgmp2Sdk = Pgmp2Sdk.getInstance();
		}
	}
	
	public GoogleApiClient getmGoogleApiClient() {
		return mGoogleApiClient;
	}
	
	public Person getGoogleCurrentPerson() {
		return googleCurrentPerson;
	}
	
	public String getGoogleEmail() {
		return googleEmail;
	}
	
	/**
	 * Sign-in client of type GOOGLE_PLUS_SIGN_IN. apiName decides what onConnected does
	 * (google_login.jsp, upgrade_guest_to_google.jsp, logout.jsp or nothing for null), and the
	 * return codes are those of createGoogleApiClientObject.
	 */
	public int newPGMPGoogleSignInApiClient(Activity activity, Context context, String apiName) {
		return createGoogleApiClientObject(activity, context, apiName, GOOGLE_PLUS_SIGN_IN, null, null, null, 0); 
	}
	
	/**
	 * Achievements client; the achievement type passed in selects the use_achievements check and
	 * the action run once connected.
	 */
	public int newGooglePlayGamesAchievementsApiClient(Activity activity, Context context, int playGamesType, List<String> achievementsIDArr, List<Integer> achievementsNumStepsArr) {
		return createGoogleApiClientObject(activity, context, null, playGamesType, achievementsIDArr, achievementsNumStepsArr, null, 0);
	}
	
	/**
	 * Leaderboards client; the leaderboard type passed in selects the use_leaderboards check, and
	 * the id and score are stored for the action.
	 */
	public int newGooglePlayGamesLeaderBoardsApiClient(Activity activity, Context context, int playGamesType, String leaderBoardsID, long leaderBoardsScore) {
		return createGoogleApiClientObject(activity, context, null, playGamesType, null, null, leaderBoardsID, leaderBoardsScore); 
	}
	
	/**
	 * Stores the request in the obj* fields before any check, then picks a decision code from
	 * googleApiMap and returns it. Only codes 1 and 2 build a client. For 100, 200, 300 and 999
	 * mGoogleApiClient keeps its previous value, except that a missing or empty map sets it to
	 * null. An exception, for example from getInitGameVO, is printed and the code reached so far
	 * is returned.
	 */
	private int createGoogleApiClientObject(Activity activity, Context context, String apiName, int playGamesType, List<String> achievementsIDArr, List<Integer> achievementsNumStepsArr, String leaderBoardsID, long leaderBoardsScore) {
		// 1:Google+ 로그인, 2:Google+ 및 Play Games, 100:MetaData APP_ID와 관리자 APP_ID가 다름, 200:업적 미사용, 300:리더보드 미사용, 999:구글 로그인 사용 불가
		int swCreateGoogleAPI = 999;
		
		if( this.pgmp2Sdk == null ) {
			this.pgmp2Sdk = Pgmp2Sdk.getInstance();
		}
		
		objApiName = apiName;
		objPlayGamesType = playGamesType;
		objAchievementsIDArr = achievementsIDArr;
		objAchievementsNumStepsArr = achievementsNumStepsArr;
		objLeaderBoardsID = leaderBoardsID;
		objLeaderBoardsScore = leaderBoardsScore;
		
		try {
			if( pgmp2Sdk != null ) {
				DataMap googleApiMap = pgmp2Sdk.getInitGameVO().getGoogleApiMap();
				if( googleApiMap != null && googleApiMap.size() > 0 ) {
					if( AppConst.isDEV() ) Log.d("SMMPSDK", "GoogleServiceObj. use_app_login : " + googleApiMap.getInt("use_app_login"));
					
					// Any use_app_login other than 1 gives 999 without touching the client.
					if( googleApiMap.getInt("use_app_login") == 1 ) {
						if( AppConst.isDEV() ) Log.d("SMMPSDK", "GoogleServiceObj. use_play_games : " + googleApiMap.getInt("use_play_games") + ", meta google id : " + pgmp2Sdk.getMeta_data_google_games_app_id() + ", pgp google id : " + googleApiMap.getString("games_app_id") );
						
						// Play Games is used only when the server enables it and the manifest meta
						// data has a non-empty games app id. Otherwise the flow falls to Plus-only
						// code 1, where any achievement type becomes 200 and any leaderboard type
						// becomes 300.
						if( googleApiMap.getInt("use_play_games") == 1 && pgmp2Sdk.getMeta_data_google_games_app_id() != null && !pgmp2Sdk.getMeta_data_google_games_app_id().isEmpty() ) {
							swCreateGoogleAPI = 2;
							// The feature flags are consulted only when check_games_app_id is 1
							// and the ids match. Example: use_play_games 1, check_games_app_id 0,
							// use_achievements 0 and type ACHIEVEMENTS_UNLOCK stay at code 2 and
							// build a Games client.
							if( googleApiMap.getInt("check_games_app_id") == 1 ) {
								if( pgmp2Sdk.getMeta_data_google_games_app_id().equals(googleApiMap.getString("games_app_id")) ) {
									if( playGamesType == GOOGLE_PLAY_GAMES_ACHIEVEMENTS_UNLOCK && googleApiMap.getInt("use_achievements") != 1 ) {
										swCreateGoogleAPI = 200;
										if( AppConst.isDEV() ) Log.d("SMMPSDK", "GOOGLE_PLAY_GAMES_ACHIEVEMENTS_UNLOCK : " + swCreateGoogleAPI);
									}
									else if( playGamesType == GOOGLE_PLAY_GAMES_ACHIEVEMENTS_INCREMENT && googleApiMap.getInt("use_achievements") != 1 ) {
										swCreateGoogleAPI = 200;
										if( AppConst.isDEV() ) Log.d("SMMPSDK", "GOOGLE_PLAY_GAMES_ACHIEVEMENTS_INCREMENT : " + swCreateGoogleAPI);
									}
									else if( playGamesType == GOOGLE_PLAY_GAMES_ACHIEVEMENTS_VIEW && googleApiMap.getInt("use_achievements") != 1 ) {
										swCreateGoogleAPI = 200;
										if( AppConst.isDEV() ) Log.d("SMMPSDK", "GOOGLE_PLAY_GAMES_ACHIEVEMENTS_VIEW : " + swCreateGoogleAPI);
									}
									else if( playGamesType == GOOGLE_PLAY_GAMES_LEADER_BOARDS_SUBMIT_SCORE && googleApiMap.getInt("use_leaderboards") != 1 ) {
										swCreateGoogleAPI = 300;
										if( AppConst.isDEV() ) Log.d("SMMPSDK", "GOOGLE_PLAY_GAMES_LEADER_BOARDS_SUBMIT_SCORE : " + swCreateGoogleAPI);
									}
									else if( playGamesType == GOOGLE_PLAY_GAMES_LEADER_BOARDS_VIEW && googleApiMap.getInt("use_leaderboards") != 1 ) {
										swCreateGoogleAPI = 300;
										if( AppConst.isDEV() ) Log.d("SMMPSDK", "GOOGLE_PLAY_GAMES_LEADER_BOARDS_VIEW : " + swCreateGoogleAPI);
									}
								}
								else {
									swCreateGoogleAPI = 100;
									if( AppConst.isDEV() ) Log.d("SMMPSDK", "mata id don't equal pgp_id : " + swCreateGoogleAPI);
								}
							}
						}
						else {
							swCreateGoogleAPI = 1;
							if( playGamesType == GOOGLE_PLAY_GAMES_ACHIEVEMENTS_UNLOCK || playGamesType == GOOGLE_PLAY_GAMES_ACHIEVEMENTS_INCREMENT || playGamesType == GOOGLE_PLAY_GAMES_ACHIEVEMENTS_VIEW ) {
								swCreateGoogleAPI = 200;
								if( AppConst.isDEV() ) Log.d("SMMPSDK", "Google Plus SignIn(GOOGLE_PLAY_GAMES_ACHIEVEMENTS) : " + swCreateGoogleAPI);
							}
							else if( playGamesType == GOOGLE_PLAY_GAMES_LEADER_BOARDS_SUBMIT_SCORE || playGamesType == GOOGLE_PLAY_GAMES_LEADER_BOARDS_VIEW ) {
								swCreateGoogleAPI = 300;
								if( AppConst.isDEV() ) Log.d("SMMPSDK", "Google Plus SignIn(GOOGLE_PLAY_GAMES_LEADER_BOARDS) : " + swCreateGoogleAPI);
							}
						}
					}	
					else {
						swCreateGoogleAPI = 999;
						if( AppConst.isDEV() ) Log.d("SMMPSDK", "use_app_login 사용하지 않음. swCreateGoogleAPI : " + swCreateGoogleAPI);
					}
					
					// Case 1 builds a Plus-only client; case 2 adds the Games API and scope and
					// attaches popups to the activity's content view. Both register this object
					// for the connection callbacks, and the client is built but not connected
					// here.
					switch( swCreateGoogleAPI ) {
						case 1 :
							mGoogleApiClient = new GoogleApiClient.Builder(activity)
												.addConnectionCallbacks(this)
												.addOnConnectionFailedListener(this)
												.addApi( Plus.API, Plus.PlusOptions.builder().build() )
												.addScope( Plus.SCOPE_PLUS_LOGIN )
												.build();
							break;
						case 2 :
							mGoogleApiClient = new GoogleApiClient.Builder(activity)
												.addConnectionCallbacks(this)
												.addOnConnectionFailedListener(this)
												.addApi( Plus.API, Plus.PlusOptions.builder().build() )
												.addScope( Plus.SCOPE_PLUS_LOGIN )
												.addApi( Games.API )
												.addScope( Games.SCOPE_GAMES )
												.setViewForPopups(activity.findViewById(android.R.id.content))
												.build();
							break;
					}
				}
				else {
					swCreateGoogleAPI = 999;
					mGoogleApiClient = null;
					if( AppConst.isDEV() ) Log.d("SMMPSDK", "googleApiMap 정보가 없음. swCreateGoogleAPI : " + swCreateGoogleAPI);
				}
			}
			else {
				if( AppConst.isDEV() ) Log.d("SMMPSDK", "this.pgmp2Sdk is null. swCreateGoogleAPI : " + swCreateGoogleAPI);
			}
			
			if( AppConst.isDEV() ) Log.d("SMMPSDK", "createGoogleApiClientObject. swCreateGoogleAPI : " + swCreateGoogleAPI);
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			
		}
		
		return swCreateGoogleAPI;
	}
	
	/**
	 * Handles results forwarded by the host activity. It returns false only when a canceled
	 * google_login.jsp sign-in was reported to the Unity listener, or when result 10002 arrives
	 * for the plain sign-in type; every other path returns true.
	 */
	public boolean onActivityResultFunction(int requestCode, int resultCode, Intent intent, Activity activity, Context context) {
		boolean sw = true;
		
		// Result code 603 is checked before the request code, so for any request it drops the
		// connection and clears the person, email and signed-in flag.
		if( resultCode == 603 ) {
			try {
				if( mGoogleApiClient != null && mGoogleApiClient.isConnected() )
					mGoogleApiClient.disconnect();
			} catch( Exception e ) {
			} finally {
				googleCurrentPerson = null;
				googleEmail = null;
				signedInUser = false;
			}
		}
		else {
			// Both handled request codes first remove message 0 from all three pollers.
			switch( requestCode ) {
				case RC_UNUSED :
					if( mHandlerAchievementsUnlock != null )
						mHandlerAchievementsUnlock.removeMessages(0);
					if( mHandlerAchievementsIncrement != null )
						mHandlerAchievementsIncrement.removeMessages(0);
					if( mHandlerLeaderBoardsSubmitScore != null )
						mHandlerLeaderBoardsSubmitScore.removeMessages(0);
					
					// Result 10001 from a Play Games screen signs out of Plus through
					// googlePlusLogout.
					if( resultCode == 10001 ) {
						googlePlusLogout();
					}
					
					break;
				case RC_SIGN_IN :
					if( mHandlerAchievementsUnlock != null )
						mHandlerAchievementsUnlock.removeMessages(0);
					if( mHandlerAchievementsIncrement != null )
						mHandlerAchievementsIncrement.removeMessages(0);
					if( mHandlerLeaderBoardsSubmitScore != null )
						mHandlerLeaderBoardsSubmitScore.removeMessages(0);
					
					// On cancel, only the google_login.jsp sign-in sets result 666 on the activity
					// and notifies the listener with "1". Other canceled requests break without
					// reconnecting and keep returning true.
					if( resultCode == Activity.RESULT_CANCELED ) {
						if( objPlayGamesType == GOOGLE_PLUS_SIGN_IN && objApiName != null && objApiName.equals("google_login.jsp") ) {
							Intent myIntent = new Intent();
							activity.setResult(666, myIntent);
							
							Pgmp2EventListener pgmp2EventListener = pgmp2Sdk.getCurListener();
							if( pgmp2EventListener != null ) {
								pgmp2EventListener.Pgmp2UnityNoLoginCloseListener("1");
							}
							
							sw = false;
						}
						break;
					}
					else if( resultCode == 10002 ) {
						sw = true;
						
						if( objPlayGamesType == GOOGLE_PLAY_GAMES_ACHIEVEMENTS_VIEW ) {
							Toast.makeText(context, "다른 구글 계정으로 업적 보기를 이용해 주세요.", Toast.LENGTH_SHORT).show();
						}
						else if( objPlayGamesType == GOOGLE_PLAY_GAMES_LEADER_BOARDS_VIEW ) {
							Toast.makeText(context, "다른 구글 계정으로 리더보드 보기를 이용해 주세요.", Toast.LENGTH_SHORT).show();
						}
						else if( objPlayGamesType == GOOGLE_PLUS_SIGN_IN ) {
							Toast.makeText(context, "다른 구글 계정으로 로그인 바랍니다.", Toast.LENGTH_SHORT).show();
							sw = false;
						}
						
						if( AppConst.isDEV() ) Log.d("SMMPSDK", "onActivityResultFunction. requestCode : " + requestCode + ", resultCode : " + resultCode + ", RC_SIGN_IN(9001), RC_UNUSED(5001)");
						if( AppConst.isDEV() ) Log.d("SMMPSDK", "onActivityResultFunction. signedInUser : " + signedInUser + ", objPlayGamesType : " + objPlayGamesType);
						break;
					}
					else if( resultCode == Activity.RESULT_OK ) {
						signedInUser = true;
					}
					
					// RESULT_OK and any other unhandled result code fall through to a reconnect,
					// which leads to onConnected or onConnectionFailed again; it is skipped while
					// the client is connecting or connected.
					if( mGoogleApiClient != null && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected() ) {
						mGoogleApiClient.connect();
					}
					break;
			}
		}
		
		if( AppConst.isDEV() ) Log.d("SMMPSDK", "onActivityResultFunction. requestCode : " + requestCode + ", resultCode : " + resultCode + ", RC_SIGN_IN(9001), RC_UNUSED(5001)");
		if( AppConst.isDEV() ) Log.d("SMMPSDK", "onActivityResultFunction. signedInUser : " + signedInUser + ", objPlayGamesType : " + objPlayGamesType);
		
		return sw;
	}
	
	/**
	 * Runs the request stored in objPlayGamesType against the current client. It returns true
	 * whenever no exception is thrown, including when a guard skips the action. On an exception it
	 * disconnects, drops the client and returns false; each public caller then calls itself again,
	 * which now takes the not-connected branch and builds a new client.
	 */
	private boolean executePlayGamesAction(Activity activity, Context context) {
		boolean sw = false;
		
		if( activity == null || context == null )
			return sw;
		
		if( pgmp2Sdk == null )
			pgmp2Sdk = Pgmp2Sdk.getInstance();
		
		try {
			AppInfoVO appInfoVO = null;
			DataMap googleApiMap = null;
			JSONObject extra_json = null;
			
			try {
				if( pgmp2Sdk != null ) {
					appInfoVO = pgmp2Sdk.getAppInfoVO();
					googleApiMap = pgmp2Sdk.getInitGameVO().getGoogleApiMap();
				}
				
				// Refreshes googleCurrentPerson and googleEmail before each action; the unlock
				// counter key and every log call read them.
				getProfileInformation();
				
				if( objPlayGamesType == GOOGLE_PLAY_GAMES_ACHIEVEMENTS_UNLOCK ) {
					if( 
							appInfoVO != null && 
							googleApiMap != null && 
							context != null && 
							googleCurrentPerson != null && 
							objAchievementsIDArr != null && objAchievementsIDArr.size() > 0 
					) {
						String sharedPreferencesName = null;
						JSONObject saveJSONObjData = null;
						String saveJSONText = null;
						String achievementsID = null;
						int achievementsIDUnlockCount = 0;
						SharedPreferencesUtils sharedPreferencesUtils = null;
						
						sharedPreferencesUtils = SharedPreferencesUtils.getInstance();
						
						// One preference entry per app number and Google person id holds an
						// encrypted JSON map from achievement id to a counter.
						sharedPreferencesName = "gpg_achievements_unlock_" + appInfoVO.getAppno() + "_" + googleCurrentPerson.getId();
						saveJSONText = sharedPreferencesUtils.read(sharedPreferencesName, context);
						if( saveJSONText == null || saveJSONText.isEmpty() ) {
							saveJSONObjData = new JSONObject();
						}
						else {
							saveJSONObjData = AppDataUtils.decryptJson(saveJSONText);
						}
						
						for( int i = 0; i < objAchievementsIDArr.size(); i++ ) {
							achievementsID = objAchievementsIDArr.get(i);
							
							// data check
							if( saveJSONObjData.get(achievementsID) == null ) {
								achievementsIDUnlockCount = 1;
							}
							else {
								// Integer.parseInt throws on a non-numeric stored value, which
								// lands in the outer catch and drops the client.
								achievementsIDUnlockCount = Integer.parseInt(saveJSONObjData.get(achievementsID).toString());
							}
							
							if( AppConst.isDEV() ) Log.d("SMMPSDK", "UNLOCK=> achievementsID : " + achievementsID + ", pgmp_set : " + googleApiMap.getInt("achievements_max_unlock") + ", AppCount : " + achievementsIDUnlockCount);
							
							// Unlocks are sent only while the counter is at most
							// achievements_max_unlock. Example with a max of 3: the stored counter
							// goes absent→2→3→4, so three calls send an unlock and the fourth
							// skips.
							if( achievementsIDUnlockCount <= googleApiMap.getInt("achievements_max_unlock") ) {
								// data save
								saveJSONObjData.put(achievementsID, ++achievementsIDUnlockCount);
								// The incremented counter is written first, and the unlock and its
								// log happen only if that write succeeds.
								if( sharedPreferencesUtils.write(sharedPreferencesName, AppDataUtils.encryptJson(saveJSONObjData), context) ) {
									// The result callback is empty, so the log below is written
									// whatever the server answers.
									PendingResult<Achievements.UpdateAchievementResult> achievementPendingResult = Games.Achievements.unlockImmediate(mGoogleApiClient, achievementsID);
									
									achievementPendingResult.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
										
										@Override
										public void onResult(Achievements.UpdateAchievementResult result) {
											// 업적 콜백
											
										}
									});
									
									pgmp2Sdk.googlePlayGameAchievementsLog(GOOGLE_PLAY_GAMES_ACHIEVEMENTS_METHOD_UNLOCK, achievementsID, 0, (googleCurrentPerson != null ? googleCurrentPerson.getId() : ""), googleEmail, extra_json);
								}
							}
						}
					}
				}
				else if( objPlayGamesType == GOOGLE_PLAY_GAMES_ACHIEVEMENTS_INCREMENT ) {
					if( 
							googleApiMap != null && 
							context != null && 
							googleCurrentPerson != null && 
							objAchievementsIDArr != null && objAchievementsIDArr.size() > 0 && 
							objAchievementsNumStepsArr != null && objAchievementsNumStepsArr.size() > 0 
					) {
						String achievementsID = null;
						int achievementsNumSteps = 0;
						
						for( int i = 0; i < objAchievementsIDArr.size(); i++ ) {
							achievementsID = objAchievementsIDArr.get(i);
							// Steps pair with ids by index; an id past the end of the steps list,
							// or with a null entry, gets 0 steps. Example: ids [a, b] with steps
							// [3] send increment(a, 3) and increment(b, 0).
							Integer numSteps = i < objAchievementsNumStepsArr.size() ? objAchievementsNumStepsArr.get(i) : null;
							achievementsNumSteps = numSteps != null ? numSteps : 0;
							
							if( AppConst.isDEV() ) Log.d("SMMPSDK", "INCREMENT=> objAchievementsID : " + achievementsID + ", objAchievementsNumSteps : " + achievementsNumSteps);
							// increment is fired without waiting for its result, and the log
							// follows right away.
							Games.Achievements.increment(mGoogleApiClient, achievementsID, achievementsNumSteps);
							pgmp2Sdk.googlePlayGameAchievementsLog(GOOGLE_PLAY_GAMES_ACHIEVEMENTS_METHOD_INCREMENT, achievementsID, achievementsNumSteps, (googleCurrentPerson != null ? googleCurrentPerson.getId() : ""), googleEmail, extra_json);
						}
					}
				}
				else if( objPlayGamesType == GOOGLE_PLAY_GAMES_ACHIEVEMENTS_VIEW ) {
					// Opens the achievements screen; its result comes back under RC_UNUSED.
					activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_UNUSED);
				}
				else if( objPlayGamesType == GOOGLE_PLAY_GAMES_LEADER_BOARDS_SUBMIT_SCORE ) {
					// The score is submitted without waiting for the result, then logged with the
					// same id and score.
					if( googleApiMap != null && context != null && googleCurrentPerson != null && objLeaderBoardsID != null && !objLeaderBoardsID.isEmpty() ) {
						if( AppConst.isDEV() ) Log.d("SMMPSDK", "LEADER_BOARDS=> leaderBoardsID : " + objLeaderBoardsID + ", leaderBoardsScore : " + objLeaderBoardsScore);
						Games.Leaderboards.submitScore(mGoogleApiClient, objLeaderBoardsID, objLeaderBoardsScore);
						pgmp2Sdk.googlePlayGameLeaderBoardsLog(GOOGLE_PLAY_GAMES_LEADER_BOARDS_METHOD_SUBMIT_SCORE, objLeaderBoardsID, objLeaderBoardsScore, (googleCurrentPerson != null ? googleCurrentPerson.getId() : ""), googleEmail, extra_json);
					}
				}
				else if( objPlayGamesType == GOOGLE_PLAY_GAMES_LEADER_BOARDS_VIEW ) {
					// The leaderboard screen opens only for a non-empty id; otherwise nothing
					// happens and the method still returns true.
					if( objLeaderBoardsID != null && !objLeaderBoardsID.isEmpty() ) {
						activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, objLeaderBoardsID), RC_UNUSED);
					}
				}
				
				sw = true;
			} catch( Exception e2 ) {
				if( mGoogleApiClient != null && mGoogleApiClient.isConnected() )
					mGoogleApiClient.disconnect();
				
				mGoogleApiClient = null;
				signedInUser = false;
				sw = false;
			}
		} finally {
			
		}
		
		return sw;
	}
	
	/**
	 * Starts the resolution held in mConnectionResult, which must be non-null, and its result
	 * returns as RC_SIGN_IN. If the intent cannot be sent, the method reconnects so a new failure
	 * can be reported; without a resolution it does nothing.
	 */
	private void resolveSignInError(Activity activity) {
		if( mConnectionResult.hasResolution() ) {
			try {
				mConnectionResult.startResolutionForResult(activity, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) { 
				e.printStackTrace();
				
				signedInUser = false;
				if( mGoogleApiClient != null )
					mGoogleApiClient.connect();
			}
		}
	}
	
	/**
	 * Runs only with the constructor's activity and context. A failure with no resolution shows a
	 * message and finishes the activity, and dev builds append the Play Services error string.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if( this.curAct != null && this.curCtx != null ) {
			if( !result.hasResolution() ) {
				String message = "Google 서비스에 알 수 없는 문제가 발생했습니다.";
				
				if( AppConst.isDEV() ) {
					message += "(" + GooglePlayServicesUtil.getErrorString(result.getErrorCode()) + ")";
				}
				
				DialogBoxUtils.getInstance().showAlertDialogBoxAndFinish(this.curAct, this.curCtx, message);
				return;
			}
			else {
				// The failure is kept for googlePlusLogin. A logout.jsp request then finishes the
				// activity only for the sign-in type and otherwise stops here; any other request
				// starts the resolution.
				mConnectionResult = result;
				
				if( objApiName != null && !objApiName.isEmpty() && objApiName.equals("logout.jsp") ) {
					if( objPlayGamesType == GOOGLE_PLUS_SIGN_IN ) {
						curAct.finish();
					}
				}
				else {
					resolveSignInError(this.curAct);
				}
			}
		}
	}
	
	/**
	 * Marks the user signed in and stops the pollers, then either finishes the sign-in flow named
	 * by objApiName or runs the stored Play Games request.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		if( this.curAct != null && this.curCtx != null ) {
			signedInUser = true;
			
			if( mHandlerAchievementsUnlock != null )
				mHandlerAchievementsUnlock.removeMessages(0);
			if( mHandlerAchievementsIncrement != null )
				mHandlerAchievementsIncrement.removeMessages(0);
			if( mHandlerLeaderBoardsSubmitScore != null )
				mHandlerLeaderBoardsSubmitScore.removeMessages(0);
			
			// For the sign-in type with a null or empty objApiName nothing more happens, which is
			// the case for a client built by onlyGoogleSignIn.
			if( objPlayGamesType == GOOGLE_PLUS_SIGN_IN ) {
				if( objApiName != null && !objApiName.isEmpty() ) {
					// A logout.jsp request connects only to sign out, then closes the activity.
					if( objApiName.equals("logout.jsp") ) {
						logout();
						curAct.finish();
					}
					else {
						getProfileInformation();
						
						JSONObject data_json = null;
						if( getGoogleCurrentPerson() != null ) {
							// The person is turned into JSON through its toString, and the server
							// calls below run only when that parses to a non-empty object.
							data_json = SimpleJSONUtils.parsingJSON(getGoogleCurrentPerson().toString());
							
						}
						
						if( data_json != null && data_json.size() > 0 ) {
							if( objApiName.equals("upgrade_guest_to_google.jsp") ) {
								int api_result = pgmp2Sdk.upgradeGuestToGoogle(data_json, getGoogleEmail());
								// 1 means success. Any other result shows the server's
								// api_result_msg, when non-empty, in a dialog that finishes the
								// activity, and then signs out.
								if( api_result == 1 ) {
									pgmp2Sdk.openGuestUpgradeSuccessActivity();
								}
								else {
									try {
										if( pgmp2Sdk.getResponseMap() != null && !pgmp2Sdk.getResponseMap().getString("api_result_msg").isEmpty() ) {
											DialogBoxUtils.getInstance().showAlertDialogBoxAndFinish(this.curAct, this.curCtx, "Google+ 정회원 전환", pgmp2Sdk.getResponseMap().getString("api_result_msg"));
										}
										
										logout();
									} catch( Exception e ) {
										e.printStackTrace();
									}
								}
							}
							else if( objApiName.equals("google_login.jsp") ) {
								int api_result = pgmp2Sdk.googleLogin(data_json, getGoogleEmail());
								// A failed login leaves result 666 on the activity for its caller;
								// the activity is finished either way just below.
								if( api_result != 1 ) {
									Intent myIntent = new Intent();
									int resultCode = 666;
									curAct.setResult(resultCode, myIntent);
								}
							}
						}
						
						// Finishes the activity for every apiName other than logout.jsp, including
						// names that matched neither branch and persons whose JSON was empty.
						curAct.finish();
					}
				}
			}
			else {
				// The request stored by createGoogleApiClientObject runs here, while the pollers'
				// pending messages were removed above.
				executePlayGamesAction(curAct, curCtx);
			}
		}
	}
	
	/**
	 * Reconnects right away on suspension without looking at the cause.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		if( mGoogleApiClient != null )
			mGoogleApiClient.connect();
	}
	
	/**
	 * Reads the signed-in person and account name from the client; on an exception, any value not
	 * yet assigned keeps its earlier value.
	 */
	private void getProfileInformation() {
		try {
			googleCurrentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
			googleEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Public entry point for signing in with the current client.
	 */
	public void signIn(Activity activity) {
		googlePlusLogin(activity);
	}
	
	/**
	 * Picks the sign-out that matches the client: Plus and Games when use_play_games is 1 and the
	 * manifest games id is non-empty (the test that leads to code 2), otherwise Plus only. A
	 * missing map also uses the Plus-only path.
	 */
	public void logout() {
		try {
			DataMap googleApiMap = null;
			if( pgmp2Sdk != null ) {
				googleApiMap = pgmp2Sdk.getInitGameVO().getGoogleApiMap();
			}
			
			if( googleApiMap != null ) {
				if( googleApiMap.getInt("use_play_games") == 1 && pgmp2Sdk.getMeta_data_google_games_app_id() != null && !pgmp2Sdk.getMeta_data_google_games_app_id().isEmpty() ) { // PLAY GAME 적용
					googlePlusAndPlayGameLogout();
				}
				else {
					googlePlusLogout();
				}
			}
			else {
				googlePlusLogout();
			}
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			
		}
	}
	
	/**
	 * Before any connection failure was reported there is nothing to resolve yet: the client
	 * connects, and onConnectionFailed then starts the resolution.
	 */
	private void googlePlusLogin(Activity activity) {
		// Nothing happens without a client or while one is connecting.
		if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting()) {
			if (mConnectionResult == null) mGoogleApiClient.connect();
			else resolveSignInError(activity);
		}
	}
	
	/**
	 * Acts only on a connected client. The finally block runs even when clearDefaultAccount throws
	 * and the catch returns, so the disconnect and the clearing of person, email and flag happen
	 * on both paths.
	 */
	private void googlePlusLogout() {
		if( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {
			try {
				if( mHandlerAchievementsUnlock != null )
					mHandlerAchievementsUnlock.removeMessages(0);
				if( mHandlerAchievementsIncrement != null )
					mHandlerAchievementsIncrement.removeMessages(0);
				if( mHandlerLeaderBoardsSubmitScore != null )
					mHandlerLeaderBoardsSubmitScore.removeMessages(0);
				
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			} catch( Exception e ) {
				return;
			} finally {
				mGoogleApiClient.disconnect();
				googleCurrentPerson = null;
				googleEmail = null;
				signedInUser = false;
			}
		}
	}
	
	/**
	 * Same as googlePlusLogout but also signs out of Play Games. If clearDefaultAccount throws,
	 * Games.signOut is skipped, while the finally block still disconnects and clears the state.
	 */
	private void googlePlusAndPlayGameLogout() {
		if( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {
			try {
				if( mHandlerAchievementsUnlock != null )
					mHandlerAchievementsUnlock.removeMessages(0);
				if( mHandlerAchievementsIncrement != null )
					mHandlerAchievementsIncrement.removeMessages(0);
				if( mHandlerLeaderBoardsSubmitScore != null )
					mHandlerLeaderBoardsSubmitScore.removeMessages(0);
				
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				Games.signOut(mGoogleApiClient);
			} catch( Exception e ) {
				return;
			} finally {
				mGoogleApiClient.disconnect();
				googleCurrentPerson = null;
				googleEmail = null;
				signedInUser = false;
			}
		}
	}

	/**
	 * Returns false only when the settings map is present and non-empty, a login exists and its
	 * idsort is 8; every other case, including an exception, returns true.
	 */
	public boolean isUseOnlyGoogleSignIn() {
		boolean sw = true;
		
		DataMap googleApiMap = null;
		try {
			if( pgmp2Sdk != null ) {
				googleApiMap = pgmp2Sdk.getInitGameVO().getGoogleApiMap();
			}
			
			if( this.pgmp2Sdk != null && googleApiMap != null && googleApiMap.size() > 0 ) {
				LoginVO loginVO = this.pgmp2Sdk.getLoginVO();
				if( loginVO == null ) {
					sw = true;
				}
				else if( loginVO.getIdsort() != 8 ) {
					sw = true;
				}
				else {
					sw = false;
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			
		}
		
		return sw;
	}
	
	/**
	 * The arguments serve only the null check and the toasts. The client is built with no apiName
	 * on the constructor's activity and context and is connected for codes 1 and 2.
	 */
	public void onlyGoogleSignIn(Activity activity, Context context) {
		if( activity == null || context == null )
			return;
		
		if( isUseOnlyGoogleSignIn() ) {
			int GoogleAPIResult = newPGMPGoogleSignInApiClient(this.curAct, this.curCtx, null);
			switch( GoogleAPIResult ) {
				case 100: // 메타데이터 APP_ID와 관리자 APP_ID가 다름
					Toast.makeText(context, "Google Play Games APP_ID 값이 다릅니다.", Toast.LENGTH_SHORT).show();
					break;
				case 200: // 적용한 업적 없음
					Toast.makeText(context, "Google Play Games 업적을 사용하지 않습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 300: // 적용한 리더보드 없음
					Toast.makeText(context, "Google Play Games 리더보드를 사용하지 않습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 999: // 구글 로그인 사용 불가
					Toast.makeText(context, "구글 업적 등록할 수 없습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 901:
					break;
				default:
					if ( this.mGoogleApiClient != null && 
							!this.mGoogleApiClient.isConnecting() && 
							!this.mGoogleApiClient.isConnected() 
					) {
						this.mGoogleApiClient.connect();
					}
					break;
			}
		}
	}
	
	/**
	 * True only when use_play_games and use_achievements are both 1 and the manifest games id is
	 * non-empty; use_app_login and check_games_app_id are not consulted here.
	 */
	public boolean isUseGoogleAchievements() {
		boolean sw = false;
		
		DataMap googleApiMap = null;
		try {
			if( pgmp2Sdk != null ) {
				googleApiMap = pgmp2Sdk.getInitGameVO().getGoogleApiMap();
			}
			
			if( googleApiMap != null ) {
				if( googleApiMap.getInt("use_play_games") == 1 && googleApiMap.getInt("use_achievements") == 1 && pgmp2Sdk != null && pgmp2Sdk.getMeta_data_google_games_app_id() != null && !pgmp2Sdk.getMeta_data_google_games_app_id().isEmpty() ) { // PLAY GAME 적용
					sw = true;
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			
		}
		
		return sw;
	}
	/**
	 * Copies the non-null, non-empty ids into a list and calls googleAchievementsUnlock only if at
	 * least one remains, so an array of only empty ids does nothing and shows no toast.
	 */
	public void googleAchievementsUnlockByArray(Activity activity, Context context, String[] achievementsIDs) {
		List<String> achievementsIDArr = null;
		String achievementsID = null;
		
		if( achievementsIDs != null && achievementsIDs.length > 0 ) {
			achievementsIDArr = new ArrayList<String>();
			for( int i = 0; i < achievementsIDs.length; i++ ) {
				achievementsID = Utils.isExistsKeyInStrings(achievementsIDs, i) ? achievementsIDs[i] : null;
				if( achievementsID != null && !achievementsID.isEmpty() ) {
					achievementsIDArr.add(achievementsID);
				}
			}
		}
		
		if( achievementsIDArr != null && achievementsIDArr.size() > 0 ) {
			googleAchievementsUnlock(activity, context, achievementsIDArr);
		}
	}
	/**
	 * When connected, it stores the request and runs it at once, retrying through itself after a
	 * failed run. Otherwise it builds a client for the request, connects it for codes 1 and 2, and
	 * starts a poller that calls this method again once a client is connected. The poller starts
	 * for every code, including the ones that built no client.
	 */
	public void googleAchievementsUnlock(Activity activity, Context context, List<String> achievementsIDArr) {
		if( activity == null || context == null || achievementsIDArr == null || achievementsIDArr.size() <= 0 ) {
			Toast.makeText(context, "구글 업적 등록할 수 없습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if ( this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected() ) {
			objPlayGamesType = GOOGLE_PLAY_GAMES_ACHIEVEMENTS_UNLOCK;
			objAchievementsIDArr = achievementsIDArr;
			
			boolean executeSw = executePlayGamesAction(activity, context);
			if( !executeSw ) {
				googleAchievementsUnlock(activity, context, achievementsIDArr);
			}                                                                           
		}
		else {
			int GoogleAPIResult = newGooglePlayGamesAchievementsApiClient(activity, context, GOOGLE_PLAY_GAMES_ACHIEVEMENTS_UNLOCK, achievementsIDArr, null);
			switch( GoogleAPIResult ) {
				case 100: // 메타데이터 APP_ID와 관리자 APP_ID가 다름
					Toast.makeText(context, "Google Play Games APP_ID 값이 다릅니다.", Toast.LENGTH_SHORT).show();
					break;
				case 200: // 적용한 업적 없음
					Toast.makeText(context, "Google Play Games 업적을 사용하지 않습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 300: // 적용한 리더보드 없음
					Toast.makeText(context, "Google Play Games 리더보드를 사용하지 않습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 999: // 구글 로그인 사용 불가
					Toast.makeText(context, "구글 업적 등록할 수 없습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 901:
					break;
				default:
					if ( this.mGoogleApiClient != null && 
							!this.mGoogleApiClient.isConnecting() && 
							!this.mGoogleApiClient.isConnected() 
					) {
						this.mGoogleApiClient.connect();
					}
					break;
			}
			
			// 연결될 때까지 주기적으로 확인 후 재시도
			mHandlerAchievementsUnlockCount = 0;
			// Assigning a new Handler replaces the field, and removeMessages(0) elsewhere reaches
			// only the handler held there.
			mHandlerAchievementsUnlock = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Once connected, the poll stops and the method re-enters through the
					// connected branch; otherwise it re-posts after mHandlerDelayMillis until the
					// count passes 600000.
					if ( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {   
						removeMessages(0);
						googleAchievementsUnlock(activity, context, achievementsIDArr);
					}
					else if( mHandlerAchievementsUnlockCount > 600000 ) {
						removeMessages(0);
					}
					else {
						sendEmptyMessageDelayed(0, mHandlerDelayMillis);
						mHandlerAchievementsUnlockCount += 1;
					}
				}
			};
			mHandlerAchievementsUnlock.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Keeps only pairs whose id is non-empty and whose step is above 0; a step that Utils does not
	 * report for index i counts as 0. Example: ids [a, "", c] with steps [2, 5] keep only (a, 2),
	 * since the empty id is dropped and c gets step 0.
	 */
	public void googleAchievementsIncrementByArray(Activity activity, Context context, String[] achievementsIDs, int[] achievementsNumSteps) {
		List<String> achievementsIDArr = null;
		String achievementsID = null;
		List<Integer> achievementsNumStepsArr = null;
		int achievementsNumStep = 0;
		
		if( achievementsIDs != null && achievementsIDs.length > 0 && achievementsNumSteps != null && achievementsNumSteps.length > 0 ) {
			achievementsIDArr = new ArrayList<String>();
			achievementsNumStepsArr = new ArrayList<Integer>();
			for( int i = 0; i < achievementsIDs.length; i++ ) {
				achievementsID = Utils.isExistsKeyInStrings(achievementsIDs, i) ? achievementsIDs[i] : null;
				achievementsNumStep = Utils.isExistsKeyInInts(achievementsNumSteps, i) ? achievementsNumSteps[i] : 0;
				
				if( achievementsID != null && !achievementsID.isEmpty() && achievementsNumStep > 0 ) {
					achievementsIDArr.add(achievementsID);
					achievementsNumStepsArr.add(achievementsNumStep);
				}
			}
		}
		
		if( achievementsIDArr != null && achievementsIDArr.size() > 0 && achievementsNumStepsArr != null && achievementsNumStepsArr.size() > 0 ) {
			googleAchievementsIncrement(activity, context, achievementsIDArr, achievementsNumStepsArr);
		}
	}
	/**
	 * Same connected-or-poll pattern as googleAchievementsUnlock, storing both lists so
	 * executePlayGamesAction can pair ids with steps by index.
	 */
	public void googleAchievementsIncrement(Activity activity, Context context, List<String> achievementsIDArr, List<Integer> achievementsNumStepsArr) {
		if( activity == null || context == null || achievementsIDArr == null || achievementsIDArr.size() <= 0 || achievementsNumStepsArr == null || achievementsNumStepsArr.size() <= 0 ) {
			Toast.makeText(context, "구글 업적 달성할 수 없습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if ( this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected() ) {
			objPlayGamesType = GOOGLE_PLAY_GAMES_ACHIEVEMENTS_INCREMENT;
			objAchievementsIDArr = achievementsIDArr;
			objAchievementsNumStepsArr = achievementsNumStepsArr;
			
			boolean executeSw = executePlayGamesAction(activity, context);
			if( !executeSw ) {
				googleAchievementsIncrement(activity, context, achievementsIDArr, achievementsNumStepsArr);
			}                     
		}
		else {
			int GoogleAPIResult = newGooglePlayGamesAchievementsApiClient(activity, context, GOOGLE_PLAY_GAMES_ACHIEVEMENTS_INCREMENT, achievementsIDArr, achievementsNumStepsArr);
			switch( GoogleAPIResult ) {
				case 100: // 메타데이터 APP_ID와 관리자 APP_ID가 다름
					Toast.makeText(context, "Google Play Games APP_ID 값이 다릅니다.", Toast.LENGTH_SHORT).show();
					break;
				case 200: // 적용한 업적 없음
					Toast.makeText(context, "Google Play Games 업적을 사용하지 않습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 300: // 적용한 리더보드 없음
					Toast.makeText(context, "Google Play Games 리더보드를 사용하지 않습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 999: // 구글 로그인 사용 불가
					Toast.makeText(context, "구글 업적 등록할 수 없습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 901:
					break;
				default:
					if ( this.mGoogleApiClient != null && 
							!this.mGoogleApiClient.isConnecting() && 
							!this.mGoogleApiClient.isConnected() 
					) {
						this.mGoogleApiClient.connect();
					}
					break;
			}
			
			mHandlerAchievementsIncrementCount = 0;
			mHandlerAchievementsIncrement = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if ( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {
						removeMessages(0);
						googleAchievementsIncrement(activity, context, achievementsIDArr, achievementsNumStepsArr);
					}
					else if( mHandlerAchievementsIncrementCount > 600000 ) {
						removeMessages(0);
					}
					else {
						sendEmptyMessageDelayed(0, mHandlerDelayMillis);
						mHandlerAchievementsIncrementCount += 1;
					}
				}
			};
			mHandlerAchievementsIncrement.sendEmptyMessage(0);
		}
	}
	
	/**
	 * When connected it opens the achievements screen at once. Otherwise it builds and connects a
	 * client, and the screen opens from onConnected through executePlayGamesAction, with no
	 * poller.
	 */
	public void openGoogleAchievements(Activity activity, Context context) {
		if( activity == null || context == null )
			return;
		
		if ( this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected() ) {
			objPlayGamesType = GOOGLE_PLAY_GAMES_ACHIEVEMENTS_VIEW;
			
			boolean executeSw = executePlayGamesAction(activity, context);
			if( !executeSw ) {
				openGoogleAchievements(activity, context);
			}                                                                           
		}
		else {
			int GoogleAPIResult = newGooglePlayGamesAchievementsApiClient(activity, context, GOOGLE_PLAY_GAMES_ACHIEVEMENTS_VIEW, null, null);
			switch( GoogleAPIResult ) {
				case 100: // 메타데이터 APP_ID와 관리자 APP_ID가 다름
					Toast.makeText(context, "Google Play Games APP_ID 값이 다릅니다.", Toast.LENGTH_SHORT).show();
					break;
				case 200: // 적용한 업적 없음
					Toast.makeText(context, "Google Play Games 업적을 사용하지 않습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 300: // 적용한 리더보드 없음
					Toast.makeText(context, "Google Play Games 리더보드를 사용하지 않습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 999: // 구글 로그인 사용 불가
					Toast.makeText(context, "구글 업적 등록할 수 없습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 901:
					break;
				default:
					if ( this.mGoogleApiClient != null && 
							!this.mGoogleApiClient.isConnecting() && 
							!this.mGoogleApiClient.isConnected() 
					) {
						this.mGoogleApiClient.connect();
					}
					break;
			}
		}
	}
	
	/**
	 * Same test as isUseGoogleAchievements, with use_leaderboards in place of use_achievements.
	 */
	public boolean isUseGoogleLeaderBoards() {
		boolean sw = false;
		
		DataMap googleApiMap = null;
		try {
			if( pgmp2Sdk != null ) {
				googleApiMap = pgmp2Sdk.getInitGameVO().getGoogleApiMap();
			}
			
			if( googleApiMap != null ) {
				if( googleApiMap.getInt("use_play_games") == 1 && googleApiMap.getInt("use_leaderboards") == 1 && pgmp2Sdk != null && pgmp2Sdk.getMeta_data_google_games_app_id() != null && !pgmp2Sdk.getMeta_data_google_games_app_id().isEmpty() ) { // PLAY GAME 적용
					sw = true;
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			
		}
		
		return sw;
	}
	/**
	 * Rejects a null or empty leaderboard id with a toast. Otherwise it follows the
	 * connected-or-poll pattern, with the id and score carried both in the objLeaderBoards fields
	 * and in the poller's closure.
	 */
	public void googleLeaderBoardsSubmitScore(Activity activity, Context context, String leaderBoardsID, long leaderBoardsScore) {
		if( activity == null || context == null || leaderBoardsID == null || leaderBoardsID.isEmpty() ) {
			Toast.makeText(context, "구글 리더보드 스코어를 등록할 수 없습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if ( this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected() ) {
			objPlayGamesType = GOOGLE_PLAY_GAMES_LEADER_BOARDS_SUBMIT_SCORE;
			objLeaderBoardsID = leaderBoardsID;
			objLeaderBoardsScore = leaderBoardsScore;
			
			boolean executeSw = executePlayGamesAction(activity, context);
			if( !executeSw ) {
				googleLeaderBoardsSubmitScore(activity, context, leaderBoardsID, leaderBoardsScore);
			}                                                                           
		}
		else {
			int GoogleAPIResult = newGooglePlayGamesLeaderBoardsApiClient(activity, context, GOOGLE_PLAY_GAMES_LEADER_BOARDS_SUBMIT_SCORE, leaderBoardsID, leaderBoardsScore);
			switch( GoogleAPIResult ) {
				case 100: // 메타데이터 APP_ID와 관리자 APP_ID가 다름
					Toast.makeText(context, "Google Play Games APP_ID 값이 다릅니다.", Toast.LENGTH_SHORT).show();
					break;
				case 200: // 적용한 업적 없음
					Toast.makeText(context, "Google Play Games 업적을 사용하지 않습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 300: // 적용한 리더보드 없음
					Toast.makeText(context, "Google Play Games 리더보드를 사용하지 않습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 999: // 구글 로그인 사용 불가
					Toast.makeText(context, "구글 업적 등록할 수 없습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 901:
					break;
				default:
					if ( this.mGoogleApiClient != null && 
							!this.mGoogleApiClient.isConnecting() && 
							!this.mGoogleApiClient.isConnected() 
					) {
						this.mGoogleApiClient.connect();
					}
					break;
			}
			
			mHandlerLeaderBoardsSubmitScoreCount = 0;
			mHandlerLeaderBoardsSubmitScore = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if ( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {   
						removeMessages(0);
						googleLeaderBoardsSubmitScore(activity, context, leaderBoardsID, leaderBoardsScore);
					}
					else if( mHandlerLeaderBoardsSubmitScoreCount > 600000 ) {
						removeMessages(0);
					}
					else {
						sendEmptyMessageDelayed(0, mHandlerDelayMillis);
						mHandlerLeaderBoardsSubmitScoreCount += 1;
					}
				}
			};
			mHandlerLeaderBoardsSubmitScore.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Like openGoogleAchievements, with the leaderboard id stored for the screen; a null or empty
	 * id reaches executePlayGamesAction but opens nothing.
	 */
	public void openGoogleLeaderBoards(Activity activity, Context context, String leaderBoardsID) {
		if( activity == null || context == null )
			return;
		
		if ( this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected() ) {
			objPlayGamesType = GOOGLE_PLAY_GAMES_LEADER_BOARDS_VIEW;
			objLeaderBoardsID = leaderBoardsID;
			
			boolean executeSw = executePlayGamesAction(activity, context);
			if( !executeSw ) {
				openGoogleLeaderBoards(activity, context, leaderBoardsID);
			}                       
		}
		else {
			// The score is 0 because only the id is used to open the screen.
			int GoogleAPIResult = newGooglePlayGamesLeaderBoardsApiClient(activity, context, GOOGLE_PLAY_GAMES_LEADER_BOARDS_VIEW, leaderBoardsID, 0L);
			switch( GoogleAPIResult ) {
				case 100: // 메타데이터 APP_ID와 관리자 APP_ID가 다름
					Toast.makeText(context, "Google Play Games APP_ID 값이 다릅니다.", Toast.LENGTH_SHORT).show();
					break;
				case 200: // 적용한 업적 없음
					Toast.makeText(context, "Google Play Games 업적을 사용하지 않습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 300: // 적용한 리더보드 없음
					Toast.makeText(context, "Google Play Games 리더보드를 사용하지 않습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 999: // 구글 로그인 사용 불가
					Toast.makeText(context, "구글 업적 등록할 수 없습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 901:
					break;
				default:
					if ( this.mGoogleApiClient != null && 
							!this.mGoogleApiClient.isConnecting() && 
							!this.mGoogleApiClient.isConnected() 
					) {
						this.mGoogleApiClient.connect();
					}
					break;
			}
		}
	}
	
	/**
	 * Downloads an image on a background thread from the first URL argument and sets it on the
	 * given ImageView on the UI thread; a failed download sets a null bitmap.
	 */
	private class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {
		ImageView downloadedImage;
		
		public LoadProfileImage(ImageView image) {
			this.downloadedImage = image;
		}
		
		@Override
		protected Bitmap doInBackground(String... urls) {
			// Only urls[0] is read, and it is outside the try, so executing with no URL throws
			// here.
			String url = urls[0];
			Bitmap icon = null;
			try {
				InputStream in = new URL(url).openStream();
				icon = BitmapFactory.decodeStream(in);
			} catch( Exception e ) {
				e.printStackTrace();
			}
			
			return icon;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			downloadedImage.setImageBitmap(result);
		}
	}
}
