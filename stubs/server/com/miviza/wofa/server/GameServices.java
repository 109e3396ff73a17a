// Part of the stand-in for the game server: the services of the home screen and the matches (the
// user's players with their last and next match, a match's status with goals, bets and win
// reports, the push device).
package com.miviza.wofa.server;

import com.miviza.wofa.enums.GeneralValues;
import com.miviza.wofa.enums.HTTPValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * A player's next match is the one of his club that has not finished; his last match the latest
 * finished one. Scores count the goals of each club's players. Win reports of a finished match are
 * worked out from the user's bet on the player and his goals, with the rules of section winReport.
 */
class GameServices {

	static void register(StandInServer server) {
		server.register(HTTPValues.SERVICE_GET_HOME_PLAYERS, GameServices::homePlayers);
		server.register(HTTPValues.SERVICE_GET_GAME_STATUS, GameServices::gameStatus);
		server.register(HTTPValues.SERVICE_REGISTER_PUSH_DEVICE, GameServices::registerPushDevice);
	}

	private static JSONObject homePlayers(StandInState state, Map<String, String> params) throws JSONException {
		StandInUser user = state.user(params);
		JSONArray list = new JSONArray();
		for (String id : user.players) {
			JSONObject player = state.players.get(id);
			JSONObject json = state.playerJson(player);
			JSONObject next = null;
			JSONObject last = null;
			for (JSONObject match : state.matches.values()) {
				if (!plays(match, player)) {
					continue;
				}
				if (!status(match).equals(HTTPValues.VAL_IN_JSON_GAME_STATUS_FINISHED.getString())) {
					next = match;
				} else if (last == null || match.getLong("startSeconds") > last.getLong("startSeconds")) {
					last = match;
				}
			}
			if (next != null) {
				json.put(HTTPValues.VAR_IN_JSON_NEXT_GAME.getString(), gameInfo(state, next)
						.put(HTTPValues.VAR_IN_JSON_TIME_LEFT_START.getString(), next.getLong("startSeconds") - elapsed(state))
						.put(HTTPValues.VAR_IN_JSON_SCHEDULED_AT.getString(), scheduledAt(state, next)));
			}
			if (last != null) {
				json.put(HTTPValues.VAR_IN_JSON_LAST_GAME.getString(), gameInfo(state, last));
			}
			list.put(json);
		}
		int unread = 0;
		for (JSONObject notification : user.notifications) {
			if (notification.optBoolean(HTTPValues.VAR_IN_JSON_NOTIF_IS_NEW.getString())) {
				unread++;
			}
		}
		return new JSONObject().put(HTTPValues.VAR_IN_JSON_PLAYER_LIST.getString(), list)
				.put(HTTPValues.VAR_IN_JSON_USER.getString(), user.toJson())
				.put(HTTPValues.VAR_IN_JSON_UNREAD_NOTIF.getString(), unread);
	}

