// Part of the stand-in for the game server: the user's notifications.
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
 * The user's notifications, newest first. Those not fetched before come marked new; once fetched
 * they are read, as the home screen's count of unread ones then shows.
 */
class NotificationServices {

	private static final String IS_NEW = HTTPValues.VAR_IN_JSON_NOTIF_IS_NEW.getString();

	static void register(StandInServer server) {
		server.register(HTTPValues.SERVICE_GET_NOTIFICATIONS, NotificationServices::notifications);
	}

	private static JSONObject notifications(StandInState state, Map<String, String> params) throws JSONException {
		StandInUser user = state.user(params);
		JSONArray list = new JSONArray();
		for (int i = user.notifications.size() - 1; i >= 0; i--) {
			JSONObject notification = user.notifications.get(i);
			list.put(new JSONObject(notification.toString()));
			notification.put(IS_NEW, false);
		}
		return new JSONObject().put(HTTPValues.VAR_IN_JSON_LIST_NOTIF.getString(), list);
	}

	/**
	 * A new notification of this type (a VAL_IN_JSON_TYPE_*) and data, dated now.
	 */
	static JSONObject notification(HTTPValues type, JSONObject data) throws JSONException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone(GeneralValues.TIME_ZONE_FROM_SERVER.getString()));
		return new JSONObject().put(HTTPValues.VAR_IN_JSON_NOTIF_TYPE.getString(), type.getString())
				.put(HTTPValues.VAR_IN_JSON_NOTIF_CREATED_AT.getString(), format.format(new Date()))
				.put(IS_NEW, true)
				.put(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString(), data);
	}
}
