// Part of the stand-in for the game server: the core, which listens, routes, writes the envelope and
// holds the state.
package com.miviza.wofa.server;

import com.miviza.wofa.enums.HTTPValues;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The game server, on JDK com.sun.net.httpserver at the address of the app's setting server.url
 * (wofa-server.properties on the class path), loopback only. A path is a SERVICE_* string; the
 * parameters come form-encoded (POST body or GET query). Pictures are the paths under img/.
 * Each area's services are in a file of their own, which registers them in register below.
 */
public class StandInServer {

	/**
	 * Answers one call from the state and the request's parameters (by name). Returns the JSON to
	 * send in the envelope, a String sent as plain text, or the bytes of a PNG picture.
	 */
	interface Service {
		Object answer(StandInState state, Map<String, String> params) throws Exception;
	}

	/**
	 * Thrown by a service to refuse a call: the envelope then carries this code and the reason.
	 */
	static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Error codes of the envelope **/
	public static final int UNKNOWN_USER = 1;
	public static final int BAD_REQUEST = 2;
	/** Given to fail, answers the service with HTTP 500 and no body **/
	public static final int HTTP_ERROR = 500;

	/** The starting data and the placeholder picture are read from here, relative to the project root **/
	static final File DIR = new File("stubs/server");
	static final String PICTURES = "img/";
	private static final String MESSAGE = "message";

	private static StandInServer server;

	private final String url;
	private final Map<HTTPValues, Service> services = new EnumMap<>(HTTPValues.class);
	private final Map<HTTPValues, Integer> failures = new HashMap<>();
	private final Map<HTTPValues, Integer> calls = new HashMap<>();
	private StandInState state;
	/** Twitter, on a server of its own, started and reset with this one **/
	public final TwitterStandIn twitter;

	private StandInServer(String url) throws Exception {
		this.url = url;
		LaunchServices.register(this);
		RegisterServices.register(this);
		GameServices.register(this);
		NewsServices.register(this);
		ShopServices.register(this);
		LeaderboardServices.register(this);
		TransferServices.register(this);
		LiveServices.register(this);
		BetServices.register(this);
		NotificationServices.register(this);
		FacebookServices.register(this);
		state = new StandInState(url);
		twitter = TwitterStandIn.start();
	}

	/**
	 * Starts the server the first time; later calls return the same one.
	 */
	public static synchronized StandInServer start() throws Exception {
		if (server == null) {
			String url = settings("/wofa-server.properties").getProperty("server.url");
			StandInServer created = new StandInServer(url);
			listen(url, created::handle);
			server = created;
		}
		return server;
	}

