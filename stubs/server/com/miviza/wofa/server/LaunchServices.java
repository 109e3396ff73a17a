// Part of the stand-in for the game server: the services of the launch (splash ad, pictures, terms).
package com.miviza.wofa.server;

import com.miviza.wofa.enums.HTTPValues;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The splash ad and its clicks, the pictures and the terms. The ad and the click work with or
 * without a user; a user that is named must be known.
 */
class LaunchServices {

	static void register(StandInServer server) {
		server.register(HTTPValues.SERVICE_GET_SPLASH_AD, LaunchServices::splashAd);
		server.register(HTTPValues.SERVICE_CLICK_AD_SPLASH, LaunchServices::clickAd);
		server.register(HTTPValues.SERVICE_DOWNLOAD_IMG, LaunchServices::picture);
		server.register(HTTPValues.SERVICE_GET_TERMS_AND_CONDITIONS, LaunchServices::terms);
	}

	private static JSONObject splashAd(StandInState state, Map<String, String> params) throws JSONException {
		checkUserIfNamed(state, params);
		JSONObject ad = state.data.getJSONObject("splashAd");
		return new JSONObject().put(HTTPValues.VAR_IN_JSON_SPLASH.getString(), new JSONObject()
				.put(HTTPValues.VAR_IN_JSON_SPLASH_ID.getString(), ad.getInt("id"))
				.put(HTTPValues.VAR_IN_JSON_SPLASH_PHOTO_URL.getString(), state.pictureURL(ad.getString("photo")))
				.put(HTTPValues.VAR_IN_JSON_SPLASH_TO_GO_URL.getString(), ad.getString("link")));
	}

	/**
	 * The click names no ad: it counts for the ad being served.
	 */
	private static JSONObject clickAd(StandInState state, Map<String, String> params) throws JSONException {
		checkUserIfNamed(state, params);
		state.adClicks.merge(state.data.getJSONObject("splashAd").getInt("id"), 1, Integer::sum);
		return new JSONObject();
	}

	/**
	 * Every picture URL (img/<name>.png), for SERVICE_DOWNLOAD_IMG and
	 * SERVICE_DOWNLOAD_IMG_FROM_BATCH alike, gets the one placeholder picture.
	 */
	private static byte[] picture(StandInState state, Map<String, String> params) {
		return state.picture;
	}

	private static String terms(StandInState state, Map<String, String> params) throws JSONException {
		return state.data.getString("terms");
	}

	private static void checkUserIfNamed(StandInState state, Map<String, String> params) {
		if (!StandInServer.param(params, HTTPValues.VAR_OUT_JSON_USER_ID).isEmpty()) {
			state.user(params);
		}
	}
}
