// Part of the stand-in for the game server: the services of the transfer centre (the players for
// sale, buying and selling a player).
package com.miviza.wofa.server;

import com.miviza.wofa.enums.HTTPValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The players for sale are those the user does not own, by category. A buy takes the player's
 * price in coins, or his level price when bought by level, which the user's level must reach; a
 * sell gives his sell price back.
 */
class TransferServices {

	static void register(StandInServer server) {
		server.register(HTTPValues.SERVICE_GET_BUYABLE_PLAYERS, TransferServices::buyablePlayers);
		server.register(HTTPValues.SERVICE_GET_BUYABLE_PLAYERS_REFRESH, TransferServices::buyablePlayers);
		server.register(HTTPValues.SERVICE_BUY_PLAYER_ONLY_COINS, (state, params) -> buy(state, params, false));
		server.register(HTTPValues.SERVICE_BUY_PLAYER_LEVEL_AND_COINS, (state, params) -> buy(state, params, true));
		server.register(HTTPValues.SERVICE_SELL_PLAYERS, TransferServices::sell);
	}

	private static JSONObject buyablePlayers(StandInState state, Map<String, String> params) throws JSONException {
		StandInUser user = state.user(params);
		List<JSONObject> forSale = new ArrayList<>();
		for (JSONObject player : state.players.values()) {
			if (!user.players.contains(player.getString("id"))) {
				forSale.add(player);
			}
		}
		forSale.sort(Comparator.comparingInt(player -> player.optInt("category")));
		JSONArray list = new JSONArray();
		for (JSONObject player : forSale) {
			list.put(state.playerJson(player));
		}
		return new JSONObject().put(HTTPValues.VAR_IN_JSON_PLAYER_LIST.getString(), list)
				.put(HTTPValues.VAR_IN_JSON_USER.getString(), user.toJson());
	}

	private static JSONObject buy(StandInState state, Map<String, String> params, boolean byLevel)
			throws JSONException {
		StandInUser user = state.user(params);
		String id = StandInServer.param(params, HTTPValues.VAR_OUT_BUY_PLAYER_ID);
		JSONObject player = state.players.get(id);
		if (player == null || user.players.contains(id)) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST, "player not for sale");
		}
		if (byLevel && user.level() < player.getInt("level")) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST, "level too low");
		}
		int price = player.getInt(byLevel ? "levelPrice" : "buyPrice");
		if (user.coins < price) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST, "not enough coins");
		}
		user.coins -= price;
		user.players.add(id);
		return new JSONObject();
	}

	private static JSONObject sell(StandInState state, Map<String, String> params) throws JSONException {
		StandInUser user = state.user(params);
		String id = StandInServer.param(params, HTTPValues.VAR_OUT_SELL_PLAYER_ID);
		if (!user.players.remove(id)) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST, "player not owned");
		}
		user.coins += state.players.get(id).getInt("sellPrice");
		return new JSONObject();
	}
}
