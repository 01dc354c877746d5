// The backend replacement: the app's server cannot be had here, so this small HTTP server on the
// JDK's com.sun.net.httpserver answers every path the app calls, in the reply shape the app reads.
// Users, cards, coupons, points, balances, orders and messages live in memory; the catalogue
// (cities, home and discover entries, shops, stations, restaurants, films) is catalogue.json beside
// this file, and the pictures that it names are in img/ beside it. Every reply has "ret" and "tip".
// The app reaches it through the JVM's http.proxyHost / http.proxyPort settings, so
// HttpRunnable.host stays as written.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {

	/** One path's answer, computed from the request and the state. */
	public interface Api {
		Object answer(Request q) throws Exception;
	}

	/** Thrown for a request whose uid and token the backend does not know: the reply is ret -1. */
	static class SessionExpired extends RuntimeException {
	}

	public class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();

		Request(String path, String query) {
			this.path = path;
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
					}
				}
			}
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public int getInt(String name, int otherwise) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		/** The user that uid and token name; a wrong or old token ends the request with ret -1. */
		public User user() {
			User user = usersByUid.get(get("uid"));
			if (user == null || !user.token.equals(get("token"))) {
				throw new SessionExpired();
			}
			return user;
		}

		/** The user when uid and token are right, else null (for paths that serve everyone). */
		public User userOrNull() {
			User user = usersByUid.get(get("uid"));
			return user != null && user.token.equals(get("token")) ? user : null;
		}
	}

	public final JSONObject catalogue;
	public final Map<String, User> usersByUid = new LinkedHashMap<String, User>();
	public final Map<String, User> usersByPhone = new HashMap<String, User>();
	/** The SMS codes sent by code.php and codeforget.php, by phone: the gateway is a device not here. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	final Random random = new Random();
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private int nextUid = 10001;
	private HttpServer server;

	public Backend() throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("catalogue.json")) {
			catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IOException("catalogue.json", e);
		}
		MainApi.register(this);
		Payments.register(this);
		CardsApi.register(this);
		DinnerApi.register(this);
		StoresApi.register(this);
		FilmApi.register(this);
		ListsApi.register(this);
		RewardsApi.register(this);
		AccountApi.register(this);
	}

	public void on(String path, Api api) {
		apis.put(path, api);
	}

	/** Starts serving on 127.0.0.1 at the port (0: any free one) and returns this. */
	public Backend start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Points this JVM's HTTP requests (the app's HttpRunnable) at this server. */
	public Backend useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
		Api api = apis.get(path);
		int status = 200;
		byte[] body;
		try {
			Object answer;
			synchronized (this) {
				answer = api == null ? picture(path) : api.answer(new Request(path, exchange.getRequestURI().getRawQuery()));
			}
			if (answer == null) {
				status = 404;
				body = new byte[0];
			} else {
				body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (SessionExpired e) {
			body = reply(-1, "登录已过期，请重新登录").toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			body = reply(0, "请求有误").toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", path.endsWith(".apk") ? "application/vnd.android.package-archive"
				: path.endsWith(".png") ? "image/png" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A picture that the catalogue names, from img/ beside this file, or null when there is none. */
	private static byte[] picture(String path) throws IOException {
		try (InputStream in = path.startsWith("img/") ? Backend.class.getResourceAsStream(path) : null) {
			return in == null ? null : in.readAllBytes();
		}
	}

	public static JSONObject reply(int ret, String tip) {
		JSONObject json = new JSONObject();
		try {
			json.put("ret", ret).put("tip", tip);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	public static JSONObject ok() {
		return reply(1, "");
	}

	/** A new user with the password's MD5, given what the catalogue's "newUser" gives everyone. */
	public User addUser(String phone, String pwd) throws Exception {
		User user = new User(String.valueOf(nextUid++), phone, pwd, newToken(), catalogue.getJSONObject("newUser"));
		usersByUid.put(user.uid, user);
		usersByPhone.put(phone, user);
		return user;
	}

	public String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Sends an SMS code: kept here and printed on the console. */
	public String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[backend] SMS to " + phone + ": " + code);
		return code;
	}

	/** Entries of a catalogue list that serve the city: those naming it and those for every city ("*"). */
	public JSONArray forCity(JSONArray entries, String city) throws Exception {
		JSONArray result = new JSONArray();
		for (int i = 0; i < entries.length(); i++) {
			String of = entries.getJSONObject(i).optString("city", "*");
			if (of.equals("*") || of.equals(city)) {
				result.put(entries.getJSONObject(i));
			}
		}
		return result;
	}

	/** Serves alone: mvn -q test-compile exec:java -Dexec.mainClass=backend.Backend -Dexec.args=PORT */
	public static void main(String[] args) throws Exception {
		Backend backend = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[backend] serving on 127.0.0.1:" + backend.port() + " (use it as the HTTP proxy)");
	}
}
