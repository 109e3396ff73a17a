// Part of the stand-in for the game server: its state in memory, loaded from standin-data.json.
package com.miviza.wofa.server;

import com.miviza.wofa.enums.HTTPValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the server holds: the starting data (catalog sections by id), the users, and the clicks per
 * splash ad. The wire shapes shared by several areas are built here.
 */
class StandInState {

	/** The starting data file as read; services read its sections **/
	final JSONObject data;
	final Map<String, JSONObject> clubs;
	final Map<String, JSONObject> countries;
	final Map<String, JSONObject> players;
	final Map<String, JSONObject> matches;
	final Map<String, StandInUser> users = new LinkedHashMap<>();
	final Map<Integer, Integer> adClicks = new HashMap<>();
	/** The one picture served for every picture URL **/
	final byte[] picture;
	/** The data's seconds (betSeconds, startSeconds...) count from here **/
	final long loadedAt = System.currentTimeMillis();
	private final String url;
	private int lastUserNumber;

	StandInState(String url) throws Exception {
		this.url = url;
		data = new JSONObject(new String(Files.readAllBytes(new File(StandInServer.DIR, "standin-data.json").toPath()),
				StandardCharsets.UTF_8));
		picture = Files.readAllBytes(new File(StandInServer.DIR, "placeholder.png").toPath());
		clubs = byId(data.getJSONArray("clubs"));
		countries = byId(data.getJSONArray("countries"));
		players = byId(data.getJSONArray("players"));
		matches = byId(data.getJSONArray("matches"));
		JSONArray others = data.getJSONArray("users");
		for (int i = 0; i < others.length(); i++) {
			JSONObject other = others.getJSONObject(i);
			StandInUser user = new StandInUser(other.getString("id"), UUID.randomUUID().toString());
			user.fbId = other.optString("fbId");
			user.guest = user.fbId.isEmpty();
			user.firstName = other.optString("firstName");
			user.lastName = other.optString("lastName");
			user.coins = other.getInt("coins");
			user.experience = other.getInt("experience");
			users.put(user.id, user);
		}
		lastUserNumber = users.size();
	}

	/**
	 * The user the request names by VAR_OUT_JSON_USER_ID and VAR_OUT_JSON_TOKEN; refused when
	 * unknown or the token differs.
	 */
	StandInUser user(Map<String, String> params) {
		StandInUser user = users.get(StandInServer.param(params, HTTPValues.VAR_OUT_JSON_USER_ID));
		if (user == null || !user.token.equals(StandInServer.param(params, HTTPValues.VAR_OUT_JSON_TOKEN))) {
			throw new StandInServer.Refusal(StandInServer.UNKNOWN_USER, "unknown user or token");
		}
		return user;
	}

	/**
	 * A new guest with a new id and token and the starting amounts of section newUser.
	 */
	StandInUser newGuest() throws JSONException {
		StandInUser user = new StandInUser("u" + ++lastUserNumber, UUID.randomUUID().toString());
		JSONObject start = data.getJSONObject("newUser");
		user.coins = start.getInt("coins");
		user.experience = start.getInt("experience");
		user.superGoals = start.getInt("superGoals");
		users.put(user.id, user);
		return user;
	}

	/**
	 * The players offered at registration: those of categories 1 (bronze) to 3 (gold).
	 */
	List<JSONObject> initialPlayers() {
		List<JSONObject> initial = new ArrayList<>();
		for (JSONObject player : players.values()) {
			int category = player.optInt("category");
			if (category >= 1 && category <= 3) {
				initial.add(player);
			}
		}
		return initial;
	}

	/**
	 * The URL of a picture by name: it points back at this server.
	 */
	String pictureURL(String name) {
		return url + StandInServer.PICTURES + name + ".png";
	}

	/**
	 * A player of the data in the app's player shape; one without skills or photos in the data is
	 * sent without them.
	 */
	JSONObject playerJson(JSONObject player) throws JSONException {
		JSONArray skills = player.has("skills") ? new JSONArray() : null;
		JSONArray skillIds = player.optJSONArray("skills");
		for (int i = 0; skills != null && i < skillIds.length(); i++) {
			skills.put(new JSONObject().put(HTTPValues.VAR_IN_JSON_PLAYER_SKILL_ID.getString(), skillIds.getInt(i)));
		}
		return new JSONObject()
				.put(HTTPValues.VAR_IN_JSON_PLAYER_ID.getString(), player.getInt("id"))
				.put(HTTPValues.VAR_IN_JSON_PLAYER_NAME.getString(), player.getString("name"))
				.put(HTTPValues.VAR_IN_JSON_PLAYER_CATEG.getString(), player.getInt("category"))
				.put(HTTPValues.VAR_IN_JSON_PLAYER_BIRTHDAY.getString(), player.getString("birthday"))
				.put(HTTPValues.VAR_IN_JSON_PLAYER_LEVEL.getString(), player.getInt("level"))
				.put(HTTPValues.VAR_IN_JSON_BUY_PRICE.getString(), player.getInt("buyPrice"))
				.put(HTTPValues.VAR_IN_JSON_BUY_LVL_PRICE.getString(), player.getInt("levelPrice"))
				.put(HTTPValues.VAR_IN_JSON_SELL_PRICE.getString(), player.getInt("sellPrice"))
				.putOpt(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO.getString(), !player.has("photoBig") ? null : new JSONObject()
						.put(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_BIG.getString(), pictureURL(player.getString("photoBig")))
						.put(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_SMALL.getString(), pictureURL(player.getString("photoSmall"))))
				.put(HTTPValues.VAR_IN_JSON_CLUB.getString(), new JSONObject()
						.put(HTTPValues.VAR_IN_JSON_CLUB_SHIELD.getString(),
								pictureURL(clubs.get(player.getString("club")).getString("shield"))))
				.put(HTTPValues.VAR_IN_JSON_COUNTRY.getString(), new JSONObject()
						.put(HTTPValues.VAR_IN_JSON_COUNTRY_SHIELD.getString(),
								pictureURL(countries.get(player.getString("country")).getString("shield"))))
				.putOpt(HTTPValues.VAR_IN_JSON_PLAYER_SKILL.getString(), skills);
	}

	private static Map<String, JSONObject> byId(JSONArray items) throws JSONException {
		Map<String, JSONObject> byId = new LinkedHashMap<>();
		for (int i = 0; i < items.length(); i++) {
			byId.put(items.getJSONObject(i).getString("id"), items.getJSONObject(i));
		}
		return byId;
	}
}
