// Stands in for the game SDK's servers (account/SDK server, billing server, log server, push server):
// one in-memory HTTP server on 127.0.0.1:18090 answering the client's form POSTs with JSON.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;

public class StandInServer {
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 18090;
	public static final String URL = "http://127.0.0.1:18090";
	public static final String BILLING_DK = "kof";
	public static final String BILLING_KEY = "kofsdk01";

	private static StandInServer running;

	/** A user account. */
	static class User {
		String id, name, pwd, email = "", mobile = "", deviceId = "";
		int loginFlag;
	}

	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, List<Map<String, String>>> received = new HashMap<>();
	private final List<User> users = new ArrayList<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<String, User> guests = new HashMap<>();
	private final Map<String, User> channelUsers = new HashMap<>();
	private final Set<String> revokedChannelTokens = new HashSet<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Map<String, String>> orders = new HashMap<>();
	private final Set<String> confirmedPurchases = new HashSet<>();
	private final Set<String> delivered = new HashSet<>();
	private final List<Map<String, String>> questions = new ArrayList<>();
	private final Map<String, Map<String, String>> pushDevices = new HashMap<>();
	private int nextUserId = 10001;
	private int nextOrder = 1000001;
	private int nextPlayer = 1001;
	private boolean checksLater;

	/** Starts the server once; after stop(), starts a fresh one on the same port. */
	public static synchronized StandInServer get() {
		if (running == null) {
			running = new StandInServer();
		}
		return running;
	}

	private StandInServer() {
		try {
			http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server: cannot bind " + HOST + ":" + PORT, e);
		}
		http.createContext("/", this::handle);
		http.start();
	}

	/** Stops the server at once (the port is free again when this returns). */
	public void stop() {
		synchronized (StandInServer.class) {
			http.stop(0);
			if (running == this) {
				running = null;
			}
		}
	}

