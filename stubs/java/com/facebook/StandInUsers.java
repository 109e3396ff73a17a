// Stand-in data for the Facebook SDK stand-ins: the one stand-in user, their token and friends,
// read from standin-users.json beside this class on the class path.
package com.facebook;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInUsers {

	/** Set by tests to stand for a user without friends: "friends" then holds none **/
	public static boolean noFriends;

	private StandInUsers() {
	}

	/**
	 * A fresh copy on each call: "token", "me" (id, first_name, last_name, email) and "friends"
	 * ({"data": [{id, name, first_name}, ...]}, as Graph's me/friends).
	 */
	public static JSONObject read() {
		try (InputStream in = StandInUsers.class.getResourceAsStream("standin-users.json")) {
			JSONObject users = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			if (noFriends) {
				users.getJSONObject("friends").put("data", new JSONArray());
			}
			return users;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("standin-users.json", e);
		}
	}
}