	/**
	 * The match of the game id for the player the user owns: its info, the user's bet on him, his
	 * goals, the running five-minute bet, and, when finished, the win reports.
	 */
	private static JSONObject gameStatus(StandInState state, Map<String, String> params) throws JSONException {
		StandInUser user = state.user(params);
		String playerId = StandInServer.param(params, HTTPValues.VAR_OUT_JSON_PLAYER_ID);
		JSONObject match = state.matches.get(StandInServer.param(params, HTTPValues.VAR_OUT_JSON_GAME_ID));
		JSONObject player = state.players.get(playerId);
		if (match == null || player == null || !user.players.contains(playerId) || !plays(match, player)) {
			throw new StandInServer.Refusal(StandInServer.BAD_REQUEST, "no match of this player");
		}
		String key = match.getString("id") + "/" + playerId;
		JSONObject bet = user.bets.containsKey(key) ? user.bets.get(key) : new JSONObject();
		JSONObject goals = new JSONObject();
		JSONArray scored = match.getJSONArray("goals");
		for (int i = 0; i < scored.length(); i++) {
			JSONObject goal = scored.getJSONObject(i);
			if (goal.getString("player").equals(playerId)) {
				if (!goals.has(goal.getString("zone"))) {
					goals.put(goal.getString("zone"), new JSONArray());
				}
				goals.getJSONArray(goal.getString("zone")).put(new JSONObject()
						.put(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString(), goal.getInt("skill")));
			}
		}
		JSONObject answer = new JSONObject().put(HTTPValues.VAR_IN_JSON_USER.getString(), user.toJson())
				.put(HTTPValues.VAR_IN_JSON_GAME_INFO.getString(), gameInfo(state, match))
				.put(HTTPValues.VAR_IN_JSON_GOAL_BETS.getString(), bet)
				.put(HTTPValues.VAR_IN_JSON_GOAL_FROM_GAME.getString(), goals);
		String status = status(match);
		if (status.equals(HTTPValues.VAL_IN_JSON_GAME_STATUS_IN_COURSE.getString())) {
			Long until = user.fiveMinuteBets.get(key);
			long left = until == null ? 0 : (until - System.currentTimeMillis()) / 1000;
			if (left > 0) {
				answer.put(HTTPValues.VAR_IN_JSON_FIVE_MINUTES_BET.getString(), new JSONObject()
						.put(HTTPValues.VAR_IN_JSON_FIVE_MINUTES_BET_TIME_LEFT.getString(), left));
			}
		} else if (status.equals(HTTPValues.VAL_IN_JSON_GAME_STATUS_FINISHED.getString())) {
			winReports(state, match, player, bet, user.fiveMinuteBets.containsKey(key), answer);
		}
		return answer;
	}

