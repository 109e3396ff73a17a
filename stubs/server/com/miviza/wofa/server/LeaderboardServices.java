// Part of the stand-in for the game server: the services of the status screen (world and friends
// leaderboards).
package com.miviza.wofa.server;

import com.miviza.wofa.enums.HTTPValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Ranks users by experience, most first (equal experience keeps the order the server holds them
 * in). The world board ranks all users; the friends board ranks the users whose Facebook ids are
 * sent, with the caller. Each answers the caller's level and rank, the rows around the caller and
 * the top rows.
 */
class LeaderboardServices {

	/** Rows on the top list **/
	private static final int TOP = 10;
	/** Rows above and below the caller on the list around them **/
	private static final int NEAR = 2;

	static void register(StandInServer server) {
		server.register(HTTPValues.SERVICE_GET_LEADERBOARD, LeaderboardServices::world);
		server.register(HTTPValues.SERVICE_GET_LEADERBOARD_FRIENDS, LeaderboardServices::friends);
	}

	private static JSONObject world(StandInState state, Map<String, String> params) throws JSONException {
		return board(state.user(params), new ArrayList<>(state.users.values()));
	}

	private static JSONObject friends(StandInState state, Map<String, String> params) throws JSONException {
		StandInUser caller = state.user(params);
		List<String> fbIds = Arrays.asList(StandInServer.param(params, HTTPValues.VAR_OUT_JSON_LEADERBOARD_FB_FRIENDS).split(","));
		List<StandInUser> among = new ArrayList<>();
		for (StandInUser user : state.users.values()) {
			if (user == caller || !user.fbId.isEmpty() && fbIds.contains(user.fbId)) {
				among.add(user);
			}
		}
		return board(caller, among);
	}

	private static JSONObject board(StandInUser caller, List<StandInUser> among) throws JSONException {
		among.sort((a, b) -> b.experience - a.experience);
		int me = among.indexOf(caller);
		JSONArray near = new JSONArray();
		for (int i = Math.max(0, me - NEAR); i <= Math.min(among.size() - 1, me + NEAR); i++) {
			near.put(row(among.get(i), i + 1));
		}
		JSONArray top = new JSONArray();
		for (int i = 0; i < Math.min(TOP, among.size()); i++) {
			top.put(row(among.get(i), i + 1));
		}
		return new JSONObject()
				.put(HTTPValues.VAR_IN_JSON_USER.getString(),
						new JSONObject().put(HTTPValues.VAR_IN_JSON_BET_LEVEL.getString(), caller.level()))
				.put(HTTPValues.VAL_IN_JSON_RANK.getString(), me + 1)
				.put(HTTPValues.VAL_IN_JSON_LEADERBOARD.getString(), near)
				.put(HTTPValues.VAL_IN_JSON_LEADERBOARD_TOP.getString(), top);
	}

	/**
	 * A row names the user by id (the app marks its own row by it) and by full name, "" for a
	 * guest without one.
	 */
	private static JSONObject row(StandInUser user, int rank) throws JSONException {
		return new JSONObject()
				.put(HTTPValues.VAR_IN_JSON_BET_LEVEL.getString(), user.level())
				.put(HTTPValues.VAR_IN_JSON_NOTIF_USER_NAME.getString(), (user.firstName + " " + user.lastName).trim())
				.put(HTTPValues.VAL_IN_JSON_RANK.getString(), rank)
				.put(HTTPValues.VAR_IN_JSON_USER_REGISTER.getString(), user.id);
	}
}
