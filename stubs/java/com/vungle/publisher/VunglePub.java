// Stand-in for Vungle's VunglePub: its video ad is always playable, plays at once and reports a
// completed view to the event listeners.
package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

public class VunglePub {

	/**
	 * The stand-in video's length in milliseconds.
	 */
	private static final int VIDEO_MILLIS = 15000;

	private static final VunglePub instance = new VunglePub();

	private EventListener[] eventListeners = new EventListener[0];

	private VunglePub() {
	}

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
	}

	public void setEventListeners(EventListener... eventListeners) {
		this.eventListeners = eventListeners;
	}

	public boolean isAdPlayable() {
		return true;
	}

	/**
	 * Reports onAdStart, a completed onVideoView, then onAdEnd, before it returns.
	 */
	public void playAd(AdConfig adConfig) {
		Log.i("VunglePub", "playing ad, incentivized=" + adConfig.incentivized + " for "
				+ adConfig.incentivizedUserId);
		for (EventListener listener : eventListeners) {
			listener.onAdStart();
		}
		for (EventListener listener : eventListeners) {
			listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
		}
		for (EventListener listener : eventListeners) {
			listener.onAdEnd(false);
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