	/**
	 * One report per goal of the player that the bet foresaw (zone and ability): its quantity times
	 * the zone multiplier, times the super-goal and five-minute ones when they apply. The game's
	 * report: the team-win bonus when his club won, and the money per goal he scored.
	 */
	private static void winReports(StandInState state, JSONObject match, JSONObject player, JSONObject bet,
			boolean fiveMinutes, JSONObject answer) throws JSONException {
		JSONObject rules = state.data.getJSONObject("winReport");
		JSONArray reports = new JSONArray();
		int total = 0;
		int goals = 0;
		JSONArray scored = match.getJSONArray("goals");
		for (int i = 0; i < scored.length(); i++) {
			JSONObject goal = scored.getJSONObject(i);
			if (!goal.getString("player").equals(player.getString("id"))) {
				continue;
			}
			goals++;
			JSONArray zone = bet.optJSONArray(goal.getString("zone"));
			for (int j = 0; zone != null && j < zone.length(); j++) {
				JSONObject entry = zone.getJSONObject(j);
				if (entry.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString()) != goal.getInt("skill")) {
					continue;
				}
				boolean superGoal = entry.optBoolean(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL.getString());
				int won = entry.getInt(HTTPValues.VAR_OUT_JSON_BET_QTY.getString()) * rules.getInt("zone")
						* (superGoal ? rules.getInt("superGoal") : 1) * (fiveMinutes ? rules.getInt("fiveMinutes") : 1);
				total += won;
				reports.put(new JSONObject()
						.put(HTTPValues.VAR_IN_JSON_WIN_REPORT_POINTS.getString(), new JSONObject()
								.put(HTTPValues.VAR_IN_JSON_WIN_REPORT_ZONE.getString(), rules.getString("zone"))
								.put(HTTPValues.VAR_IN_JSON_WIN_REPORT_SUPER_GOAL.getString(),
										superGoal ? rules.getString("superGoal") : "0")
								.put(HTTPValues.VAR_IN_JSON_WIN_REPORT_FIVE_MINS.getString(),
										fiveMinutes ? rules.getString("fiveMinutes") : "0")
								.put(HTTPValues.VAR_IN_JSON_WIN_REPORT_TOTAL.getString(), String.valueOf(won)))
						.put(HTTPValues.VAR_IN_JSON_WIN_REPORT_GOAL_BET.getString(), new JSONObject()
								.put(HTTPValues.VAR_IN_JSON_WIN_REPORT_ZONE.getString(), goal.getString("zone"))
								.put(HTTPValues.VAR_IN_JSON_WIN_REPORT_QTY.getString(),
										entry.getString(HTTPValues.VAR_OUT_JSON_BET_QTY.getString())))
						.put(HTTPValues.VAR_IN_JSON_WIN_REPORT_EXPERIENCE.getString(), rules.getString("experience")));
			}
		}
		String club = player.getString("club");
		boolean home = match.getString("home").equals(club);
		int own = score(state, match, home ? "home" : "away");
		int other = score(state, match, home ? "away" : "home");
		String teamWin = own > other ? rules.getString("teamWin") : "";
		int perGoal = goals * rules.getInt("goal");
		total += perGoal + (teamWin.isEmpty() ? 0 : Integer.parseInt(teamWin));
		answer.put(HTTPValues.VAR_IN_JSON_WIN_REPORT.getString(), reports)
				.put(HTTPValues.VAR_IN_JSON_WIN_REPORT_GAME.getString(), new JSONObject()
						.put(HTTPValues.VAR_IN_JSON_WIN_REPORT_TEAM_WIN.getString(), teamWin)
						.put(HTTPValues.VAR_IN_JSON_WIN_REPORT_PER_GOAL_MONEY.getString(), new JSONObject()
								.put(HTTPValues.VAR_IN_JSON_WIN_REPORT_TOTAL.getString(), perGoal)))
				.put(HTTPValues.VAR_IN_JSON_WIN_REPORT_TOTAL_GAME.getString(), total);
	}

	private static JSONObject registerPushDevice(StandInState state, Map<String, String> params) {
		state.user(params).pushDeviceId = StandInServer.param(params, HTTPValues.VAR_OUT_JSON_PUSH_DEVICE_ID);
		return new JSONObject();
	}

	private static JSONObject gameInfo(StandInState state, JSONObject match) throws JSONException {
		return new JSONObject().put(HTTPValues.VAR_IN_JSON_GAME_ID.getString(), match.getString("id"))
				.put(HTTPValues.VAR_IN_JSON_GAME_STATUS.getString(), status(match))
				.put(HTTPValues.VAR_IN_JSON_TIME_LEFT_BET.getString(),
						Math.max(0, match.getLong("betSeconds") - elapsed(state)))
				.put(HTTPValues.VAR_IN_JSON_HOME_TEAM_INFO.getString(), team(state, match, "home"))
				.put(HTTPValues.VAR_IN_JSON_AWAY_TEAM_INFO.getString(), team(state, match, "away"));
	}

	private static JSONObject team(StandInState state, JSONObject match, String side) throws JSONException {
		return new JSONObject()
				.put(HTTPValues.VAR_IN_JSON_SCORE.getString(), String.valueOf(score(state, match, side)))
				.put(HTTPValues.VAR_IN_JSON_SHIELD_URL.getString(),
						state.pictureURL(state.clubs.get(match.getString(side)).getString("shield")));
	}

	private static int score(StandInState state, JSONObject match, String side) throws JSONException {
		int score = 0;
		JSONArray goals = match.getJSONArray("goals");
		for (int i = 0; i < goals.length(); i++) {
			if (state.players.get(goals.getJSONObject(i).getString("player")).getString("club")
					.equals(match.getString(side))) {
				score++;
			}
		}
		return score;
	}

	static boolean plays(JSONObject match, JSONObject player) throws JSONException {
		return match.getString("home").equals(player.getString("club"))
				|| match.getString("away").equals(player.getString("club"));
	}

	static String status(JSONObject match) throws JSONException {
		return HTTPValues.valueOf(match.getString("status")).getString();
	}

	/** Seconds since the server loaded its data, which the match times count from **/
	static long elapsed(StandInState state) {
		return (System.currentTimeMillis() - state.loadedAt) / 1000;
	}

	private static String scheduledAt(StandInState state, JSONObject match) throws JSONException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone(GeneralValues.TIME_ZONE_FROM_SERVER.getString()));
		return format.format(new Date(state.loadedAt + match.getLong("startSeconds") * 1000));
	}
}
