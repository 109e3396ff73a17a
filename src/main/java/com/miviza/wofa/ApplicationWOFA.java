/*
 * Holds process-wide state that screens reach through the application object: an analytics
 * tracker, a bitmap memory cache, a table of picture download tasks keyed by string, two typefaces
 * loaded on first use, the activity last registered as current, and JSON queues and tables that
 * callers read and replace through getters and setters. onCreate stores the application context in
 * a static field before building the tracker, because initAnalyticsTracker reads that field. The
 * bitmap cache exists only after startCacheBitmap has run; until then getBitmapCache returns null.
 */
package com.miviza.wofa;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.util.LruCache;

import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.asynctask.DownloadPicTask;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

import org.json.JSONObject;

public class ApplicationWOFA extends Application
{
	public static Tracker tracker=null; // Google analytics tracker
	public static   GoogleAnalytics analytics;  // Google analytics instance
	/**
	 * Set in onCreate; static so the static initAnalyticsTracker can reach it without an instance.
	 */
	static Context _context; //Global Context
	private static Typeface customTypeface1;
	private static Typeface customTypeface2;
	private static WOFAActivity currentActivity;
	
	LruCache<String, Bitmap> bitmapCache;

	/**
	 * Returned by reference from getHashURLTask, so callers add to and remove from this same
	 * table; Hashtable synchronizes each single call.
	 */
	Hashtable<String, ArrayList<DownloadPicTask>> hashURLTask = new Hashtable<String, ArrayList<DownloadPicTask>>();

	private LinkedList<JSONObject> notificationQueue = new LinkedList<>();
	private LinkedList<JSONObject> goalNotificationQueue = new LinkedList<>();
	/**
	 * Replaced wholesale by setHashMyPlayers; the getter hands out whichever table is current.
	 */
	private Hashtable<Integer,JSONObject> hashMyPlayers= new Hashtable<>();
	private JSONObject userObject = null;

	/**
	 * Builds the tracker on first demand; this needs _context, which is only set once onCreate has
	 * run.
	 */
	public static Tracker getTracker()
	{
		if(tracker == null)
		{
			initAnalyticsTracker();
		}
		return tracker;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		_context = this;
		initAnalyticsTracker();
	}


	/**
	 * Each call creates a new tracker that replaces the previous one. The local dispatch period is
	 * in seconds, so hits are batched for 30 minutes. Auto activity tracking is off, so screens
	 * send their own screen views, as LastGameActivity does in onStart.
	 */
	static void initAnalyticsTracker()
	{
		analytics = GoogleAnalytics.getInstance(_context);
		analytics.setLocalDispatchPeriod(1800);

		tracker = analytics.newTracker(_context.getString(R.string.ga_trackingId));

		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(false);
	}

	public void startCacheBitmap()
	{
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		// Calling this again replaces the cache and drops every cached bitmap. Example: a 100x100
		// ARGB_8888 bitmap has 400 row bytes, so it weighs 400*100/1024 = 39 KB; integer division
		// gives bitmaps under 1 KB a weight of 0.
		bitmapCache = new LruCache<String, Bitmap>(cacheSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public LruCache<String, Bitmap> getBitmapCache()
	{
		return bitmapCache;
	}

	public Hashtable<String, ArrayList<DownloadPicTask>> getHashURLTask()
	{
		return hashURLTask;
	}

	/**
	 * The typeface is kept in a static field, so it is read from the asset once per process and
	 * shared by every caller.
	 */
	public Typeface getCustomTypeface() 
	{
		if(customTypeface1 == null)
		{
			customTypeface1 = Typeface.createFromAsset(getAssets(), "typefaces/CaviarDreams.ttf");	
		}
		    return customTypeface1;
		}

	public Typeface getCustomTypeface2() 
	{
		if(customTypeface2 == null)
		{
			customTypeface2 = Typeface.createFromAsset(getAssets(), "typefaces/Opificio.ttf");	
		}
		    return customTypeface2;
		}
	
	public static WOFAActivity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Static, so each call overwrites the one shared value; the getter returns null until the
	 * first call.
	 */
	public static void setCurrentActivity(WOFAActivity currentActivity) 
	{
		ApplicationWOFA.currentActivity = currentActivity;
	}


	public LinkedList<JSONObject> getNotificationQueue() {
		return notificationQueue;
	}

	public LinkedList<JSONObject> getGoalNotificationQueue() {
		return goalNotificationQueue;
	}


	public Hashtable<Integer,JSONObject> getHashMyPlayers() {
		return hashMyPlayers;
	}

	public void setHashMyPlayers(Hashtable<Integer, JSONObject> hashMyPlayers) {
		this.hashMyPlayers = hashMyPlayers;
	}

	public JSONObject getUserObject() {
		return userObject;
	}

	public void setUserObject(JSONObject userObject) {
		this.userObject = userObject;
	}

	/**
	 * Returns true at the first network whose state is CONNECTED; returns false when the service
	 * is unavailable, the array is null or no network is connected.
	 */
	public static boolean isConnectingToInternet(Context context){
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
		{
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

}
