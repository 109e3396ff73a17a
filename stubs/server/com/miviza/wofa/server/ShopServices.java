// Part of the stand-in for the game server: the services of the coin shop (packs, store purchases,
// super goals for coins, and coin requests between Facebook friends).
package com.miviza.wofa.server;

import com.miviza.wofa.enums.HTTPValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * The packs are those of sections superGoalPacks and coinPacks. A store purchase credits its coin
 * pack; a super-goal pack costs its price in coins. A coin request is kept by the friend asked;
 * accepting it moves coinRequestAmount coins from that friend to the user asking.
 */
class ShopServices {

	static void register(StandInServer server) {
		server.register(HTTPValues.SERVICE_GET_PACKS_BUY, ShopServices::packs);
		server.register(HTTPValues.SERVICE_NOTIFY_BUY, ShopServices::notifyBuy);
		server.register(HTTPValues.SERVICE_BUY_SUPER_GOALS, ShopServices::buySuperGoals);
		server.register(HTTPValues.SERVICE_ASK_COINS, ShopServices::askCoins);
		server.register(HTTPValues.SERVICE_GET_COIN_REQUESTS, ShopServices::coinRequests);
		server.register(HTTPValues.SERVICE_ACCEPT_COIN_REQ, (state, params) -> answerRequest(state, params, true));
		server.register(HTTPValues.SERVICE_DENY_COIN_REQ, (state, params) -> answerRequest(state, params, false));
	}

	private static JSONObject packs(StandInState state, Map<String, String> params) throws JSONException {
		state.user(params);
		JSONArray superGoals = new JSONArray();
		JSONArray superGoalPacks = state.data.getJSONArray("superGoalPacks");
		for (int i = 0; i < superGoalPacks.length(); i++) {
			JSONObject pack = superGoalPacks.getJSONObject(i);
			superGoals.put(new JSONObject().put(HTTPValues.VAR_IN_JSON_ID_PACK.getString(), pack.getInt("id"))
					.put(HTTPValues.VAR_IN_JSON_POINTS_PACK.getString(), pack.getInt("points"))
					.put(HTTPValues.VAR_IN_JSON_PRICE_PACK.getString(), pack.getInt("price")));
		}
		JSONArray coins = new JSONArray();
		JSONArray coinPacks = state.data.getJSONArray("coinPacks");
		for (int i = 0; i < coinPacks.length(); i++) {
			JSONObject pack = coinPacks.getJSONObject(i);
			coins.put(new JSONObject().put(HTTPValues.VAR_IN_JSON_GOOGLE_ID_PACK.getString(), pack.getString("sku"))
					.put(HTTPValues.VAR_IN_JSON_COINS.getString(), pack.getInt("coins"))
					.put(HTTPValues.VAR_IN_JSON_IMAGE_NUM.getString(), pack.getInt("image"))
					.put(HTTPValues.VAR_IN_JSON_PRICE_PACK.getString(), pack.getInt("price")));
		}
		return new JSONObject().put(HTTPValues.VAR_IN_JSON_SUPER_GOAL_PACKS.getString(), superGoals)
				.put(HTTPValues.VAR_IN_JSON_COINS_PACKS.getString(), coins);
	}

	/**
	 * The coins of the pack of the product bought are credited; refused for an unknown product or
	 * a purchase without its store token.
	 */
	private static JSONObject notifyBuy(StandInState state, Map<String, String> params) throws JSONException {
		StandInUser user = state.user(params);
		String sku = StandInServer.param(params, HTTPValues.VAR_OUT_JSON_BUY_COINS_ANDROID_PRODUCT_ID);
		JSONObject pack = find(state.data.getJSONArray("coinPacks"), "sku", sku);
		if (pack == null || StandInServer.param(params, HTTPValues.VAR_OUT_JSON_BUY_COINS_ANDROID_TOKEN_ID).isEmpty()) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST, "no purchase of a coin pack: " + sku);
		}
		user.coins += pack.getInt("coins");
		return new JSONObject().put(HTTPValues.VAR_IN_JSON_USER.getString(), user.toJson())
				.put(HTTPValues.VAR_IN_JSON_COINS.getString(), pack.getInt("coins"));
	}

	/**
	 * The pack's price in coins for its super goals; refused when the user has too few coins.
	 */
	private static JSONObject buySuperGoals(StandInState state, Map<String, String> params) throws JSONException {
		StandInUser user = state.user(params);
		JSONObject pack = find(state.data.getJSONArray("superGoalPacks"), "id",
				StandInServer.param(params, HTTPValues.VAR_OUT_JSON_BUY_COINS_SUPER_GOAL_PACK_ID));
		if (pack == null || user.coins < pack.getInt("price")) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST, "no pack, or too few coins");
		}
		user.coins -= pack.getInt("price");
		user.superGoals += pack.getInt("points");
		return new JSONObject().put(HTTPValues.VAR_IN_JSON_USER.getString(), user.toJson());
	}

	/**
	 * Each friend (by Facebook id) who plays gets a request from the user; other ids are passed over.
	 */
	private static JSONObject askCoins(StandInState state, Map<String, String> params) {
		StandInUser user = state.user(params);
		for (String fbId : StandInServer.param(params, HTTPValues.VAL_IN_JSON_ASK_COINS_FRIENDS_ID).split(",")) {
			for (StandInUser friend : state.users.values()) {
				if (!fbId.isEmpty() && fbId.equals(friend.fbId)) {
					friend.coinRequests.put(UUID.randomUUID().toString(), user.id);
				}
			}
		}
		return new JSONObject();
	}

	private static JSONObject coinRequests(StandInState state, Map<String, String> params) throws JSONException {
		StandInUser user = state.user(params);
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> request : user.coinRequests.entrySet()) {
			StandInUser asker = state.users.get(request.getValue());
			list.put(new JSONObject().put(HTTPValues.VAR_IN_JSON_SPLASH_ID.getString(), request.getKey())
					.put(HTTPValues.VAR_IN_JSON_PLAYER_NAME.getString(), asker.firstName + " " + asker.lastName)
					.put(HTTPValues.VAR_IN_JSON_USER_REGISTER.getString(), asker.fbId));
		}
		return new JSONObject().put(HTTPValues.VAL_IN_JSON_COINS_REQS.getString(), list)
				.put(HTTPValues.VAL_IN_JSON_COINS_REQS_AMOUNT.getString(), state.data.getInt("coinRequestAmount"));
	}

	/**
	 * Drops the request; accepted, it gives its amount to the user asking. Refused for an unknown
	 * request, or an accept with too few coins (the request then stays).
	 */
	private static JSONObject answerRequest(StandInState state, Map<String, String> params, boolean accept)
			throws JSONException {
		StandInUser user = state.user(params);
		String id = StandInServer.param(params, HTTPValues.VAL_IN_JSON_COINS_ACCEPT_REQ_ID);
		int amount = state.data.getInt("coinRequestAmount");
		if (!user.coinRequests.containsKey(id) || (accept && user.coins < amount)) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST, "no such request, or too few coins");
		}
		StandInUser asker = state.users.get(user.coinRequests.remove(id));
		if (accept) {
			user.coins -= amount;
			asker.coins += amount;
		}
		return new JSONObject();
	}

	private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString(key).equals(value)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}
}
