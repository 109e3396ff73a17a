// Part of the stand-in for the game server: the services of registration (initial players, guest
// login, the two first players).
package com.miviza.wofa.server;

import com.miviza.wofa.enums.HTTPValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The players offered at registration, the guest login, and the first players of a user: a bronze
 * and a silver pick, and a gold player the server assigns.
 */
class RegisterServices {

	private static final Random RANDOM = new Random();

	static void register(StandInServer server) {
		server.register(HTTPValues.SERVICE_GET_INITIAL_PLAYERS, RegisterServices::initialPlayers);
		server.register(HTTPValues.SERVICE_LOGIN_GUEST, RegisterServices::loginGuest);
		server.register(HTTPValues.SERVICE_REGISTER_TWO_FIRST_PLAYERS, RegisterServices::twoFirstPlayers);
	}

	private static JSONObject initialPlayers(StandInState state, Map<String, String> params) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject player : state.initialPlayers()) {
			list.put(state.playerJson(player));
		}
		return new JSONObject().put(HTTPValues.VAR_IN_JSON_PLAYER_LIST.getString(), list);
	}

	/**
	 * The user of the id sent, when the server holds it; otherwise a new guest.
	 */
	private static JSONObject loginGuest(StandInState state, Map<String, String> params) throws JSONException {
		StandInUser user = state.users.get(StandInServer.param(params, HTTPValues.VAR_OUT_JSON_GUEST_LOGIN_DEVICE_ID));
		if (user == null) {
			user = state.newGuest();
		}
		return new JSONObject().put(HTTPValues.VAR_IN_JSON_USER.getString(), user.toJson());
	}

	/**
	 * The picks become the user's players with a gold player drawn from the initial list.
	 */
	private static JSONObject twoFirstPlayers(StandInState state, Map<String, String> params) throws JSONException {
		StandInUser user = state.user(params);
		String bronze = pick(state, params, HTTPValues.VAR_OUT_JSON_INITIAL_BRONZE, 1);
		String silver = pick(state, params, HTTPValues.VAR_OUT_JSON_INITIAL_SILVER, 2);
		List<JSONObject> golds = new ArrayList<>();
		for (JSONObject player : state.initialPlayers()) {
			if (player.getInt("category") == 3) {
				golds.add(player);
			}
		}
		JSONObject gold = golds.get(RANDOM.nextInt(golds.size()));
		user.players.clear();
		user.players.add(bronze);
		user.players.add(silver);
		user.players.add(gold.getString("id"));
		user.firstPlayersConfig = true;
		return new JSONObject().put(HTTPValues.VAR_IN_JSON_GOLD_PLAYER.getString(), state.playerJson(gold));
	}

	/**
	 * The id of the player picked, refused unless it is one of the given category.
	 */
	private static String pick(StandInState state, Map<String, String> params, HTTPValues name, int category) {
		String id = StandInServer.param(params, name);
		JSONObject player = state.players.get(id);
		if (player == null || player.optInt("category") != category) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST,
					name.getString() + " is no player of category " + category);
		}
		return id;
	}
}
