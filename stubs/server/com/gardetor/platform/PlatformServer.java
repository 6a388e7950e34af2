/* Stand-in for the platform server (a game's server: plain, in memory), on com.sun.net.httpserver at 127.0.0.1.
 * POST pgmp/api/<name> with {"appno","appdata","netdata"} answers JSON with api_result (1 = ok) and api_result_msg:
 * init_game.jsp (its netdata is the init code, which tells the app key; issues a netkey and hands out the settings
 * maps), guest_login.jsp, naver_login.jsp, google_login.jsp, auto_login.jsp, logout.jsp, upgrade_guest_to_naver.jsp,
 * upgrade_guest_to_google.jsp, gpg_achievements_log.jsp, gpg_leaderboards_log.jsp, and check_token.jsp (the game
 * server's check of the SDK's check-token text). appdata is AES/CBC/PKCS5Padding (key = IV) under the app key and
 * carries the netkey; netdata is the same under the netkey. GET pgmp/webview/<page> answers a small HTML page; GET
 * update/<file> serves the files of the update folder (stubs/server/update). The pay server's part opens the payment
 * auth data with the private half of res/raw/gardetor_pgp_public. */
package com.gardetor.platform;

import com.android.vending.billing.PlayStoreStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

@SuppressWarnings("unchecked")
public class PlatformServer {
	/** The games app id configured for the game (the manifest's com.google.android.gms.games.APP_ID). */
	public static final String GAMES_APP_ID = "284725013601";

	private static final String PAY_PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCtudrK32P/uITX0fbB42BnH2Bwg06eCgv/Nf0sPMwjT0M9c+dK"
			+ "LjWYk936+MDUu/0Ar8YKdMSiHRh5Z71r53D3b/NrMDbe3wSy8Ay4OQSMASuHg1RZsSA1p1OSCZO3T05on8/NcvBdunC3t5R1NnPy"
			+ "Wu2L6dKeBaBvl5AIRtr1upW9cqFRvurI87HGIVUXJbRmtib7X/xMGOD/oRN7K3czWePOZujZJrkirYgTG5P96ou/jLah3F/xHmsy"
			+ "EDZqi4a4YNOMW6T0HK8lv+G1Ut+VjA1q5WgIqcGHf2iE3o1rK8mfeF9DEnNHHiq0Z5CA5PX4qe3GuTcPI7RzqoZnbYwVAgMBAAEC"
			+ "ggEAD2ZA0BLqmP8Q54Cj0EleK5tLFS4j3eZ4wcVWDSx70UrJZGfNwh7ufqPniBkHdCllzUByMaMVew6miLx6vKyQsEkALtQ1855D"
			+ "8F35rVWAja3c30TznoUQ8dtEkSwVfVOjrlUxj733M0JqPh7Lzh1m5xN1qHKwSh79kGbC9w4w1+9DdClUgwI4E5Fydl59Q8IvM6XH"
			+ "Ei5E6muxQh4ctw0S/ARKRag67qGqnz3sJJHOnogbLxCMXWZsp26QKIYV7XYRsDtWQUOeDfEU6Wco+HlM7jOzV09KrNwMCnI/KHij"
			+ "1dVoEjq0nG5cCuaJVHx5rEecJrRIfIMNnAR/VhlM54yhUQKBgQDXPaog4KZWfxMZGszkPxdc5fQ/F4CMeeMrlhdCMOyvYTncWF2w"
			+ "WVJ74TElXNDN/WWyA6LKtqRY6W9MaKIPIgJOhROUvxmpTPTVMwHtu1Q/iMk89GrJZadO4e78jH2ts5xJja+dGXkaP+UARdbDNGku"
			+ "NO6juRVXh/tkNQUbwpvwtwKBgQDOn6c3VZhp9tjAR2cVJO7k9yqbVTZ+idq1r15Fomr+LklZ7W99LTETyvNz0Vn33vd3eMR12dJZ"
			+ "B8b+Rrd9jqHRKJAeG2EnW4QXD//U2huHsCI5j+v9dlo/mGtkvbCmrGajwBvF5vTPXbdOBbldsBPDX5eZ7SsYRLqk+VhBTQdFkwKB"
			+ "gB5X5B8EbI6vFWspmw7mUg3XoSovzwB+wmbHnvnG2ecThsuobXTJ8tXh9kK1Jf6UJX0GBDIds2eRaQ5VhdsqSTb2jb8ffaefYLiZ"
			+ "m0D/cq4OQ4hjUJaZzQ9SzJUv3RvawUKhRcuY5rirn0X9knwsbFOGRMox8m9HjUogK1sxgThbAoGAb26Kr7zpxbvqiUf4v957N+BU"
			+ "ihEaooOWAAXjwYomSY6M4IK8bbXBkfsR8JQnARauPzBSQ3yFhJ49I0TgEEar3jESCCqb6q3gPs/SGOjHkBXdX03O55K8eS+qO1pR"
			+ "upGfiRBB6ij0PiE8ikdsAKrE/ci/6bOOWjg2sGIIxq7UDSECgYEAl4/0w4pp3DAY2YIJoSOTYrljCqxiOifWDQAYZXi4PIH1DGu6"
			+ "Ef78UKFllMKYi4f4Eem6FWV7k4F2hwTBzvIDxNk3lVRE0OJCTNH6aWCWzDuFc0ezOPCdzxNKaJFuXSSjgfoqAhi4DqZ4Co6yqj09"
			+ "vzuM3fi7XvO1dDbAmA7AwBU=";

