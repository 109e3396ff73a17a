// Stand-in for the Facebook SDK's GraphRequest: "me" and "me/friends" answer from the stand-in
// user and friends in standin-users.json, on the main thread; a POST to "me/feed" is kept in feed.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GraphRequest {

	/**
	 * The posts made to the stand-in user's feed, oldest first: the parameters of each.
	 */
	public static final List<Bundle> feed = new ArrayList<>();

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
			HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken,
			final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	/**
	 * The stand-in answers with all the fields it has, whatever fields are asked.
	 */
	public void setParameters(Bundle parameters) {
	}

	/**
	 * A request without a callback is made all the same.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject answer = answer();
				if (callback != null) {
					callback.onCompleted(new GraphResponse(answer));
				}
			}
		});
	}

	private JSONObject answer() {
		if (accessToken == null) {
			return null;
		}
		if (httpMethod == HttpMethod.POST) {
			return post();
		}
		if (graphPath.equals("me")) {
			return StandInUsers.read().optJSONObject("me");
		}
		if (graphPath.equals("me/friends")) {
			return StandInUsers.read().optJSONObject("friends");
		}
		return null;
	}

	/**
	 * Only "me/feed" takes posts, and only with the publish_actions permission; the answer is the
	 * new post's id.
	 */
	private JSONObject post() {
		if (!graphPath.equals("me/feed") || !accessToken.getPermissions().contains("publish_actions")) {
			return null;
		}
		feed.add(parameters);
		return new JSONObject(Collections.singletonMap("id",
				StandInUsers.read().optJSONObject("me").optString("id") + "_" + feed.size()));
	}
}
