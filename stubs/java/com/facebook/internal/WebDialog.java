// Stand-in for the Facebook SDK's WebDialog (the "apprequests" request dialog): showing it
// completes at once, the stand-in user choosing all their friends from standin-users.json.
package com.facebook.internal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.StandInUsers;

import org.json.JSONArray;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static int requestCount;

	private final OnCompleteListener listener;

	WebDialog(Context context, OnCompleteListener listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * Nothing is shown: the listener gets "request" (a new request id) and "to[0]", "to[1]", ...
	 * (the chosen friends' ids).
	 */
	@Override
	public void show() {
		Bundle values = new Bundle();
		values.putString("request", String.valueOf(++requestCount));
		JSONArray friends = StandInUsers.read().optJSONObject("friends").optJSONArray("data");
		for (int i = 0; i < friends.length(); i++) {
			values.putString("to[" + i + "]", friends.optJSONObject(i).optString("id"));
		}
		if (listener != null) {
			listener.onComplete(values, null);
		}
	}

	public static class Builder {

		private final Context context;
		private OnCompleteListener listener;

		public Builder(Context context, String applicationId, String action, Bundle parameters) {
			this.context = context;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, listener);
		}
	}
}
