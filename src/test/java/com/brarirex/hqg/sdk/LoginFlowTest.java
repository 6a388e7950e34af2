/*
 * Drives the SDK's login screens end to end against the test's PlatformServer: terms, permissions,
 * the login page, popups and notice, auto login with a good, wrong or unanswered loginkey, logout,
 * and the web pages' bridge calls, links and file chooser. Each screen is opened from the intent
 * the game recorded and worked through its private views via field(). Its result is then handed
 * back with returnResult in the order Android would deliver it. The Lua callbacks registered under
 * LOGIN_CB and LOGOUT_CB hold what the scripts would receive.
 */
package com.brarirex.hqg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.brarirex.hqg.GameTestBase;
import com.syvonia.corelib.Utils;
import com.gardetor.pgmp2sdk.Activity.AutoLoginActivity;
import com.gardetor.pgmp2sdk.Activity.FirstAgreeActivity;
import com.gardetor.pgmp2sdk.Activity.FirstAgreeFullActivity;
import com.gardetor.pgmp2sdk.Activity.LoginAfterNoticeActivity;
import com.gardetor.pgmp2sdk.Activity.PopupListActivity;
import com.gardetor.pgmp2sdk.Activity.WebSiteActivity;
import com.gardetor.pgmp2sdk.MAppPermission.AppPermissionCheckActivity;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.gardetor.pgmp2sdk.model.LoginVO;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginFlowTest extends GameTestBase {

	@Test
	public void loginGoesThroughTermsPermissionsPageAndNoticeThenAutoLogin() throws Exception {
		startGame();

		// The first login() with nothing agreed opens the terms screen; ticking both boxes sets
		// result 631 without any button press.
		SDK.login();
		IntentForResult terms = nextStarted();
		FirstAgreeActivity agree = open(FirstAgreeActivity.class, terms.intent);
		((CheckBox) field(agree, "checkUseLaw")).setChecked(true);
		((CheckBox) field(agree, "checkPrivate")).setChecked(true);
		assertEquals(631, shadowOf(agree).getResultCode());
		returnResult(terms.requestCode, agree);

		// Each login() goes one step further: after the terms comes the permission screen with
		// request code 7101, whose positive button leads to the system request, answered here by
		// granting and calling onRequestPermissionsResult directly.
		SDK.login();
		IntentForResult permissions = nextStarted();
		assertEquals(7101, permissions.intent.getIntExtra("onRequestPermissionCode", 0));
		AppPermissionCheckActivity check = open(AppPermissionCheckActivity.class, permissions.intent);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		grant(GAME_START_PERMISSIONS);
		check.onRequestPermissionsResult(7101, GAME_START_PERMISSIONS, new int[] { 0, 0, 0 });
		assertEquals(647, shadowOf(check).getResultCode());
		returnResult(permissions.requestCode, check);

		// With terms and permissions done, login() opens the web page at path /login.
		SDK.login();
		IntentForResult page = nextStarted();
		assertEquals("/login", page.intent.getStringExtra("path"));
		loginOnPage(page);

		// The login callback's JSON carries resultCode 1 and the guid of the saved LoginVO, and
		// its uid is that guid prefixed with guest_.
		LoginVO vo = Pgmp2Sdk.getInstance().getLoginVO();
		JSONObject callback = json(lua(LOGIN_CB).get(0));
		assertEquals(1L, callback.get("resultCode"));
		assertEquals(String.valueOf(vo.getGuid()), callback.get("guid"));
		assertEquals("guest_" + vo.getGuid(), callback.get("uid"));

		// the next login() uses the saved login
		SDK.login();
		// AutoLoginActivity finishes by itself once the server answers, and the same popup and
		// notice screens follow as after a page login, adding a second LOGIN_CB call.
		AutoLoginActivity auto = openNext(AutoLoginActivity.class);
		waitUntil("auto login", auto::isFinishing);
		closePopupsAndNotice();
		assertEquals(2, lua(LOGIN_CB).size());
		assertEquals(String.valueOf(vo.getGuid()), json(lua(LOGIN_CB).get(1)).get("guid"));
	}

	@Test
	public void autoLoginWithAWrongLoginkeyForgetsTheLogin() throws Exception {
		startGame();
		loginAsGuest();
		// A loginkey the server does not know: the test expects the LoginVO cleared, every saved
		// login preference removed, a toast, no further screen and no new LOGIN_CB call.
		app.getSharedPreferences("pgmp2sdk_login_2", Context.MODE_PRIVATE).edit().putString("loginkey", "wrongLoginkey000").commit();

		SDK.login();
		AutoLoginActivity auto = openNext(AutoLoginActivity.class);
		waitUntil("auto login", auto::isFinishing);

		assertNull(Pgmp2Sdk.getInstance().getLoginVO());
		assertTrue(app.getSharedPreferences("pgmp2sdk_login_2", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals("로그인 정보가 만료되었습니다. 다시 로그인해 주세요.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).peekNextStartedActivityForResult());
		assertEquals(1, lua(LOGIN_CB).size());
	}

	@Test
	public void autoLoginWithNoAnswerInTimeShowsTheNetworkWarningAndKeepsTheLogin() throws Exception {
		startGame();
		loginAsGuest();
		// connectTimeout is lowered through reflection so the unanswered request gives up well
		// before waitUntil's 15 second limit.
		Field timeout = Pgmp2Sdk.class.getDeclaredField("connectTimeout");
		timeout.setAccessible(true);
		timeout.setInt(Pgmp2Sdk.getInstance(), 1000);
		server.stop();
		// a server that takes the request and never answers
		try(ServerSocket silent = new ServerSocket(serverPort(), 50, InetAddress.getByName("127.0.0.1"))) {
			// The socket takes connections into its backlog but never accepts or replies, so the
			// auto login request waits until the timeout.
			SDK.login();
			AutoLoginActivity auto = openNext(AutoLoginActivity.class);
			// The screen must still be open right after creation, showing the request does not
			// block onCreate.
			assertFalse("onCreate waited for the answer", auto.isFinishing());
			waitUntil("no answer in time", auto::isFinishing);
		}
		assertEquals("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
		// Unlike a rejected key, a timeout leaves the saved login preferences in place.
		assertFalse(app.getSharedPreferences("pgmp2sdk_login_2", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void logoutPageEndsTheLoginAndCallsBack() throws Exception {
		startGame();
		loginAsGuest();
		// The check token is taken while logged in, so that after logout the server can be shown
		// to refuse it with api_result -1.
		String checkToken = Pgmp2Sdk.getInstance().getServerApiCheckTokenParam();

		SDK.logout();
		IntentForResult page = nextStarted();
		assertEquals("/logout", page.intent.getStringExtra("path"));
		WebSiteActivity web = open(WebSiteActivity.class, page.intent);
		// The page's logout response is played through the bridge; the screen finishes with 603,
		// and returnResult passes that to the game, which fires LOGOUT_CB with resultCode 1.
		callBridge(webView(web), "webViewResponse", "webview_response_logout", Utils.urlEncode(pageApi("logout.jsp", page.intent)), "true");
		assertEquals(603, shadowOf(web).getResultCode());
		returnResult(page.requestCode, web);

		assertEquals(1L, json(lua(LOGOUT_CB).get(0)).get("resultCode"));
		assertNull(Pgmp2Sdk.getInstance().getLoginVO());
		assertEquals(-1L, json(post("pgmp/api/check_token.jsp", checkToken)).get("api_result"));

		// 601 without a login is a failed login for the scripts
		app.onActivityResult(601, 601, new Intent());
		// This is the second LOGIN_CB entry, after the one from the guest login.
		assertEquals(0L, json(lua(LOGIN_CB).get(1)).get("resultCode"));
	}

	@Test
	public void termsScreensSaveTheAgreementOrCloseWith630() throws Exception {
		// Setting use_first_agree_full to 1 in the server's game_option makes login() open
		// FirstAgreeFullActivity instead of FirstAgreeActivity.
		server.setSetting("game_option", "use_first_agree_full", 1);
		startGame();
		SDK.login();
		IntentForResult terms = nextStarted();
		FirstAgreeFullActivity full = open(FirstAgreeFullActivity.class, terms.intent);
		((CheckBox) field(full, "checkUseLaw")).setChecked(true);
		// One box alone leaves the screen open; the second box completes the agreement with 631
		// and a toast.
		assertFalse(full.isFinishing());
		((CheckBox) field(full, "checkPrivate")).setChecked(true);
		assertEquals(631, shadowOf(full).getResultCode());
		assertEquals("약관에 동의하셨습니다.", ShadowToast.getTextOfLatestToast());
		SDK.login();
		// The agreement is kept, so the next login() goes straight to the permission screen.
		assertEquals(7101, nextStarted().intent.getIntExtra("onRequestPermissionCode", 0));

		// the terms screen starts over; back before a login closes it with 630
		FirstAgreeActivity agree = open(FirstAgreeActivity.class, new Intent(app, FirstAgreeActivity.class));
		agree.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After this back press, login() again opens the full terms screen rather than the
		// permission screen.
		assertEquals(630, shadowOf(agree).getResultCode());
		assertTrue(agree.isFinishing());
		SDK.login();
		assertEquals(FirstAgreeFullActivity.class.getName(), nextStarted().intent.getComponent().getClassName());
	}

	@Test
	public void webPageLoadsItsServerUrlAndClosesWith666Or699() throws Exception {
		startGame();
		IntentForResult page = loginPage();
		WebSiteActivity web = open(WebSiteActivity.class, page.intent);
		WebView webView = webView(web);
		// The URL may be loaded after open returns, so the test polls until one is loaded; it is
		// the server's /pgmp/webview/login with appno 2 and the page's appdata.
		waitUntil("page loaded", () -> shadowOf(webView).getLastLoadedUrl() != null);
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://127.0.0.1:" + serverPort() + "/pgmp/webview/login?appno=2&appdata="));

		((View) field(web, "closeImgBtn")).performClick();
		// Closing the login page gives 666, while closing the CS center page, opened with request
		// code 571, gives 699.
		assertEquals(666, shadowOf(web).getResultCode());

		// The same page intent is then used for a guest login before the CS center opens.
		loginOnPage(page);
		SDK.openCSCenter();
		IntentForResult cs = nextStarted();
		assertEquals(571, cs.requestCode);
		assertEquals("/cs_center", cs.intent.getStringExtra("path"));
		WebSiteActivity csPage = open(WebSiteActivity.class, cs.intent);
		((View) field(csPage, "closeImgBtn")).performClick();
		assertEquals(699, shadowOf(csPage).getResultCode());
	}

	@Test
	public void webPageBridgeActions() throws Exception {
		startGame();
		loginAsGuest();
		SDK.openCSCenter();
		WebSiteActivity web = open(WebSiteActivity.class, nextStarted().intent);

		// webViewClipBoard puts its argument on the system clipboard.
		callBridge(webView(web), "webViewClipBoard", "CS-100001");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("CS-100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// A level_product_json response stores the array on the LoginVO; with false as the last
		// argument the page stays open, where the login response's true finishes it.
		callBridge(webView(web), "webViewResponse", "webview_response_level_product_json",
				Utils.urlEncode("{\"api_result\":1,\"level_product_json\":[{\"level\":20,\"product_id\":\"gold_300\"}]}"), "false");
		assertEquals("[{\"level\":20,\"product_id\":\"gold_300\"}]", field(Pgmp2Sdk.getInstance().getLoginVO(), "level_product_json").toString());
		assertFalse(web.isFinishing());

		// a link to the server stays in the page, a link to another site opens outside
		WebView page = webView(web);
		waitUntil("page loaded", () -> shadowOf(page).getLastLoadedUrl() != null);
		String faq = "http://127.0.0.1:" + serverPort() + "/pgmp/webview/faq";
		// A URL on the server's host is loaded in the page, while any other host leaves the last
		// loaded URL as it was and is handed to a started activity.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, faq);
		assertEquals(faq, shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/");
		assertEquals(faq, shadowOf(page).getLastLoadedUrl());
		assertEquals("https://elsewhere.example/", shadowOf(web).getNextStartedActivity().getDataString());

		// webViewClose with api_result 0 shows the network warning dialog and finishes the page.
		callBridge(webView(web), "webViewClose", Utils.urlEncode("{\"api_result\":0}"));
		assertEquals("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(web.isFinishing());
	}

	@Test
	public void webPageWithTheServerDownShowsTheNetworkDialog() throws Exception {
		startGame();
		IntentForResult page = loginPage();
		// The server stops after the login intent is recorded but before the page opens, so only
		// the page's own load fails; the dialog's positive button then finishes the page.
		server.stop();
		WebSiteActivity web = open(WebSiteActivity.class, page.intent);

		waitUntil("network dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.", shadowOf(dialog).getMessage().toString());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(web.isFinishing());
	}

	@Test
	public void fileChooserHandsThePickedImageToThePage() throws Exception {
		startGame();
		loginAsGuest();
		SDK.openCSCenter();
		WebSiteActivity web = open(WebSiteActivity.class, nextStarted().intent);
		AtomicReference<Uri[]> picked = new AtomicReference<Uri[]>();
		ValueCallback<Uri[]> callback = picked::set;

		// The chooser is requested directly through the WebChromeClient, and the result fed back
		// with receiveResult reaches the callback as a one-element Uri array.
		shadowOf(webView(web)).getWebChromeClient().onShowFileChooser(webView(web), callback, null);
		IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		shadowOf(web).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));

		assertEquals("content://media/external/images/media/9", picked.get()[0].toString());
	}

	@Test
	public void popupHiddenForTodayIsSkippedOnTheNextLogin() throws Exception {
		startGame();
		guestLoginOnPage(loginPage());
		PopupListActivity popup = openNext(PopupListActivity.class);
		// The server's popup list yields a single child page inside the popup's WebView.
		assertEquals(1, ((WebView) field(popup, "pgmpWebView")).getChildCount());
		((CheckBox) field(popup, "todayInvisible")).setChecked(true);
		((View) field(popup, "closeImgBtn")).performClick();
		// Ticking todayInvisible before closing hides the popup for today: on the next auto login
		// the popup screen finishes at once and the notice at /login_after_notice follows.
		assertTrue(popup.isFinishing());
		// Taking the notice intent off the queue lets the next openNext find the auto login
		// screen.
		nextStarted();

		SDK.login();
		AutoLoginActivity auto = openNext(AutoLoginActivity.class);
		waitUntil("auto login", auto::isFinishing);
		PopupListActivity again = openNext(PopupListActivity.class);
		assertTrue(again.isFinishing());
		assertEquals("/login_after_notice", nextStarted().intent.getStringExtra("path"));
	}

	@Test
	public void popupLinkWithNoAppToOpenItLeavesThePopupOpen() throws Exception {
		startGame();
		guestLoginOnPage(loginPage());
		PopupListActivity popup = openNext(PopupListActivity.class);
		WebView page = (WebView) ((WebView) field(popup, "pgmpWebView")).getChildAt(0);
		// With checkActivities(true), starting an activity that no app handles fails as on a
		// device; the popup's client still returns true and the popup stays open.
		shadowOf(app.getApplication()).checkActivities(true);

		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sms:01012345678"));
		assertFalse(popup.isFinishing());
	}

	@Test
	public void noticePageGoesBackAndOpensOtherSitesOutside() throws Exception {
		startGame();
		loginAsGuest();
		// The notice screen is opened directly, outside the login flow.
		Pgmp2Sdk.getInstance().openLoginAftrNotice();
		LoginAfterNoticeActivity notice = openNext(LoginAfterNoticeActivity.class);
		WebView page = webView(notice);
		WebViewClient client = shadowOf(page).getWebViewClient();
		waitUntil("notice loaded", () -> shadowOf(page).getLastLoadedUrl() != null);
		String home = shadowOf(page).getLastLoadedUrl(), event = "http://127.0.0.1:" + serverPort() + "/pgmp/webview/event";

		// each page load as the WebView makes it: a history entry, then onPageFinished
		shadowOf(page).pushEntryToHistory(home);
		client.onPageFinished(page, home);
		// A server URL returns true: the client handles the load itself, and the test then records
		// it as the WebView would.
		assertTrue(client.shouldOverrideUrlLoading(page, event));
		shadowOf(page).pushEntryToHistory(event);
		client.onPageFinished(page, event);
		((View) field(notice, "leftArrowBtn")).performClick();
		// The left arrow goes back one entry in the WebView history, from event to home.
		assertEquals(home, page.getUrl());

		// Another site also returns true but is not loaded in the page; it leaves as an
		// ACTION_VIEW intent.
		assertTrue(client.shouldOverrideUrlLoading(page, "https://elsewhere.example/"));
		assertEquals(event, shadowOf(page).getLastLoadedUrl());
		Intent outside = shadowOf(notice).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("https://elsewhere.example/", outside.getDataString());
	}

	@Test
	public void permissionScreenResults() throws Exception {
		startGame();
		String[] storage = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };

		// Opened directly with request code 7101, a denial shows a dialog, and the screen stays
		// open until the dialog's negative button finishes it.
		AppPermissionCheckActivity startCheck = open(AppPermissionCheckActivity.class, permissionIntent(7101, storage));
		startCheck.onRequestPermissionsResult(7101, storage, new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(denied).getMessage().toString().startsWith("권한이 모두 허용되지 않았습니다."));
		assertFalse(startCheck.isFinishing());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(startCheck.isFinishing());

		// With request code 7001 the same denial and negative button give 641, while granting
		// gives 646 and finishes the screen at once.
		AppPermissionCheckActivity clientCheck = open(AppPermissionCheckActivity.class, permissionIntent(7001, storage));
		clientCheck.onRequestPermissionsResult(7001, storage, new int[] { PackageManager.PERMISSION_DENIED });
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(641, shadowOf(clientCheck).getResultCode());

		AppPermissionCheckActivity granted = open(AppPermissionCheckActivity.class, permissionIntent(7001, storage));
		granted.onRequestPermissionsResult(7001, storage, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(646, shadowOf(granted).getResultCode());
		assertTrue(granted.isFinishing());
	}

	/**
	 * Builds the intent with the request code and permission array under the extra names the
	 * permission screen reads.
	 */
	private Intent permissionIntent(int code, String[] permissions) {
		return new Intent(app, AppPermissionCheckActivity.class).putExtra("onRequestPermissionCode", code).putExtra("doNotAllowPermissions", permissions);
	}
}
