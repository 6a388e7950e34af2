package com.brarirex.hqg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.brarirex.hqg.sdk.SDK;
import com.syvonia.corelib.Utils;
import com.gardetor.pgmp2sdk.Activity.LoginAfterNoticeActivity;
import com.gardetor.pgmp2sdk.Activity.PopupListActivity;
import com.gardetor.pgmp2sdk.Activity.WebSiteActivity;

import com.gardetor.platform.PlatformServer;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.nhn.android.naverlogin.OAuthLogin;
import com.google.android.gms.common.api.GoogleApiClient;
import com.smile.mudong.google.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the platform server stand-in on the port of pgmp_server_url for each test, resets the
 * process-wide state the game keeps in statics, and plays the parts that are not here: the Lua
 * scripts (SDK calls, Cocos2dxLuaJavaBridge.CALLS), the web pages' JavaScript (pgmpsdk_bridge) and
 * the screens Android would open from recorded intents.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	// the Lua function handles the scripts register through SDK.setCallBack
	protected static final int LOGIN_CB = 11, LOGOUT_CB = 12, CHARGE_CB = 13, VERIFY_CB = 14, NAVER_CB = 15;

	protected PlatformServer server;
	protected AppActivity app;
	private HttpServer files;
	protected final AtomicInteger fileRequests = new AtomicInteger();

	@Before
	public void resetGame() throws Exception {
		setStatic(Class.forName("com.brarirex.hqg.sdk.SDK"), "INIT_FLAG", false);
		setStatic(Class.forName("com.brarirex.hqg.sdk.SDK"), "isDev", false);
		setStatic(Class.forName("com.brarirex.hqg.sdk.SDK"), "pgmp2SdkGoogleServiceObj", null);
		SDK.setCallBack(LOGIN_CB, LOGOUT_CB, CHARGE_CB, VERIFY_CB, NAVER_CB);
		setStatic(Pgmp2Sdk.class, "instance", null);
		setStatic(Class.forName("com.zenbevio.androidmanager.Pgmp2Plugin"), "_plugin", null);
		Class<?> payConstants = Class.forName("com.zenbevio.androidmanager.PayConstants");
		setStatic(payConstants, "beforePurchaseInfoOrderId", null);
		setStatic(payConstants, "saveLatestPurchaseInfo", null);
		setStatic(payConstants, "isLatestPurchaseInfo_Call_PurchaseSuccessListener", false);
		setPaid(false);
		((Map<?, ?>) getStatic(Class.forName("com.android.vending.billing.PlayStoreStandIn"), "OWNED")).clear();
		Cocos2dxLuaJavaBridge.CALLS.clear();
		OAuthLogin.setDeviceAccount(null, null, null);
		GoogleApiClient.setDeviceAccount(null, null, null);

		server = new PlatformServer(serverPort(), new File("stubs/server/update"));
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
		if(files != null) files.stop(0);
	}

	/** A plain HTTP server of the test's own (127.0.0.1, a free port) answering path with status and body. */
	protected String serve(String path, int status, byte[] body) throws Exception {
		if(files == null) {
			files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			files.setExecutor(Executors.newCachedThreadPool());
			files.start();
		}
		files.createContext(path, exchange -> {
			fileRequests.incrementAndGet();
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		return "http://127.0.0.1:" + files.getAddress().getPort() + path;
	}

	protected static int serverPort() {
		return Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.pgmp_server_url).replaceAll(".*:(\\d+)/.*", "$1"));
	}

	/** The billing and ONE store stand-ins answer paid only when a test switches them. */
	protected static void setPaid(boolean paid) throws Exception {
		setStatic(Class.forName("com.android.vending.billing.PlayStoreStandIn"), "paid", paid);
		setStatic(Class.forName("com.skplanet.dodo.IapPlugin"), "paid", paid);
	}

	/** Launches the game as Android does: AppActivity created, started and resumed. */
	protected AppActivity startGame() {
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
		idle();
		return app;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; background work (AsyncTask, threads) goes on meanwhile. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while(true) {
			idle();
			if(condition.getAsBoolean()) return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch(InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the game asked Android to open (with its request code, -1 for a plain start). */
	protected IntentForResult nextStarted() {
		IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
		assertNotNull("no activity started", next);
		return next;
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertTrue("expected " + cls.getName() + " but was " + intent.getComponent(), intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the next started activity, which must be of this class. */
	protected <T extends Activity> T openNext(Class<T> cls) {
		return open(cls, nextStarted().intent);
	}

	/** Hands a finished screen's result back to the game, as Android does for startActivityForResult. */
	protected void returnResult(int requestCode, Activity finished) {
		assertTrue(finished.getClass().getSimpleName() + " not finishing", finished.isFinishing());
		app.onActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	protected static final String[] GAME_START_PERMISSIONS = { Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO };

	protected static void grant(String... permissions) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
	}

	/** Terms agreed and permissions granted before: login() opens the login page. */
	protected IntentForResult loginPage() {
		grant(GAME_START_PERMISSIONS);
		Pgmp2Sdk.getInstance().setSharedPreferencesFirstAgree();
		SDK.login();
		idle();
		return nextStarted();
	}

	/** login() -> the login page -> popup -> notice. */
	protected void loginAsGuest() throws Exception {
		loginOnPage(loginPage());
	}

	/** Plays the login page: its guest login call, handed to the bridge. */
	protected void guestLoginOnPage(IntentForResult page) throws Exception {
		WebSiteActivity web = open(WebSiteActivity.class, page.intent);
		callBridge(webView(web), "webViewResponse", "webview_response_login", Utils.urlEncode(pageApi("guest_login.jsp", page.intent)), "true");
		assertTrue(web.isFinishing());
	}

	/** The login page, then the screens that follow. */
	protected void loginOnPage(IntentForResult page) throws Exception {
		guestLoginOnPage(page);
		closePopupsAndNotice();
	}

	/** The screens after a login: each popup closed, then the notice, whose 601 reaches the game. */
	protected void closePopupsAndNotice() throws Exception {
		PopupListActivity popup = openNext(PopupListActivity.class);
		while(!popup.isFinishing()) {
			((View) field(popup, "closeImgBtn")).performClick();
		}
		IntentForResult notice = nextStarted();
		LoginAfterNoticeActivity noticeScreen = open(LoginAfterNoticeActivity.class, notice.intent);
		((View) field(noticeScreen, "closeImgBtn")).performClick();
		returnResult(notice.requestCode, noticeScreen);
	}

	/** Taps a button of the dialog on screen (its click is delivered through the main looper). */
	protected static void clickDialog(int whichButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(whichButton).performClick();
		idle();
	}

	protected static WebView webView(Activity page) throws Exception {
		return (WebView) field(page, "pgmpWebView");
	}

	/** What the Lua function got, in order. */
	protected static List<String> lua(int function) {
		List<String> values = new ArrayList<String>();
		synchronized(Cocos2dxLuaJavaBridge.CALLS) {
			for(Cocos2dxLuaJavaBridge.Call call : Cocos2dxLuaJavaBridge.CALLS) {
				if(call.function == function) values.add(call.value);
			}
		}
		return values;
	}

	protected static JSONObject json(String text) throws Exception {
		return (JSONObject) new JSONParser().parse(text);
	}

	/** Plays the web page's script: calls a method of the pgmpsdk_bridge object the screen registered. */
	protected static void callBridge(WebView webView, String method, String... args) throws Exception {
		Object bridge = shadowOf(webView).getJavascriptInterface("pgmpsdk_bridge");
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
		idle();
	}

	/** Plays the page's own call of a platform API, with the appdata/netdata the page was opened with. */
	protected String pageApi(String apiName, Intent pageIntent) throws Exception {
		return postApi(apiName, pageIntent.getStringExtra("appdata"), pageIntent.getStringExtra("netdata"));
	}

	@SuppressWarnings("unchecked")
	protected String postApi(String apiName, String appdata, String netdata) throws Exception {
		JSONObject body = new JSONObject();
		body.put("appno", Pgmp2Sdk.getInstance().getAppInfoVO().getAppno());
		body.put("appdata", appdata);
		body.put("netdata", netdata);
		return post("pgmp/api/" + apiName, body.toJSONString());
	}

	protected String post(String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + serverPort() + "/" + path).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = connection.getInputStream();
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return text;
	}

	protected static Object field(Object target, String name) throws Exception {
		Class<?> cls = target.getClass();
		while(true) {
			try {
				Field f = cls.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch(NoSuchFieldException e) {
				cls = cls.getSuperclass();
				if(cls == null) throw e;
			}
		}
	}

	protected static Object getStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
