// Part of the stand-in for the game server: the services of a match in course (the five-minute
// double bet).
package com.miviza.wofa.server;

import com.miviza.wofa.enums.GeneralValues;
import com.miviza.wofa.enums.HTTPValues;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A five-minute bet costs VALUE_DOUBLE_BET_COINS coins and runs TIME_DOUBLE_BET_COUNT ms from
 * the call, on a match in course only.
 */
class LiveServices {

	static void register(StandInServer server) {
		server.register(HTTPValues.SERVICE_SET_FIVE_MINUTES_BET, LiveServices::fiveMinutesBet);
	}

	private static JSONObject fiveMinutesBet(StandInState state, Map<String, String> params) throws JSONException {
		StandInUser user = state.user(params);
		String gameId = StandInServer.param(params, HTTPValues.VAR_OUT_JSON_BET_5_MINS_GAME_ID);
		JSONObject match = state.matches.get(gameId);
		if (match == null || !GameServices.status(match).equals(HTTPValues.VAL_IN_JSON_GAME_STATUS_IN_COURSE.getString())) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST, "the match is not in course");
		}
		int cost = GeneralValues.VALUE_DOUBLE_BET_COINS.getInteger();
		if (user.coins < cost) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST, "not enough coins");
		}
		user.coins -= cost;
		user.fiveMinuteBets.put(gameId + "/" + StandInServer.param(params, HTTPValues.VAR_OUT_JSON_BET_5_MINS_PLAYER_ID),
				System.currentTimeMillis() + GeneralValues.TIME_DOUBLE_BET_COUNT.getInteger());
		return new JSONObject();
	}
}
