// Stand-in for Twitter as twitter4j reaches it: OAuth 1.0a sign-in and status updates.
package com.miviza.wofa.server;

import com.miviza.wofa.enums.HTTPValues;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Twitter at the addresses of twitter4j's settings (twitter4j.properties on the class path),
 * loopback only, on a server of its own. The OAuth 1.0a exchange as twitter4j runs it: a request
 * token for the app's consumer key and a callback; the authentication page, where the stand-in
 * user signs in at once and is sent on to the callback with a verifier; the access token for the
 * request token and its verifier (once); then statuses/update with that access token. The OAuth
 * parameters (Authorization header and form) are checked, signatures are not. Anything refused
 * gets HTTP 401.
 */
public class TwitterStandIn {

	private interface Step {
		void answer(HttpExchange exchange, Map<String, String> params) throws Exception;
	}

	private static final String TOKEN = "oauth_token";
	private static final String SECRET = "oauth_token_secret";

	/** The statuses posted, oldest first **/
	public final List<String> statuses = new CopyOnWriteArrayList<>();

	private final Map<String, Step> steps = new HashMap<>();
	/** Request tokens issued: their callback URL **/
	private final Map<String, String> callbacks = new HashMap<>();
	/** Request tokens authorized: their verifier **/
	private final Map<String, String> verifiers = new HashMap<>();
	/** Access tokens issued: their secret **/
	private final Map<String, String> accessTokens = new HashMap<>();

	private TwitterStandIn(Properties settings) {
		steps.put(path(settings, "oauth.requestTokenURL"), this::requestToken);
		steps.put(path(settings, "oauth.authenticationURL"), this::authenticate);
		steps.put(path(settings, "oauth.authorizationURL"), this::authenticate);
		steps.put(path(settings, "oauth.accessTokenURL"), this::accessToken);
		steps.put(path(settings, "restBaseURL") + "statuses/update.json", this::update);
	}

	static TwitterStandIn start() throws IOException {
		Properties settings = StandInServer.settings("/twitter4j.properties");
		TwitterStandIn twitter = new TwitterStandIn(settings);
		StandInServer.listen(settings.getProperty("restBaseURL"), twitter::handle);
		return twitter;
	}

	/**
	 * Forgets all tokens and statuses.
	 */
	synchronized void reset() {
		statuses.clear();
		callbacks.clear();
		verifiers.clear();
		accessTokens.clear();
	}

	private static String path(Properties settings, String name) {
		return URI.create(settings.getProperty(name)).getPath();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			Step step = steps.get(exchange.getRequestURI().getPath());
			if (step == null) {
				StandInServer.send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			Map<String, String> params = new HashMap<>();
			StandInServer.readParams(exchange.getRequestURI().getRawQuery(), params);
			StandInServer.readParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if (authorization != null && authorization.startsWith("OAuth ")) {
				StandInServer.readParams(authorization.substring(6).replace("\"", "").replace(',', '&'), params);
			}
			step.answer(exchange, params);
		} catch (Exception e) {
			e.printStackTrace();
			StandInServer.send(exchange, 500, "text/plain", new byte[0]);
		} finally {
			exchange.close();
		}
	}

	private void requestToken(HttpExchange exchange, Map<String, String> params) throws IOException {
		String callback = params.get("oauth_callback");
		if (!fromTheApp(params) || callback == null) {
			refuse(exchange);
			return;
		}
		String token = UUID.randomUUID().toString();
		callbacks.put(token, callback);
		form(exchange, TOKEN + "=" + token + "&" + SECRET + "=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
	}

	/**
	 * The page the browser opens: the stand-in user signs in and authorizes the app at once, and the
	 * page sends the browser on to the callback URL with the verifier.
	 */
	private void authenticate(HttpExchange exchange, Map<String, String> params) throws IOException {
		String token = params.get(TOKEN);
		if (!callbacks.containsKey(token)) {
			refuse(exchange);
			return;
		}
		String verifier = UUID.randomUUID().toString();
		verifiers.put(token, verifier);
		exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?" + TOKEN + "=" + token + "&"
				+ HTTPValues.TWITTER_KEY_OAUTH_VERIFIER_VAR.getString() + "=" + verifier);
		StandInServer.send(exchange, 302, "text/html", new byte[0]);
	}

	private void accessToken(HttpExchange exchange, Map<String, String> params) throws IOException {
		String requestToken = params.get(TOKEN);
		String verifier = verifiers.get(requestToken);
		if (!fromTheApp(params) || verifier == null
				|| !verifier.equals(params.get(HTTPValues.TWITTER_KEY_OAUTH_VERIFIER_VAR.getString()))) {
			refuse(exchange);
			return;
		}
		callbacks.remove(requestToken);
		verifiers.remove(requestToken);
		String token = UUID.randomUUID().toString();
		accessTokens.put(token, UUID.randomUUID().toString());
		form(exchange, TOKEN + "=" + token + "&" + SECRET + "=" + accessTokens.get(token));
	}

	private void update(HttpExchange exchange, Map<String, String> params) throws Exception {
		String status = params.get("status");
		if (!fromTheApp(params) || !accessTokens.containsKey(params.get(TOKEN)) || status == null) {
			refuse(exchange);
			return;
		}
		statuses.add(status);
		byte[] body = new JSONObject().put("id", statuses.size()).put("text", status).toString()
				.getBytes(StandardCharsets.UTF_8);
		StandInServer.send(exchange, 200, "application/json; charset=UTF-8", body);
	}

	private static boolean fromTheApp(Map<String, String> params) {
		return HTTPValues.TWITTER_CONSUMER_KEY_VAL.getString().equals(params.get("oauth_consumer_key"));
	}

	private static void form(HttpExchange exchange, String form) throws IOException {
		StandInServer.send(exchange, 200, "text/plain; charset=UTF-8", form.getBytes(StandardCharsets.UTF_8));
	}

	private static void refuse(HttpExchange exchange) throws IOException {
		StandInServer.send(exchange, 401, "application/json; charset=UTF-8",
				"{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}".getBytes(StandardCharsets.UTF_8));
	}
}
