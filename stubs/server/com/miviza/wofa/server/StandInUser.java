// Part of the stand-in for the game server: one user as the server keeps it.
package com.miviza.wofa.server;

import com.miviza.wofa.enums.HTTPValues;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A user of the game. Coins are the betting tokens the app shows as MONEY. Bets and five-minute
 * bets are kept per game and player, under the key game id + "/" + player id.
 */
public class StandInUser {

	public final String id;
	public final String token;
	public boolean guest = true;
	public String fbId = "";
	public String firstName = "";
	public String lastName = "";
	public String email = "";
	public int coins;
	public int experience;
	public int superGoals;
	/** True once the first two players are chosen and the gold one assigned **/
	public boolean firstPlayersConfig;
	/** Ids of the players owned **/
	public final List<String> players = new ArrayList<>();
	public String pushDeviceId = "";
	/** Bets by zone as the app sends them (VAR_OUT_JSON_BET_BETS), per game and player **/
	public final Map<String, JSONObject> bets = new HashMap<>();
	/** Five-minute bets per game and player: the time (ms) each one ends **/
	public final Map<String, Long> fiveMinuteBets = new HashMap<>();
	/** In the shape of SERVICE_GET_NOTIFICATIONS' items, newest last **/
	public final List<JSONObject> notifications = new ArrayList<>();
	/** Coin requests to this user: request id to the id of the user asking **/
	public final Map<String, String> coinRequests = new LinkedHashMap<>();

	StandInUser(String id, String token) {
		this.id = id;
		this.token = token;
	}

	/**
	 * The level as the app computes it from experience: 0 up to 9, then one more each 30 (10 to
	 * 39 is level 1).
	 */
	int level() {
		return experience <= 9 ? 0 : (experience - 10) / 30 + 1;
	}

	/**
	 * The user object the app keeps (VAR_IN_JSON_USER).
	 */
	JSONObject toJson() throws JSONException {
		return new JSONObject()
				.put(HTTPValues.VAR_IN_JSON_USER_ID.getString(), id)
				.put(HTTPValues.VAR_IN_JSON_USER_TOKEN.getString(), token)
				.put(HTTPValues.VAR_IN_JSON_USER_FIRST_PLAYERS_CONFIG.getString(), firstPlayersConfig)
				.put(HTTPValues.VAR_IN_JSON_MONEY.getString(), coins)
				.put(HTTPValues.VAR_IN_JSON_EXPERIENCE.getString(), experience)
				.put(HTTPValues.VAR_IN_JSON_SUPER_GOALS.getString(), superGoals);
	}
}
