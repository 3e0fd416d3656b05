package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: an HTTP server on 127.0.0.1 answering the API paths the app
 * calls (the sign-on service's /sso/app/*, the API's /mapi/*) from a {@link Store} seeded by
 * stubs/backend/seed.json. Replies carry the app's envelope {"errno":0,"error":"","ts":seconds}
 * with the data at the root or under "data"/"list". The user of a call is the one of its session:
 * the "sessid" cookie set at login, or the "suid" parameter. Add an endpoint with
 * {@code route(path, handler)} in {@link #routes()}.
 */
public class BackendServer {
	public static final Path SEED = Paths.get("stubs", "backend");
	static final int ERR_AUTH = 1;
	static final int ERR_PASSWORD = 2;
	static final int ERR_PARAM = 3;

	interface Handler {
		/** Returns the reply's fields (the envelope is added), or throws {@link ApiError}. */
		JsonObject handle(Call call);
	}

	static class ApiError extends RuntimeException {
		final int errno;

		ApiError(int errno, String error) {
			super(error);
			this.errno = errno;
		}
	}

	private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Handler> routes = new HashMap<>();
	final Store store;
	private final HttpServer http;
	private HttpsServer https;
	private HttpServer plain;
	private volatile int imPort;

	private BackendServer(int port, Store store) throws IOException {
		this.store = store;
		routes();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts on the port (0: a free one) with the data of {@link #SEED}. */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port, Store.load(SEED));
	}

	/** Arguments: [port [imPort]] (the IM stand-in then runs there); prints the server's address. */
	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length > 1) {
			server.setImPort(ImServer.start(Integer.parseInt(args[1]), server).port());
		}
		System.out.println("backend " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The IM server's port on 127.0.0.1, handed to the app in the login reply. */
	public void setImPort(int port) {
		imPort = port;
	}

	/** The uid of a session, or null when the suid opens none: the IM stand-in's sign-in check. */
	String sessionUid(String suid) {
		JsonObject session = suid == null ? null : store.get("sessions", suid);
		return session == null ? null : session.get("uid").getAsString();
	}

	/**
	 * Also answers over TLS on the port (443 for the app's fixed sign-on addresses, which the JVM's
	 * hosts file, -Djdk.net.hosts.file, points at 127.0.0.1), with the key in the PKCS12 key store.
	 */
	public void serveTls(int port, String keyStore, String password) throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", this::serve);
		https.start();
	}

	/** Also answers plain http on the port (80 for the app's fixed http addresses, also in the hosts file). */
	public void serveHttp(int port) throws IOException {
		plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		plain.createContext("/", this::serve);
		plain.start();
	}

	public void stop() {
		http.stop(0);
		if (https != null) {
			https.stop(0);
		}
		if (plain != null) {
			plain.stop(0);
		}
	}

	/** A path ending in "/" also answers every path below it ({@link Call#rest}). */
	void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	private void routes() {
		ImRoutes.register(this);
		InteractiveRoutes.register(this);
		route("/sso/app/prelogin", this::preLogin);
		route("/sso/app/login", this::ssoLogin);
		route("/sso/app/token", this::ssoToken);
		route("/mapi/login", this::login);
		route("/mapi/logout", this::logout);
		route("/mapi/getUserInfoV2", this::userInfo);
		route("/mapi/getUserInfoBatchV2", this::usersInfo);
		route("/mapi/setUserInfo", this::setUserInfo);
		route("/mapi/profile", c -> userJson(c.user()));
		route("/mapi/getGroupList", this::groupList);
		route("/mapi/getGroupStudent", this::groupStudents);
		route("/mapi/getContactsVersion", c -> {
			c.user();
			JsonObject o = new JsonObject();
			o.addProperty("version", store.changes("users"));
			return o;
		});
		route("/mapi/getContactsV2", this::contacts);
		route("/mapi/pubAccounts", this::pubAccounts);
		ScoreRoutes.register(this);
		CircleRoutes.register(this);
		StartRoutes.register(this);
		AttendanceRoutes.register(this);
		IschoolRoutes.register(this);
		SchoolRoutes.register(this);
		WebRoutes.register(this);
		UserRoutes.register(this);
	}

	// ---------------------------- sign-on ----------------------------

	/** Issues the iv with which the next login's password is AES-encrypted. */
	private JsonObject preLogin(Call c) {
		String iv = key().substring(0, 16);
		store.put("ivs", iv, new JsonObject());
		JsonObject data = new JsonObject();
		data.addProperty("iv", iv);
		return under("data", data);
	}

	/**
	 * Checks the account (its name or mobile) and password, given Base64-encoded ("password") or
	 * AES/CBC/PKCS5-encrypted with the seed's aesKey and a prelogin iv, Base64 ("encrypt_password",
	 * "iv"); answers a one-time login token and the long-lived sso ticket.
	 */
	private JsonObject ssoLogin(Call c) {
		String password;
		if (c.param("encrypt_password") != null) {
			String iv = c.param("iv");
			password = iv != null && store.remove("ivs", iv) != null
					? aes(c.param("encrypt_password"), iv) : null;
		} else {
			password = base64(c.param("password"));
		}
		JsonObject user = checkPassword(c.param("username"), password);
		String sso = key();
		JsonObject ticket = new JsonObject();
		ticket.addProperty("uid", user.get("id").getAsString());
		store.put("ssoTickets", sso, ticket);
		return under("data", loginToken(user, sso));
	}

	/** A new login token for a stored sso ticket. */
	private JsonObject ssoToken(Call c) {
		JsonObject ticket = store.get("ssoTickets", c.param("ssotoken"));
		if (ticket == null) {
			throw new ApiError(ERR_AUTH, "登录已失效，请重新登录");
		}
		return under("data", loginToken(store.get("users", ticket.get("uid").getAsString()),
				c.param("ssotoken")));
	}

	private JsonObject loginToken(JsonObject user, String sso) {
		String token = key();
		JsonObject t = new JsonObject();
		t.addProperty("uid", user.get("id").getAsString());
		store.put("loginTokens", token, t);
		JsonObject data = new JsonObject();
		data.addProperty("token", token);
		data.addProperty("sso", sso);
		return data;
	}

	// ---------------------------- session ----------------------------

	/**
	 * Opens a session for a login token, an existing session's suid, or an account and password;
	 * answers the user and the app config (suid, sessid, IM address) at the root and sets the
	 * session cookie.
	 */
	private JsonObject login(Call c) {
		JsonObject user;
		if (c.param("token") != null) {
			JsonObject t = store.remove("loginTokens", c.param("token"));
			if (t == null) {
				throw new ApiError(ERR_AUTH, "登录已失效，请重新登录");
			}
			user = store.get("users", t.get("uid").getAsString());
		} else if (c.param("suid") != null) {
			user = store.get("users", c.uid());
		} else {
			user = checkPassword(c.param("username"), c.param("password"));
		}
		String suid = key();
		JsonObject session = new JsonObject();
		session.addProperty("uid", user.get("id").getAsString());
		session.addProperty("deviceId", c.param("deviceId"));
		store.put("sessions", suid, session);
		c.setCookies.add("sessid=" + suid + "; Path=/");

		JsonObject o = userJson(user);
		o.addProperty("suid", suid);
		o.addProperty("sessid", suid);
		o.addProperty("im_server_domain", "127.0.0.1");
		o.addProperty("im_server_ip", "127.0.0.1");
		o.addProperty("im_server_port", imPort);
		// The deploy settings the app applies: the API stays where the session is, attachments go
		// to this server.
		JsonObject deploy = new JsonObject();
		deploy.addProperty("api", c.base);
		deploy.addProperty("att", url());
		deploy.addProperty("channel", 1);
		o.add("deploy", deploy);
		return o;
	}

	private JsonObject logout(Call c) {
		c.user();
		store.remove("sessions", c.session());
		c.setCookies.add("sessid=; Path=/; Max-Age=0");
		return new JsonObject();
	}

	private JsonObject checkPassword(String account, String password) {
		for (JsonObject u : store.all("users")) {
			if (account != null && (account.equals(u.get("account").getAsString())
					|| account.equals(u.get("mobile").getAsString()))) {
				if (u.get("password").getAsString().equals(password)) {
					return u;
				}
				break;
			}
		}
		throw new ApiError(ERR_PASSWORD, "用户名或密码错误");
	}

	// ---------------------------- users ----------------------------

	/** The user (uid, name, sex, mobile, sign, state, avatar, groups) at the root; uid defaults to the caller. */
	private JsonObject userInfo(Call c) {
		JsonObject me = c.user();
		if (c.param("uid") == null) {
			return userJson(me);
		}
		JsonObject u = store.get("users", c.param("uid"));
		if (u == null) {
			throw new ApiError(ERR_PARAM, "用户不存在");
		}
		return userJson(u);
	}

	/** "uids" comma-separated; the users found, as "list". */
	private JsonObject usersInfo(Call c) {
		c.user();
		JsonArray list = new JsonArray();
		for (String uid : c.need("uids").split(",")) {
			JsonObject u = store.get("users", uid.trim());
			if (u != null) {
				list.add(userJson(u));
			}
		}
		return under("list", list);
	}

	/** Changes the caller's realname, sex, sign or password (passwordOld must match). */
	private JsonObject setUserInfo(Call c) {
		JsonObject u = c.user().deepCopy();
		if (c.param("mobile") != null) {
			// a new mobile needs the code /mapi/getSMSVerifyCode sent to it (UserRoutes)
			JsonObject code = store.get("smsCodes", c.param("mobile"));
			if (code == null || !code.get("code").getAsString().equals(c.param("verifycode"))) {
				throw new ApiError(ERR_PARAM, "验证码错误");
			}
			store.remove("smsCodes", c.param("mobile"));
			u.addProperty("mobile", c.param("mobile"));
		}
		if (c.param("passwordOld") != null
				&& !u.get("password").getAsString().equals(c.param("passwordOld"))) {
			throw new ApiError(ERR_PASSWORD, "原密码错误");
		}
		if (c.param("passwordNew") != null) {
			u.addProperty("password", c.param("passwordNew"));
		}
		if (c.param("realname") != null) {
			u.addProperty("name", c.param("realname"));
		}
		if (c.param("sex") != null) {
			u.addProperty("sex", Integer.parseInt(c.param("sex")));
		}
		if (c.param("sign") != null) {
			u.addProperty("sign", c.param("sign"));
		}
		store.put("users", u.get("id").getAsString(), u);
		return new JsonObject();
	}

	/** The users who share a group with the caller, as "list". */
	private JsonObject contacts(Call c) {
		JsonObject me = c.user();
		Set<String> mine = groupIds(me);
		JsonArray list = new JsonArray();
		for (JsonObject u : store.all("users")) {
			if (!u.get("id").equals(me.get("id")) && !Collections.disjoint(mine, groupIds(u))) {
				list.add(userJson(u));
			}
		}
		return under("list", list);
	}

	/** "list": an object keyed by account id, each {name, logo, intraduction}. */
	private JsonObject pubAccounts(Call c) {
		c.user();
		JsonObject list = new JsonObject();
		for (JsonObject p : store.all("pubAccounts")) {
			JsonObject o = p.deepCopy();
			o.remove("id");
			list.add(p.get("id").getAsString(), o);
		}
		return under("list", list);
	}

	static JsonObject userJson(JsonObject u) {
		JsonObject o = u.deepCopy();
		o.remove("id");
		o.remove("account");
		o.remove("password");
		o.addProperty("uid", u.get("id").getAsLong());
		return o;
	}

	private static Set<String> groupIds(JsonObject user) {
		Set<String> ids = new HashSet<>();
		for (JsonElement m : user.getAsJsonArray("groups")) {
			ids.add(m.getAsJsonObject().get("groupId").getAsString());
		}
		return ids;
	}

	// ---------------------------- groups ----------------------------

	/**
	 * The caller's groups as "list": groupid, alias, cName, school, groupType, upstreamid, nianji,
	 * banji, gradeName, avatar, the caller's memberType, classTeacher {uid, username}.
	 */
	private JsonObject groupList(Call c) {
		JsonArray list = new JsonArray();
		for (JsonElement m : c.user().getAsJsonArray("groups")) {
			JsonObject member = m.getAsJsonObject();
			JsonObject g = store.get("groups", member.get("groupId").getAsString());
			if (g == null) {
				continue;
			}
			JsonObject o = g.deepCopy();
			o.remove("id");
			o.addProperty("groupid", g.get("id").getAsLong());
			o.add("memberType", member.get("memberType"));
			JsonObject school = store.get("groups", g.get("upstreamid").getAsString());
			o.add("school", (school != null ? school : g).get("cName"));
			for (JsonObject u : store.all("users")) {
				for (JsonElement um : u.getAsJsonArray("groups")) {
					JsonObject x = um.getAsJsonObject();
					if (x.get("groupId").getAsString().equals(g.get("id").getAsString())
							&& x.get("memberType").getAsInt() == 1) {
						JsonObject teacher = new JsonObject();
						teacher.addProperty("uid", u.get("id").getAsLong());
						teacher.add("username", u.get("name"));
						o.add("classTeacher", teacher);
					}
				}
			}
			list.add(o);
		}
		return under("list", list);
	}

	/** "gids" comma-separated; "list": {gid: {uid: {uname, avatar}}} of each group's students. */
	private JsonObject groupStudents(Call c) {
		c.user();
		JsonObject list = new JsonObject();
		for (String gid : c.need("gids").split(",")) {
			JsonObject students = new JsonObject();
			for (JsonObject s : store.all("students")) {
				if (s.get("groupId").getAsString().equals(gid.trim())) {
					JsonObject o = new JsonObject();
					o.add("uname", s.get("uname"));
					o.add("avatar", s.get("avatar"));
					students.add(s.get("id").getAsString(), o);
				}
			}
			list.add(gid.trim(), students);
		}
		return under("list", list);
	}

	// ---------------------------- HTTP ----------------------------

	/** One request: its parameters (query and form body) and session. */
	class Call {
		final Map<String, String> params = new HashMap<>();
		final Map<String, String> cookies = new HashMap<>();
		final List<String> setCookies = new ArrayList<>();
		/** The multipart file parts: field name to content, and to file name. */
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		/** The request's body as sent (e.g. a picture posted as the whole body). */
		byte[] body;
		/** The address the call came in on, e.g. "http://127.0.0.1:8080". */
		String base;
		/** Under a route ending in "/": the rest of the path after it. */
		String rest;
		/** When set, the reply is these bytes of this content type instead of JSON. */
		byte[] rawReply;
		String rawType;

		/** The parameter, or null when absent or empty. */
		String param(String name) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? null : v;
		}

		String need(String name) {
			String v = param(name);
			if (v == null) {
				throw new ApiError(ERR_PARAM, "缺少参数" + name);
			}
			return v;
		}

		String session() {
			return param("suid") != null ? param("suid") : cookies.get("sessid");
		}

		String uid() {
			JsonObject s = store.get("sessions", session());
			if (s == null) {
				throw new ApiError(ERR_AUTH, "未登录或登录已失效");
			}
			return s.get("uid").getAsString();
		}

		JsonObject user() {
			return store.get("users", uid());
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		JsonObject reply;
		Call call = new Call();
		call.base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
		try {
			parse(ex, call);
			String path = ex.getRequestURI().getPath();
			Handler h = routes.get(path);
			for (int i = path.lastIndexOf('/'); h == null && i > 0; i = path.lastIndexOf('/', i - 1)) {
				h = routes.get(path.substring(0, i + 1));
				call.rest = path.substring(i + 1);
			}
			if (h == null) {
				status = 404;
				reply = envelope(new JsonObject(), 404, "no such path");
			} else {
				reply = envelope(h.handle(call), 0, "");
			}
		} catch (ApiError e) {
			reply = envelope(new JsonObject(), e.errno, e.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			reply = envelope(new JsonObject(), 500, String.valueOf(e));
		}
		byte[] body = call.rawReply != null ? call.rawReply : reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type",
				call.rawReply != null ? call.rawType : "application/json; charset=utf-8");
		for (String cookie : call.setCookies) {
			ex.getResponseHeaders().add("Set-Cookie", cookie);
		}
		if ("HEAD".equals(ex.getRequestMethod())) {
			// a HEAD answer tells the body's length and sends no body
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/** Query and body parameters (urlencoded, or multipart text fields; another body is only kept), and the cookies. */
	private static void parse(HttpExchange ex, Call call) throws IOException {
		form(ex.getRequestURI().getRawQuery(), call.params);
		byte[] body = ex.getRequestBody().readAllBytes();
		call.body = body;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				Matcher m = PART_NAME.matcher(part.substring(0, head));
				String v = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
				Matcher file = PART_FILE.matcher(part.substring(0, head));
				boolean named = m.find();
				if (named && file.find()) {
					call.files.put(m.group(1), v.getBytes(StandardCharsets.ISO_8859_1));
					call.fileNames.put(m.group(1), new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1),
							StandardCharsets.UTF_8));
				} else if (named) {
					call.params.put(m.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1),
							StandardCharsets.UTF_8));
				}
			}
		} else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			form(new String(body, StandardCharsets.UTF_8), call.params);
		}
		List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
		if (cookieHeaders != null) {
			for (String header : cookieHeaders) {
				for (String cookie : header.split(";")) {
					int eq = cookie.indexOf('=');
					if (eq > 0) {
						call.cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
					}
				}
			}
		}
	}

	private static void form(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static JsonObject envelope(JsonObject o, int errno, String error) {
		o.addProperty("errno", errno);
		o.addProperty("error", error);
		o.addProperty("ts", System.currentTimeMillis() / 1000);
		return o;
	}

	static JsonObject under(String name, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(name, value);
		return o;
	}

	String key() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static String base64(String text) {
		try {
			return text == null ? null
					: new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private String aes(String encrypted, String iv) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					new SecretKeySpec(store.setting("aesKey").getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
