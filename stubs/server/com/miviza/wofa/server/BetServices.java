// Part of the stand-in for the game server: the services of the bet screen (a bet on a player's
// next match, saved from the screen or on leaving it).
package com.miviza.wofa.server;

import com.miviza.wofa.enums.HTTPValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * A bet is kept as the app sends it (by zone) under game id + "/" + player id. While it is kept,
 * its tokens (the quantities) are taken from the user's coins and its super goals from his super
 * goals, as the bet screen counts them: a new bet first gives back those of the bet it replaces,
 * and an empty one ("") removes the bet. Betting is open while the match has not started and its
 * time to bet has not run out.
 */
class BetServices {

	static void register(StandInServer server) {
		server.register(HTTPValues.SERVICE_SEND_BET, BetServices::sendBet);
		server.register(HTTPValues.SERVICE_EXIT_AND_SEND_BET, BetServices::sendBet);
	}

	private static JSONObject sendBet(StandInState state, Map<String, String> params) throws JSONException {
		StandInUser user = state.user(params);
		String playerId = StandInServer.param(params, HTTPValues.VAR_OUT_JSON_BET_PLAYER_ID);
		JSONObject match = state.matches.get(StandInServer.param(params, HTTPValues.VAR_OUT_JSON_BET_GAME_ID));
		JSONObject player = state.players.get(playerId);
		if (match == null || player == null || !user.players.contains(playerId) || !GameServices.plays(match, player)) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST, "no match of this player");
		}
		if (!GameServices.status(match).equals(HTTPValues.VAL_IN_JSON_GAME_STATUS_NOT_STARTED.getString())
				|| match.getLong("betSeconds") <= GameServices.elapsed(state)) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST, HTTPValues.VAL_ERROR_IN_SET_BET.getString());
		}
		String key = match.getString("id") + "/" + playerId;
		String sent = StandInServer.param(params, HTTPValues.VAR_OUT_JSON_BET_BETS);
		JSONObject bet = sent.isEmpty() ? new JSONObject() : new JSONObject(sent);
		int[] kept = cost(user.bets.get(key));
		int[] asked = cost(bet);
		int coins = user.coins + kept[0] - asked[0];
		int superGoals = user.superGoals + kept[1] - asked[1];
		if (coins < 0 || superGoals < 0) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST, "not enough coins or super goals");
		}
		user.coins = coins;
		user.superGoals = superGoals;
		if (bet.length() == 0) {
			user.bets.remove(key);
		} else {
			user.bets.put(key, bet);
		}
		return new JSONObject().put(HTTPValues.VAR_IN_JSON_USER.getString(), user.toJson());
	}

	/**
	 * The tokens and the super goals a bet holds (none for no bet).
	 */
	private static int[] cost(JSONObject bet) throws JSONException {
		int[] cost = new int[2];
		for (Iterator<String> zones = bet == null ? null : bet.keys(); zones != null && zones.hasNext();) {
			JSONArray zone = bet.getJSONArray(zones.next());
			for (int i = 0; i < zone.length(); i++) {
				JSONObject entry = zone.getJSONObject(i);
				cost[0] += entry.getInt(HTTPValues.VAR_OUT_JSON_BET_QTY.getString());
				if (entry.optBoolean(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL.getString())) {
					cost[1]++;
				}
			}
		}
		return cost;
	}
}
