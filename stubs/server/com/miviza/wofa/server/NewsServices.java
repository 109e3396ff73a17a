// Part of the stand-in for the game server: the news list.
package com.miviza.wofa.server;

import com.miviza.wofa.enums.HTTPValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * The news of the starting data (section news), for a known user. Each item carries its title and
 * text in every language it has, under the language's code; the app picks its own.
 */
class NewsServices {

	static void register(StandInServer server) {
		server.register(HTTPValues.SERVICE_GET_LATEST_NEWS, NewsServices::latestNews);
	}

	private static JSONObject latestNews(StandInState state, Map<String, String> params) throws JSONException {
		state.user(params);
		JSONArray news = state.data.getJSONArray("news");
		JSONArray list = new JSONArray();
		for (int i = 0; i < news.length(); i++) {
			JSONObject item = news.getJSONObject(i);
			JSONObject json = new JSONObject()
					.put(HTTPValues.VAL_IN_JSON_NEWS_PHOTO.getString(), state.pictureURL(item.getString("photo")));
			for (Iterator<String> languages = item.keys(); languages.hasNext();) {
				String language = languages.next();
				JSONObject text = item.optJSONObject(language);
				if (text != null) {
					json.put(language, new JSONObject()
							.put(HTTPValues.VAL_IN_JSON_NEWS_TITLE.getString(), text.getString("title"))
							.put(HTTPValues.VAL_IN_JSON_NEWS_DESC.getString(), text.getString("desc")));
				}
			}
			list.put(json);
		}
		return new JSONObject().put(HTTPValues.VAL_IN_JSON_NEWS.getString(), list);
	}
}