	private static final List<String> PAGES = Arrays.asList("login", "logout", "cs_center", "login_after_notice",
			"guest_upgrade_success", "terms", "privacy", "popup");

	private final int port;
	private final File updateDir;
	private HttpServer server;

	/** group (google_api, naver_api, cafe_url, game_option) -> key -> value, handed out by init_game.jsp. */
	private final Map<String, JSONObject> settings = new HashMap<String, JSONObject>();
	private final Map<Integer, String> appKeys = new HashMap<Integer, String>();
	private final Set<String> netkeys = new HashSet<String>();
	private final Map<Long, JSONObject> accounts = new HashMap<Long, JSONObject>();
	private final Map<String, Long> snsAccounts = new HashMap<String, Long>();
	private final List<JSONObject> gpgLogs = Collections.synchronizedList(new ArrayList<JSONObject>());
	private long nextGuid = 100001;

	public static void main(String[] args) throws IOException {
		PlatformServer server = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 18733, new File("stubs/server/update"));
		server.start();
		System.out.println("platform server stand-in on http://127.0.0.1:" + server.port + "/");
	}

	public PlatformServer(int port, File updateDir) {
		this.port = port;
		this.updateDir = updateDir;

		JSONObject google = new JSONObject();
		google.put("base64EncodedPublicKey", PlayStoreStandIn.getPublicKeyBase64());
		google.put("in_app_product_list", parse("[{\"id\":\"gold_60\"},{\"id\":\"gold_300\"}]"));
		google.put("onestore_appid", "OA00712345");
		google.put("onestore_is_dev_pay", 0);
		google.put("use_app_login", 1);
		google.put("use_play_games", 1);
		google.put("games_app_id", GAMES_APP_ID);
		google.put("check_games_app_id", 1);
		google.put("use_achievements", 1);
		google.put("use_leaderboards", 1);
		google.put("achievements_max_unlock", 2);
		settings.put("google_api", google);

		JSONObject naver = new JSONObject();
		naver.put("package_name", "com.smile.mudong.google");
		naver.put("client_id", "hqgNaverClient");
		naver.put("client_secret", "hqgNaverSecret");
		settings.put("naver_api", naver);

		JSONObject cafe = new JSONObject();
		cafe.put("use_cafe_plug_sdk", 1);
		cafe.put("cafe_id", 28564);
		cafe.put("android_naver_client_id", "hqgCafeClient");
		cafe.put("android_naver_client_secret", "hqgCafeSecret");
		cafe.put("android_cafe_url", "https://m.cafe.naver.com/hqgcafe");
		settings.put("cafe_url", cafe);

		JSONObject option = new JSONObject();
		option.put("alarm_first_agree", 1);
		option.put("alarm_first_msg", "약관에 동의하셨습니다.");
		option.put("use_first_agree_full", 0);
		option.put("webview_hardware_acceleration", 0);
		option.put("webview_use_cache", 0);
		option.put("unconsume_purchase_msg", "");
		settings.put("game_option", option);
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/pgmp/api/", this::handleApi);
		server.createContext("/pgmp/webview/", this::handlePage);
		server.createContext("/update/", this::handleUpdate);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		if(server != null) server.stop(0);
		server = null;
	}

	/** The admin's setting of a group handed out by init_game.jsp (for example game_option use_first_agree_full). */
	public synchronized void setSetting(String group, String key, Object value) {
		settings.get(group).put(key, value);
	}

	/** The gpg_*_log.jsp records: {"api":..} plus the netdata sent. */
	public List<JSONObject> getGpgLogs() {
		return new ArrayList<JSONObject>(gpgLogs);
	}

	/** The pay server's part: the payment auth data {"key","data"} opened with the platform's private key. */
	public static JSONObject openPayAuthData(String key, String data) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PAY_PRIVATE_KEY))));
		String aesKey = new String(rsa.doFinal(Base64.getDecoder().decode(key)), StandardCharsets.UTF_8);
		return parseObject(decrypt(aesKey, data));
	}

	private void handleApi(HttpExchange exchange) throws IOException {
		String apiName = exchange.getRequestURI().getPath().substring("/pgmp/api/".length());
		JSONObject answer;
		try {
			JSONObject body = parseObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			synchronized(this) {
				answer = api(apiName, body);
			}
		} catch(Exception e) {
			answer = fail(-9, "잘못된 요청입니다.");
		}
		send(exchange, 200, "application/json; charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject api(String apiName, JSONObject body) throws Exception {
		int appno = Integer.parseInt(String.valueOf(body.get("appno")));
		String appdata = (String) body.get("appdata");
		String netdata = (String) body.get("netdata");

		if(apiName.equals("init_game.jsp")) {
			// the init code: Base64 of {"no":appno,"key":appkey,"mk":market}
			JSONObject code = parseObject(new String(Base64.getDecoder().decode(netdata), StandardCharsets.UTF_8));
			String appkey = String.valueOf(code.get("key"));
			JSONObject app = parseObject(decrypt(appkey, appdata));
			if(Integer.parseInt(String.valueOf(code.get("no"))) != appno || !appkey.equals(app.get("appkey"))) {
				return fail(-1, "앱 정보가 올바르지 않습니다.");
			}
			appKeys.put(appno, appkey);
			String netkey = randomKey();
			netkeys.add(netkey);

			JSONObject answer = ok();
			answer.put("netkey", netkey);
			answer.put("terms_rule_url", baseUrl() + "pgmp/webview/terms");
			answer.put("privacy_rule_url", baseUrl() + "pgmp/webview/privacy");
			for(Map.Entry<String, JSONObject> group : settings.entrySet()) {
				answer.put(group.getKey(), new JSONObject(group.getValue()));
			}
			return answer;
		}

		// every other call: appdata under the app key carries the netkey, netdata is under the netkey
		String appkey = appKeys.get(appno);
		JSONObject app = appkey != null ? parseObject(decrypt(appkey, appdata)) : null;
		String netkey = app != null ? (String) app.get("netkey") : null;
		if(netkey == null || !netkeys.contains(netkey)) {
			return fail(-9, "초기화 정보가 올바르지 않습니다.");
		}
		JSONObject net = parseObject(decrypt(netkey, netdata));

		if(apiName.equals("guest_login.jsp")) {
			JSONObject account = newAccount(1, 1, "");
			account.put("id", "guest_" + account.get("guid"));
			return login(account);
		} else if(apiName.equals("naver_login.jsp") || apiName.equals("google_login.jsp")) {
			boolean naver = apiName.startsWith("naver");
			JSONObject profile = (JSONObject) net.get("profile");
			if(profile == null || profile.get("id") == null) return fail(-1, "회원 정보가 없습니다.");
			String snsKey = (naver ? "naver:" : "google:") + profile.get("id");
			JSONObject account = snsAccounts.containsKey(snsKey) ? accounts.get(snsAccounts.get(snsKey)) : null;
			if(account == null) {
				account = newAccount(naver ? 2 : 8, 0, snsEmail(profile, net));
				account.put("id", (naver ? "naver_" : "google_") + profile.get("id"));
				snsAccounts.put(snsKey, (Long) account.get("guid"));
			}
			return login(account);
		} else if(apiName.equals("auto_login.jsp")) {
			JSONObject account = loggedIn(net);
			if(account == null) return fail(-1, "로그인 정보가 만료되었습니다. 다시 로그인해 주세요.");
			return login(account);
		} else if(apiName.equals("logout.jsp")) {
			JSONObject account = loggedIn(net);
			if(account == null) return fail(-1, "로그인 정보가 없습니다.");
			account.remove("loginkey");
			return ok();
		} else if(apiName.equals("upgrade_guest_to_naver.jsp") || apiName.equals("upgrade_guest_to_google.jsp")) {
			boolean naver = apiName.contains("naver");
			JSONObject account = loggedIn(net);
			JSONObject profile = (JSONObject) net.get("profile");
			if(account == null || profile == null || profile.get("id") == null) return fail(-1, "로그인 정보가 없습니다.");
			String snsKey = (naver ? "naver:" : "google:") + profile.get("id");
			if(Integer.parseInt(String.valueOf(account.get("is_guest"))) != 1) return fail(-2, "이미 정회원입니다.");
			if(snsAccounts.containsKey(snsKey)) return fail(-3, "이미 다른 계정에 연결된 회원입니다.");
			account.put("idsort", naver ? 2 : 8);
			account.put("is_guest", 0);
			account.put("email", snsEmail(profile, net));
			snsAccounts.put(snsKey, (Long) account.get("guid"));
			JSONObject answer = ok();
			answer.put("idsort", account.get("idsort"));
			answer.put("is_guest", 0);
			answer.put("email", account.get("email"));
			return answer;
		} else if(apiName.equals("gpg_achievements_log.jsp") || apiName.equals("gpg_leaderboards_log.jsp")) {
			net.put("api", apiName);
			gpgLogs.add(net);
			return ok();
		} else if(apiName.equals("check_token.jsp")) {
			JSONObject account = loggedIn(net);
			if(account == null) return fail(-1, "로그인 정보가 없습니다.");
			JSONObject answer = ok();
			answer.put("guid", account.get("guid"));
			answer.put("id", account.get("id"));
			return answer;
		}
		return fail(-9, "없는 API 입니다.");
	}

	private JSONObject newAccount(int idsort, int isGuest, String email) {
		JSONObject account = new JSONObject();
		account.put("guid", nextGuid++);
		account.put("idsort", idsort);
		account.put("is_guest", isGuest);
		account.put("email", email);
		accounts.put((Long) account.get("guid"), account);
		return account;
	}

	// the account of netdata's guid + loginkey, null when they do not match a live login
	private JSONObject loggedIn(JSONObject net) {
		if(net.get("guid") == null) return null;
		JSONObject account = accounts.get(Long.parseLong(String.valueOf(net.get("guid"))));
		if(account == null || account.get("loginkey") == null || !account.get("loginkey").equals(net.get("loginkey"))) return null;
		return account;
	}

	// each login answers a fresh loginkey
	private JSONObject login(JSONObject account) {
		account.put("loginkey", randomKey());
		JSONObject answer = ok();
		answer.putAll(account);
		JSONArray popups = new JSONArray();
		JSONObject popup = new JSONObject();
		popup.put("seq", "1");
		popup.put("url", baseUrl() + "pgmp/webview/popup?seq=1");
		popups.add(popup);
		answer.put("popup_list", popups);
		answer.put("level_product_json", parse("[{\"level\":10,\"product_id\":\"gold_60\"}]"));
		return answer;
	}

	private static String snsEmail(JSONObject profile, JSONObject net) {
		Object email = net.get("email") != null ? net.get("email") : profile.get("email");
		return email != null ? email.toString() : "";
	}

	private void handlePage(HttpExchange exchange) throws IOException {
		String page = exchange.getRequestURI().getPath().substring("/pgmp/webview/".length());
		if(!PAGES.contains(page)) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + page + "</title></head><body><h1>" + page + "</h1></body></html>";
		send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private void handleUpdate(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/update/".length());
		File file = new File(updateDir, name);
		if(name.contains("..") || !file.isFile()) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
	}

	private String baseUrl() {
		return "http://127.0.0.1:" + port + "/";
	}

	private static JSONObject ok() {
		JSONObject answer = new JSONObject();
		answer.put("api_result", 1);
		answer.put("api_result_msg", "");
		return answer;
	}

	private static JSONObject fail(int code, String msg) {
		JSONObject answer = new JSONObject();
		answer.put("api_result", code);
		answer.put("api_result_msg", msg);
		return answer;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
		return out.toByteArray();
	}

	private static Object parse(String text) {
		try {
			return new JSONParser().parse(text);
		} catch(Exception e) {
			throw new IllegalArgumentException(text, e);
		}
	}

	private static JSONObject parseObject(String text) {
		return (JSONObject) parse(text);
	}

	private static String decrypt(String key, String data) throws Exception {
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
		return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
	}

	private static String randomKey() {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < 16; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}
}
