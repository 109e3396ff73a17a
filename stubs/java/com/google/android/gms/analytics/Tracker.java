// Stand-in for Google Analytics' Tracker: each hit sent is written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}

	public void enableAutoActivityTracking(boolean enable) {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Only logs the hit; Google Analytics sends it to its servers.
	 */
	public void send(Map<String, String> params) {
		Log.i("GoogleAnalytics", trackingId + " screen=" + screenName + " " + params);
	}
}