	public synchronized List<Map<String, String>> requests(String path) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> fields : received.getOrDefault(path, List.of())) {
			list.add(new LinkedHashMap<>(fields));
		}
		return list;
	}

	public synchronized String codeFor(String mobile) {
		return codes.get(mobile);
	}

	public synchronized void revokeChannelToken(String accessToken) {
		revokedChannelTokens.add(accessToken);
	}

	public synchronized void answerChecksLater(boolean later) {
		checksLater = later;
	}

	public synchronized void confirmPurchase(String googleOrderId) {
		confirmedPurchases.add(googleOrderId);
	}

	public synchronized String pushUser(String regId) {
		Map<String, String> device = pushDevices.get(regId);
		return device == null ? null : device.get("user_id");
	}

	public synchronized boolean pushRegistered(String regId) {
		return pushDevices.containsKey(regId);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> fields = new LinkedHashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), fields);
		parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
		String answer;
		synchronized (this) {
			received.computeIfAbsent(path, p -> new ArrayList<>()).add(fields);
			System.out.println("server <- " + path + " " + fields);
			answer = answer(path, fields);
		}
		int code = answer == null ? 404 : 200;
		byte[] bytes = (answer == null ? json("status", 404) : answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parseForm(String form, Map<String, String> fields) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** The JSON answer for a request, or null for an unknown path. */
	private String answer(String path, Map<String, String> f) {
		User user = tokens.get(f.getOrDefault("token", ""));
		switch (path) {
		case "/sdk/init":
			if (empty(f, "channel_id")) {
				return refuse(1001, "channel_id missing");
			}
			return json("status", 0, "billing_url", URL, "statistics_url", URL + "/log/");
		case "/sdk/account/login": {
			User named = byName(f.get("name"));
			if (named == null) {
				return refuse(14, "no such user");
			}
			if (!named.pwd.equals(f.get("pwd"))) {
				return refuse(13, "wrong password");
			}
			return login(named);
		}
		case "/sdk/account/quick": {
			String device = f.getOrDefault("device_id", "");
			User guest = guests.get(device);
			if (guest == null) {
				guest = newUser(null, "", 1);
				guest.name = "guest" + guest.id;
				guest.deviceId = device;
				guests.put(device, guest);
			}
			return login(guest);
		}
		case "/sdk/account/register": {
			if (empty(f, "name") || empty(f, "pwd")) {
				return refuse(22, "name and password required");
			}
			if (byName(f.get("name")) != null) {
				return refuse(23, "name taken");
			}
			return login(newUser(f.get("name"), f.get("pwd"), 0));
		}
		case "/sdk/account/getUserName": {
			String name = "player" + nextPlayer++;
			while (byName(name) != null) {
				name = "player" + nextPlayer++;
			}
			return json("status", 0, "name", name);
		}
		case "/sdk/account/changePwd":
		case "/sdk/account/bindEmail":
		case "/sdk/account/bindAccount":
		case "/sdk/account/getCodes":
		case "/sdk/account/bindMobile":
		case "/sdk/account/ridMobile":
		case "/sdk/account/changeMobile":
		case "/sdk/account/findPwd":
			if (user == null) {
				return refuse(40, "not signed in");
			}
			return account(path, f, user);
		case "/sdk/channel/login": {
			String accessToken = f.getOrDefault("access_token", "");
			if (accessToken.isEmpty() || revokedChannelTokens.contains(accessToken)) {
				return refuse(51, "channel token refused");
			}
			String key = f.getOrDefault("platform_id", "") + ":" + f.getOrDefault("uid", "");
			User channelUser = channelUsers.get(key);
			if (channelUser == null) {
				String name = empty(f, "nickname") ? "fb" + f.getOrDefault("uid", "") : f.get("nickname");
				channelUser = newUser(name, "", 0);
				channelUsers.put(key, channelUser);
			}
			return login(channelUser);
		}
		case "/sdk/order": {
			if (user == null) {
				return refuse(40, "not signed in");
			}
			if (empty(f, "product_id")) {
				return refuse(61, "product_id missing");
			}
			String orderId = "O" + nextOrder++;
			orders.put(orderId, f);
			String productId = f.get("product_id");
			return json("status", 0, "order_id", orderId, "product_id", productId, "google_product_id", productId);
		}
		case "/sdk/question":
			if (empty(f, "question")) {
				return refuse(71, "question empty");
			}
			questions.add(f);
			return ok();
		case "/palmBilling/googlePlayPay/query.do":
			return json("result", billingCheck(f));
		case "/log/game":
		case "/log/debug":
			return ok();
		case "/push/register":
			pushDevices.put(f.getOrDefault("regid", ""), new HashMap<>(f));
			return ok();
		case "/push/unregister":
			if (pushDevices.remove(f.getOrDefault("regid", "")) == null) {
				return refuse(81, "unknown regid");
			}
			return ok();
		case "/push/user": {
			Map<String, String> device = pushDevices.get(f.getOrDefault("regid", ""));
			if (device == null) {
				return refuse(81, "unknown regid");
			}
			device.put("user_id", f.getOrDefault("user_id", ""));
			return ok();
		}
		default:
			return null;
		}
	}

	/** The account paths that need a signed-in user. */
	private String account(String path, Map<String, String> f, User user) {
		boolean needsPwd = path.equals("/sdk/account/bindEmail") || path.endsWith("Mobile");
		if (needsPwd && !user.pwd.equals(f.get("pwd"))) {
			return refuse(13, "wrong password");
		}
		if ((path.endsWith("ridMobile") || path.endsWith("changeMobile")) && user.mobile.isEmpty()) {
			return refuse(46, "no mobile bound");
		}
		switch (path) {
		case "/sdk/account/changePwd":
			if (empty(f, "new_pwd")) {
				return refuse(31, "new password required");
			}
			if (!user.id.equals(f.get("user_id"))) {
				return refuse(40, "not signed in");
			}
			user.pwd = f.get("new_pwd");
			return ok();
		case "/sdk/account/bindEmail":
			user.email = f.getOrDefault("email", "");
			return ok();
		case "/sdk/account/bindAccount":
			if (user.loginFlag != 1) {
				return refuse(24, "not a guest");
			}
			if (byName(f.get("name")) != null) {
				return refuse(23, "name taken");
			}
			user.name = f.getOrDefault("name", "");
			user.pwd = f.getOrDefault("pwd", "");
			user.loginFlag = 0;
			return ok();
		case "/sdk/account/getCodes":
			codes.put(f.getOrDefault("mobile", ""), String.format("%06d", random.nextInt(1000000)));
			return ok();
		case "/sdk/account/bindMobile":
		case "/sdk/account/changeMobile":
			if (!codeMatches(f.get("mobile"), f.get("code"))) {
				return refuse(45, "wrong code");
			}
			user.mobile = f.get("mobile");
			return ok();
		case "/sdk/account/ridMobile":
			if (!codeMatches(user.mobile, f.get("code"))) {
				return refuse(45, "wrong code");
			}
			user.mobile = "";
			return ok();
		case "/sdk/account/findPwd":
			if (byName(f.get("name")) == null) {
				return refuse(14, "no such user");
			}
			return ok();
		default:
			return null;
		}
	}

	/** "OK", "wait" or "fail" for a purchase check. */
	private String billingCheck(Map<String, String> f) {
		if (!BILLING_DK.equals(f.get("dk"))) {
			return "fail";
		}
		if (checksLater) {
			return "wait";
		}
		try {
			JSONObject check = new JSONObject(decrypt(f.getOrDefault("jsonStr", "")));
			String ssid = check.optString("ssid");
			String otherSsid = check.optString("other_ssid");
			String goodId = check.optString("goodid");
			Map<String, String> order = orders.get(ssid);
			String sign = md5(ssid + "|" + otherSsid + "|" + check.optString("result") + "|" + goodId + "|null");
			if (order == null || !goodId.equals(order.get("product_id")) || !sign.equals(check.optString("sign"))
					|| !confirmedPurchases.contains(otherSsid)) {
				return "fail";
			}
			delivered.add(ssid);
			return "OK";
		} catch (Exception e) {
			System.out.println("server: cannot read jsonStr: " + e);
			return "fail";
		}
	}

	private static String decrypt(String hex) throws Exception {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(BILLING_KEY.getBytes(StandardCharsets.UTF_8))));
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private User newUser(String name, String pwd, int loginFlag) {
		User user = new User();
		user.id = String.valueOf(nextUserId++);
		user.name = name;
		user.pwd = pwd;
		user.loginFlag = loginFlag;
		users.add(user);
		return user;
	}

	private User byName(String name) {
		for (User user : users) {
			if (user.name.equals(name)) {
				return user;
			}
		}
		return null;
	}

	private boolean codeMatches(String mobile, String code) {
		String issued = codes.get(mobile);
		return issued != null && issued.equals(code);
	}

	private String login(User user) {
		String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
		tokens.put(token, user);
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("id", user.id);
		info.put("name", user.name);
		info.put("loginFlag", user.loginFlag);
		return json("status", 0, "token", token, "userInfo", info);
	}

	private static boolean empty(Map<String, String> f, String key) {
		String value = f.get(key);
		return value == null || value.isEmpty();
	}

	private static String ok() {
		return json("status", 0);
	}

	private static String refuse(int status, String msg) {
		return json("status", status, "msg", msg);
	}

	/** A JSON object from keys and values in turn (a Map value becomes a nested object). */
	private static String json(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(map).toString();
	}
}