	/**
	 * A settings file on the class path.
	 */
	static Properties settings(String name) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
			settings.load(in);
		}
		return settings;
	}

	/**
	 * Serves every path with the handler at the host and port of the URL, a loopback address.
	 */
	static void listen(String url, HttpHandler handler) throws IOException {
		URI address = URI.create(url);
		InetAddress host = InetAddress.getByName(address.getHost());
		if (!host.isLoopbackAddress()) {
			throw new IllegalStateException("not a loopback address: " + url);
		}
		// An answer's head and body leave at once, not 40 ms apart (the client's delayed ACK).
		System.setProperty("sun.net.httpserver.nodelay", "true");
		HttpServer http = HttpServer.create(new InetSocketAddress(host, address.getPort()), 0);
		http.createContext("/", handler);
		http.start();
	}

	void register(HTTPValues service, Service answer) {
		services.put(service, answer);
	}

	/**
	 * Drops all state and failures and reloads the starting data.
	 */
	public synchronized void reset() throws Exception {
		failures.clear();
		calls.clear();
		state = new StandInState(url);
		twitter.reset();
	}

	/**
	 * From now on the service answers with this error code (HTTP_ERROR: HTTP 500), until reset
	 * or until it is given code 0. Pictures are answered as SERVICE_DOWNLOAD_IMG.
	 */
	public synchronized void fail(HTTPValues service, int code) {
		if (code == 0) {
			failures.remove(service);
		} else {
			failures.put(service, code);
		}
	}

	/**
	 * The user of this id, or null.
	 */
	public synchronized StandInUser user(String id) {
		return state.users.get(id);
	}

	/**
	 * The player of this id as the data holds him (name, photoBig, skills...); changes to it show
	 * in the server's answers.
	 */
	public synchronized JSONObject player(String id) {
		return state.players.get(id);
	}

	/**
	 * A new guest, as SERVICE_LOGIN_GUEST makes one.
	 */
	public synchronized StandInUser newGuest() throws Exception {
		return state.newGuest();
	}

	/**
	 * The server holds no news from now on, until reset.
	 */
	public synchronized void clearNews() throws JSONException {
		state.data.put("news", new JSONArray());
	}

	/**
	 * The player scores a goal in the match, in this zone (1 to 7) with this skill id.
	 */
	public synchronized void goal(String gameId, String playerId, int zone, int skill) throws Exception {
		state.matches.get(gameId).getJSONArray("goals")
				.put(new JSONObject().put("player", playerId).put("zone", zone).put("skill", skill));
	}

	/**
	 * The server notifies the user: a new notification of this type (a VAL_IN_JSON_TYPE_*) and
	 * data, dated now. Returns it.
	 */
	public synchronized JSONObject addNotification(StandInUser user, HTTPValues type, JSONObject data)
			throws JSONException {
		JSONObject notification = NotificationServices.notification(type, data);
		user.notifications.add(notification);
		return notification;
	}

	/**
	 * How many calls the service answered since the last reset (pictures count as
	 * SERVICE_DOWNLOAD_IMG).
	 */
	public synchronized int calls(HTTPValues service) {
		return calls.getOrDefault(service, 0);
	}

	/**
	 * The time to bet on the match of this id runs out now.
	 */
	public synchronized void closeBetting(String gameId) throws JSONException {
		state.matches.get(gameId).put("betSeconds", GameServices.elapsed(state));
	}

	/**
	 * The clicks counted on the splash ad of this id.
	 */
	public synchronized int adClicks(int adId) {
		return state.adClicks.getOrDefault(adId, 0);
	}

	/**
	 * A parameter of the request, or "" when it was not sent.
	 */
	static String param(Map<String, String> params, HTTPValues name) {
		String value = params.get(name.getString());
		return value == null ? "" : value;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			HTTPValues service = serviceOf(exchange.getRequestURI().getPath().substring(1));
			if (service == null) {
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			Map<String, String> params = new HashMap<>();
			readParams(exchange.getRequestURI().getRawQuery(), params);
			readParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			Object answer;
			try {
				answer = answer(service, params);
			} catch (Refusal refusal) {
				answer = new JSONObject().put(HTTPValues.VAR_IN_JSON_ERROR.getString(), refusal.code)
						.put(MESSAGE, refusal.getMessage());
			}
			if (answer == null) {
				send(exchange, 500, "text/plain", new byte[0]);
			} else if (answer instanceof byte[]) {
				send(exchange, 200, "image/png", (byte[]) answer);
			} else {
				send(exchange, 200, answer instanceof String ? "text/plain; charset=UTF-8"
						: "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", new byte[0]);
		} finally {
			exchange.close();
		}
	}

	/**
	 * Null stands for HTTP 500 (a failure set by a test).
	 */
	private synchronized Object answer(HTTPValues service, Map<String, String> params) throws Exception {
		calls.merge(service, 1, Integer::sum);
		Integer failure = failures.get(service);
		if (failure != null) {
			if (failure == HTTP_ERROR) {
				return null;
			}
			throw new Refusal(failure, "failure set by a test");
		}
		Object answer = services.get(service).answer(state, params);
		if (answer instanceof JSONObject) {
			((JSONObject) answer).put(HTTPValues.VAR_IN_JSON_ERROR.getString(), 0);
		}
		return answer;
	}

	/**
	 * Both picture services fetch the full URLs under img/, so SERVICE_DOWNLOAD_IMG answers them.
	 * The app sets the picture services' strings to those URLs, so no path matches them.
	 */
	private HTTPValues serviceOf(String path) {
		if (path.startsWith(PICTURES)) {
			return HTTPValues.SERVICE_DOWNLOAD_IMG;
		}
		for (HTTPValues service : services.keySet()) {
			if (path.equals(service.getString())) {
				return service;
			}
		}
		return null;
	}

	static void readParams(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
