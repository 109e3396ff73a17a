// Part of the stand-in for the game server: the services of Facebook sign-in (register, and the
// choice between a guest and a Facebook account that both hold progress).
package com.miviza.wofa.server;

import com.miviza.wofa.enums.HTTPValues;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A Facebook id belongs to one account. The guest is named by VAR_OUT_JSON_DEVICE_ID and
 * VAR_OUT_JSON_DEVICE_TOKEN (both "" when none). An account holds progress once it owns players.
 * Where two accounts meet, the winner takes the Facebook id and the loser is dropped.
 */
class FacebookServices {

	static void register(StandInServer server) {
		server.register(HTTPValues.SERVICE_FACEBOOK_REGISTER, FacebookServices::facebookRegister);
		server.register(HTTPValues.SERVICE_FACEBOOK_MERGE_SELECT, (state, params) -> select(state, params, true));
		server.register(HTTPValues.SERVICE_GUEST_MERGE_SELECT, (state, params) -> select(state, params, false));
	}

	/**
	 * Without a guest: the account of the Facebook id, a new one the first time. With a guest:
	 * the guest takes the Facebook id unless another account holds it; then the one with
	 * progress wins, and when both hold progress the answer is the conflict, with no user.
	 */
	private static JSONObject facebookRegister(StandInState state, Map<String, String> params) throws JSONException {
		StandInUser guest = guest(state, params);
		StandInUser linked = linked(state, params);
		if (guest == null) {
			return win(state, linked != null ? linked : state.newGuest(), null, params);
		}
		if (linked == null || linked == guest || linked.players.isEmpty()) {
			return win(state, guest, linked, params);
		}
		if (guest.players.isEmpty()) {
			return win(state, linked, guest, params);
		}
		return new JSONObject().put(HTTPValues.VAR_IN_JSON_ACCOUNT_CONFLICT.getString(), new JSONObject()
				.put(HTTPValues.VAR_IN_JSON_ACCOUNT_INFO_FACEBOOK.getString(), info(linked))
				.put(HTTPValues.VAR_IN_JSON_ACCOUNT_INFO_GUEST.getString(), info(guest)));
	}

	/**
	 * The user's choice in a conflict: the Facebook account or the guest wins.
	 */
	private static JSONObject select(StandInState state, Map<String, String> params, boolean facebook)
			throws JSONException {
		StandInUser guest = guest(state, params);
		StandInUser linked = linked(state, params);
		if (guest == null || linked == null) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST, "no guest and Facebook account to choose from");
		}
		return facebook ? win(state, linked, guest, params) : win(state, guest, linked, params);
	}

	/**
	 * The winner gets the Facebook id and profile sent; the loser, unless it is the winner, is
	 * dropped. The answer is the winner.
	 */
	private static JSONObject win(StandInState state, StandInUser winner, StandInUser loser, Map<String, String> params)
			throws JSONException {
		if (loser != null && loser != winner) {
			state.users.remove(loser.id);
		}
		winner.guest = false;
		winner.fbId = StandInServer.param(params, HTTPValues.VAR_OUT_JSON_FB_ID);
		winner.firstName = StandInServer.param(params, HTTPValues.VAR_OUT_JSON_FB_FIRST_NAME);
		winner.lastName = StandInServer.param(params, HTTPValues.VAR_OUT_JSON_FB_LAST_NAME);
		winner.email = StandInServer.param(params, HTTPValues.VAR_OUT_JSON_FB_EMAIL);
		return new JSONObject().put(HTTPValues.VAR_IN_JSON_USER.getString(), winner.toJson());
	}

	/**
	 * The guest sent, null when none; refused when unknown or the token differs.
	 */
	private static StandInUser guest(StandInState state, Map<String, String> params) {
		String id = StandInServer.param(params, HTTPValues.VAR_OUT_JSON_DEVICE_ID);
		if (id.isEmpty()) {
			return null;
		}
		StandInUser guest = state.users.get(id);
		if (guest == null || !guest.token.equals(StandInServer.param(params, HTTPValues.VAR_OUT_JSON_DEVICE_TOKEN))) {
			throw new StandInServer.Refusal(StandInServer.UNKNOWN_USER, "unknown user or token");
		}
		return guest;
	}

	/**
	 * The account that holds the Facebook id sent, or null; refused without an id.
	 */
	private static StandInUser linked(StandInState state, Map<String, String> params) {
		String fbId = StandInServer.param(params, HTTPValues.VAR_OUT_JSON_FB_ID);
		if (fbId.isEmpty()) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST, "no Facebook id");
		}
		for (StandInUser user : state.users.values()) {
			if (user.fbId.equals(fbId)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * An account as the conflict shows it: coins, experience and number of players, as text.
	 */
	private static JSONObject info(StandInUser user) throws JSONException {
		return new JSONObject()
				.put(HTTPValues.VAR_IN_JSON_USER_MONEY.getString(), String.valueOf(user.coins))
				.put(HTTPValues.VAR_IN_JSON_USER_EXPERIENCE.getString(), String.valueOf(user.experience))
				.put(HTTPValues.VAR_IN_JSON_USER_NUM_PLAYERS.getString(), String.valueOf(user.players.size()));
	}
}
