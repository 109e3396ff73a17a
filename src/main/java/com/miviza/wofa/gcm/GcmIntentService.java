/*
 * Turns incoming cloud messages into app notifications. onHandleIntent logs the extras and, for
 * regular data messages only, passes them to sendNotification. sendNotification has
 * buildJsonNotifPush turn the bundle into a JSON object holding a type, the copied fields, and a
 * title and body text. A bet-win push goes through loadGoalNotificaton and every other type
 * through loadNotification. Each route picks between the system notification bar and an in-app
 * display. The choice depends on whether ApplicationWOFA has a current activity and on a
 * shared-preferences visibility flag. Pushes are also appended to queues that ApplicationWOFA
 * holds for on-screen display.
 */
package com.miviza.wofa.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.SplashActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so any UI work
 * here has to be posted to the current activity's UI thread.
 */
public class GcmIntentService extends IntentService {

	/**
	 * Used for every system-bar notification this service posts, so each new one replaces the one
	 * already shown instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
    /**
     * Assigned in sendNotification before either display route runs; showInSystemNotifBar relies
     * on that assignment.
     */
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    Context _context;
    static final String TAG = "GCMIntentSERVICE";

    /**
     * The string only names the worker thread that IntentService creates.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	 try{	    	 
    	    	
    		 _context = this;
    	           Bundle extras = intent.getExtras();
    	          
    	           if(extras != null)
    	           {
    	        	   // Writes every extra, key and value, to the log at error level before any
    	        	   // type check, so even ignored messages are logged.
    	        	   Set<String> keys = extras.keySet();
    	               Iterator<String> it = keys.iterator();
    	               Log.e("WofaLog", "Dumping Intent start");
    	               while (it.hasNext()) {
    	                   String key = it.next();
    	                   Log.e("WofaLog","[" + key + "=" + extras.get(key) + "]");
    	               }
    	               Log.e("WofaLog", "Dumping Intent end");
    	           }
    	           	
    	           GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    	           
    	           // The type is derived from the intent itself, so send-error and deleted notices
    	           // arrive here alongside data messages.
    	           String messageType = gcm.getMessageType(intent);

    	           // If extras was null this call throws; the outer catch logs it and the finally
    	           // still releases the wake lock.
    	           if (!extras.isEmpty()) { 
    	               // Send-error and deleted notices are accepted and dropped; only the regular
    	               // message type leads to a notification.
    	               if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
    	               
    	               } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
    	               
    	               } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
    	            	   
						// JSONException is caught here so the log line below still runs; other
						// exceptions go to the outer catch.
						try {
							sendNotification(extras);
						} catch (JSONException e) {
							e.printStackTrace();
						}
    	                   
    	                   Log.i(TAG, "Received: " + extras.toString());
    	               }
    	           }
    	         } catch (Exception e){
    	        	 // getMessage() can be null, as with many NullPointerExceptions, so a fixed
    	        	 // text is logged instead.
    	        	 Log.e(TAG, e.getMessage()!=null?e.getMessage():"no desc");
    	         } finally {
    	           // Releases the wake lock that WakefulBroadcastReceiver holds for this intent;
    	           // it has to come after all handling of the message, whether or not it threw.
    	           WakefulBroadcastReceiver.completeWakefulIntent(intent);
    	         }
    }
    
    /**
     * Returns null when the bundle has no type or the type matches no branch. Otherwise it returns
     * the type, the type-specific fields, and the bar title and body. Type matching ignores case.
     * Example: a daily-coins push with quantity "50" gets the body text_notif_ingress_today + " 50
     * " + text_coins_end. A missing bundle value is concatenated as the text "null", and putting a
     * null value into the JSON removes that key.
     */
    private JSONObject buildJsonNotifPush(Bundle msg) throws Exception{
    	
    	JSONObject jsonPush = null;
		
    	// Bundle.getString gives null for an absent key, which ends the method at the next check.
    	String typeNotifString = msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_TYPE.getString() );
    	
    	
    	if(typeNotifString == null ) {
    		return null;
    	} else{
    		jsonPush = new JSONObject();
    		jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_TYPE.getString(),typeNotifString);
    	}
    	
    	// Each branch first copies the fields that later screens read, then builds the display
    	// text from string resources and the same bundle values.
    	if(typeNotifString.equalsIgnoreCase( HTTPValues.VAL_IN_JSON_TYPE_NOTIF_DAYLY_COINS.getString())){
    		jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString() ));
    		String message = getString(R.string.text_notif_ingress_today)+
					" "+msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString() )+" "+
					getString(R.string.text_coins_end);
    		String messageTitle= getString(R.string.text_notif_title_coins_earn);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR_TITLE.getString(), messageTitle);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR.getString(), message);
		}else if(typeNotifString.equalsIgnoreCase( HTTPValues.VAL_IN_JSON_TYPE_NOTIF_LEVEL_UP.getString()) ){
			// The level-up, goal, bet-win, game-started, game-finished and tomorrow-game branches
			// refresh the home screen before building their text. The coin, custom and news
			// branches do not.
			updateHome();
			String message;
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_LEVEL.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_LEVEL.getString() ));
			message = getString(R.string.text_notif_level_up)+
						" "+msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_LEVEL.getString() )+" "+
						getString(R.string.text_notif_at_wofa);
			String messageTitle= getString(R.string.text_notif_title_level_up);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR_TITLE.getString(), messageTitle);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR.getString(), message);
		}else if(typeNotifString.equalsIgnoreCase( HTTPValues.VAL_IN_JSON_TYPE_NOTIF_COIN_RECEIVED.getString()) ){
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_USER.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_USER.getString() ));
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString() ));
			String message;
			message = getString(R.string.text_notif_received)+
					" "+msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString() )+ " "+
						getString(R.string.text_notif_coins_of)+" "+
						msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_USER.getString() ) +".";	 			
			String messageTitle= getString(R.string.text_notif_title_coins_earn);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR_TITLE.getString(), messageTitle);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR.getString(), message);
		}else if(typeNotifString.equalsIgnoreCase( HTTPValues.VAL_IN_JSON_TYPE_NOTIF_COIN_REQUEST.getString()) ){
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_USER.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_USER.getString() ));
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString() ));
			String message;
			message = msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_USER.getString() )+" "+
						getString(R.string.text_notif_coin_request)+" "+ 
					  	getString(R.string.text_coins_end);
								  		  	
			String messageTitle= getString(R.string.text_notif_title_friend_help);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR_TITLE.getString(), messageTitle);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR.getString(), message);
		}else if(typeNotifString.equalsIgnoreCase( HTTPValues.VAL_IN_JSON_TYPE_NOTIF_PLAYER_GOAL.getString()) ){
			updateHome();
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_PLAYER_ID.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_PLAYER_ID.getString() ));
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_PLAYER_NAME.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_PLAYER_NAME.getString() ));
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString() ));
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_GAME_ID.getString(),msg.getString(HTTPValues.VAR_IN_JSON_NOTIF_GAME_ID.getString()));
			String message;
			message = msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_PLAYER_NAME.getString() )+" "+getString(R.string.text_notif_goal_score);			  					
			String messageTitle= getString(R.string.text_notif_title_news);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR_TITLE.getString(), messageTitle);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR.getString(), message);
		}else if(typeNotifString.equalsIgnoreCase( HTTPValues.VAL_IN_JSON_TYPE_NOTIF_BET_WIN.getString()) ){
			updateHome();
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_PLAYER_NAME.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_PLAYER_NAME.getString() ));
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_TEAM_AWAY.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_TEAM_AWAY.getString() ));
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_TEAM_HOME.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_TEAM_HOME.getString() ));
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString() ));
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_TOTAL.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_TOTAL.getString() ));
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_PLAYER_ID.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_PLAYER_ID.getString() ));
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_GAME_ID.getString(),msg.getString(HTTPValues.VAR_IN_JSON_NOTIF_GAME_ID.getString()));
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_PHOTO_CELEB.getString(),msg.getString(HTTPValues.VAR_IN_JSON_NOTIF_PHOTO_CELEB.getString()));
			String message;
			message = getString(R.string.text_notif_bet_win)+" "+msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_PLAYER_NAME.getString() )
					  +" "+getString(R.string.text_notif_concat_you_win)+" "+msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString() )
					  +" "+getString(R.string.text_coins_end);
			String messageTitle= getString(R.string.text_notif_title_news);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR_TITLE.getString(), messageTitle);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR.getString(), message);
		}else if(typeNotifString.equalsIgnoreCase( HTTPValues.VAL_IN_JSON_TYPE_NOTIF_GAME_STARTED.getString()) ){
			updateHome();
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_GAME.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_GAME.getString() ));
			String message;
			message = getString(R.string.text_notif_game)+" "+
					  msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_GAME.getString() )+" "+getString(R.string.text_notif_game_start);			 			
			String messageTitle=getString(R.string.text_notif_title_news);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR_TITLE.getString(), messageTitle);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR.getString(), message);
		}else if(typeNotifString.equalsIgnoreCase( HTTPValues.VAL_IN_JSON_TYPE_NOTIF_GAME_FINISHED.getString()) ){
			updateHome();
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_GAME.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_GAME.getString() ));
			String message;
			message = getString(R.string.text_notif_game)+" "
					   +msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_GAME.getString() )+" "
					   +getString(R.string.text_notif_game_finished);
			String messageTitle= getString(R.string.text_notif_title_news);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR_TITLE.getString(), messageTitle);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR.getString(), message);
		}else if(typeNotifString.equalsIgnoreCase( HTTPValues.VAL_IN_JSON_TYPE_NOTIF_CUSTOM.getString()) ){
			// The key for custom and news messages comes from getCustomNotifString(this), which
			// depends on the context, not from getString().
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_MESSAGE.getCustomNotifString(this),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_MESSAGE.getCustomNotifString(this) ));
			String message;
			message = msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_MESSAGE.getCustomNotifString(this) );
			String messageTitle= getString(R.string.text_notif_title_custom_message);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR_TITLE.getString(), messageTitle);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR.getString(), message);
		}else if(typeNotifString.equalsIgnoreCase( HTTPValues.VAL_IN_JSON_TYPE_NOTIF_NEWS.getString()) ){
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_MESSAGE.getCustomNotifString(this),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_MESSAGE.getCustomNotifString(this) ));
			String message;
			// The news body is read under the key held in the text_news_nofitication resource, not
			// under the message key copied on the line above.
			message = msg.getString(getResources().getString(R.string.text_news_nofitication));

			
			String messageTitle= getString(R.string.text_news);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR_TITLE.getString(), messageTitle);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR.getString(), message);
		}else if(typeNotifString.equalsIgnoreCase( HTTPValues.VAL_IN_JSON_TYPE_TOMORROW_GAME.getString()) ) {
			updateHome();
			jsonPush.put(HTTPValues.VAR_IN_JSON_NOTIF_GAME.getString(),msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_GAME.getString() ));

			String message;
			message = getString(R.string.text_tomorrow_game_begin)+" "+
					  msg.getString( HTTPValues.VAR_IN_JSON_NOTIF_GAME.getString() );

			String messageTitle= getString(R.string.text_tomorrow_game_title);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR_TITLE.getString(), messageTitle);
			jsonPush.put(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR.getString(), message);

		}else{
			// An unrecognised type gives null, so sendNotification returns without showing
			// anything.
			jsonPush = null;
		}
		
		return jsonPush;    	
	}
    
	/**
	 * Looks for a running task whose top activity is HomeActivity, compared by its component
	 * string. For each match it casts the current activity to HomeActivity and reloads its data.
	 * Any exception, including a failed cast, is swallowed, so a failed refresh never stops the
	 * notification from being built.
	 */
	private void updateHome(){
		try{
			
			ActivityManager am = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running task the system will report.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
			for (int i = 0; i < tasks.size(); i++) {
				if(tasks.get(i).topActivity.toString().equals("ComponentInfo{com.miviza.wofa/com.miviza.wofa.activity.HomeActivity}")){
				   ((HomeActivity)ApplicationWOFA.getCurrentActivity()).LoadInfo();
				}
				
			}
		}catch(Exception e){
			
		}
	}
   
    
    /**
     * The manager must be fetched first because both display routes can end in
     * showInSystemNotifBar.
     */
    private void sendNotification(Bundle msg) throws Exception{
    	mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
    	
		
    	JSONObject jsonFromPush = buildJsonNotifPush(msg);
    	
    	// Null means no type or an unknown type, so nothing is queued or shown.
    	if(jsonFromPush == null) return;
    	
    	else{
    		// The type key is always present in a non-null result, so getString does not throw
    		// here. Only bet-win pushes take the goal-celebration route.
    		if(jsonFromPush.getString(HTTPValues.VAR_IN_JSON_NOTIF_TYPE.getString())
    				.equalsIgnoreCase(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_BET_WIN.getString())){
    			loadGoalNotificaton(jsonFromPush);
    		
    		}else{
    			loadNotification(jsonFromPush);
    		}	
    	}
	    	     
    }
    
    /**
     * Every branch appends the push to the goal queue; the branches differ only in how it is
     * shown. With no current activity, or with the visibility flag false, it goes to the system
     * bar. Only when the flag is true is the celebration shown on screen.
     */
    private void loadGoalNotificaton(JSONObject jsonFromPush){
    	// With no current activity the push is queued for the celebration of the first screen
    	// that opens, and reaches the system bar.
    	if (ApplicationWOFA.getCurrentActivity()==null){//SI APP CERRADA	
    		System.out.println("GOAL Notif created to open new exceute");
    		((ApplicationWOFA) getApplication()).getGoalNotificationQueue().add(jsonFromPush);
    		showInSystemNotifBar(jsonFromPush);
			
    	}else{//APP ABIERTA
    		
			// Same preferences file and flag that loadNotification and showInSystemNotifBar use;
			// the flag defaults to false when it is absent.
			SharedPreferences prefs = getSharedPreferences(
					GeneralEnums.WOFA_PREFERENCES.toString(),
					Context.MODE_PRIVATE);
			
			if( prefs.getBoolean(GeneralEnums.STATUS_APP_VISIBLE.toString(), false) ){
				System.out.println("GOAL Notif created to show in the activity screen");
			
				((ApplicationWOFA) getApplication()).getGoalNotificationQueue().add(jsonFromPush);
				showGoalBetCelebration();
				
			}else{				
				((ApplicationWOFA) getApplication()).getGoalNotificationQueue().add(jsonFromPush);
				showInSystemNotifBar(jsonFromPush);				
			}
			
    		
    	}
    }
    
private void loadNotification(JSONObject jsonFromPush){
    	
    	// With no current activity, pending in-app notifications are discarded and this push is
    	// not queued; it only reaches the system bar.
    	if (ApplicationWOFA.getCurrentActivity()==null){//SI APP CERRADA
    		
    		((ApplicationWOFA)getApplication()).getNotificationQueue().clear();
    		
    	
    		System.out.println("Notif created to open new exceute");
    		showInSystemNotifBar(jsonFromPush);
			
    	}else{//APP ABIERTA
    		((ApplicationWOFA) getApplication()).getNotificationQueue().add(jsonFromPush);
    		System.out.println("new notif arrive, size: "+((ApplicationWOFA) getApplication()).getNotificationQueue().size());
			
			SharedPreferences prefs = getSharedPreferences(
					GeneralEnums.WOFA_PREFERENCES.toString(),
					Context.MODE_PRIVATE);
			
			if( prefs.getBoolean(GeneralEnums.STATUS_APP_VISIBLE.toString(), false) ){
				System.out.println("Notif created to show in the activity screen");
				// The bar opens only when this push is the only one queued; with more queued it
				// just waits in the queue.
				showInCustomAppBar();
			}else{
				
				showInSystemNotifBar(jsonFromPush);
				
			}
			
    		
    	}
    }
    
    private void showInSystemNotifBar(JSONObject jsonFromPush){
    	
    	// Skips objects with fewer than two entries; a built push holds at least its type and
    	// title.
    	if(jsonFromPush.length() < 2) return;
    	
		 NotificationCompat.Builder mBuilder;
		
		 
		 SharedPreferences prefs = getSharedPreferences(
					GeneralEnums.WOFA_PREFERENCES.toString(),
					Context.MODE_PRIVATE);
		 
		 PendingIntent contentIntent;
		 
		 // Tapping a news push opens HomeActivity with forNews set, whether or not an activity is
		 // current. Other types reopen the current activity's class when one exists, or
		 // SplashActivity otherwise.
		 if(ApplicationWOFA.getCurrentActivity() != null){
			    System.out.println(ApplicationWOFA.getCurrentActivity().getLocalClassName()+" Already exists");
				if(jsonFromPush.optString(HTTPValues.VAR_IN_JSON_NOTIF_TYPE.getString()).equalsIgnoreCase(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_BET_WIN.getString())){
					// Both branches set SHOW_GOAL_CELEBRATION for bet-win pushes, so a screen
					// opened later can tell that a celebration is pending.
					prefs.edit().putBoolean(GeneralEnums.SHOW_GOAL_CELEBRATION.toString(), true).apply();				
					
				}
				if(jsonFromPush.optString(HTTPValues.VAR_IN_JSON_NOTIF_TYPE.getString()).equalsIgnoreCase(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_NEWS.getString())){
					
					Intent notificationIntent = new Intent(this, HomeActivity.class);
					notificationIntent.putExtra("forNews", true);
					contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
					
				}else{
					Intent notificationIntent = new Intent(Intent.ACTION_MAIN);					
					     
					notificationIntent.setClass(this, ApplicationWOFA.getCurrentActivity().getClass());				 
					
					// FLAG_UPDATE_CURRENT replaces the extras of an existing matching
					// PendingIntent; the other intents here pass 0, which keeps an existing one
					// unchanged.
					contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
		     }else{			    	 
		    	 if(jsonFromPush.optString(HTTPValues.VAR_IN_JSON_NOTIF_TYPE.getString()).equalsIgnoreCase(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_BET_WIN.getString())){
						prefs.edit().putBoolean(GeneralEnums.SHOW_GOAL_CELEBRATION.toString(), true).apply();				
					}
		    	 if(jsonFromPush.optString(HTTPValues.VAR_IN_JSON_NOTIF_TYPE.getString()).equalsIgnoreCase(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_NEWS.getString())){
						
						Intent notificationIntent = new Intent(this, HomeActivity.class);
						notificationIntent.putExtra("forNews", true);
						contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
						
					}else{
				 Intent notificationIntent = new Intent(this, SplashActivity.class);
				 
				 contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		    	 }
		     }
		     
		     
		 
		// optString yields an empty string for a missing title or body. The sound is the app's raw
		// notification resource played through an android.resource URI, vibration uses the system
		// default, and auto-cancel removes the notification when tapped.
		mBuilder = new NotificationCompat.Builder(this)		
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(jsonFromPush.optString(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR_TITLE.getString()))
		.setAutoCancel(true)
		.setContentText(jsonFromPush.optString(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR.getString()))
		.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification))
		.setDefaults(Notification.DEFAULT_VIBRATE);
		
		mBuilder.setContentIntent(contentIntent);
    
    
    	mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());	    	    	
    }
    
    private void showGoalBetCelebration(){
    	// Posts to the UI thread because this runs on the service worker thread. The current
    	// activity is read again when the runnable executes, so it may differ from the one that
    	// was posted to.
    	ApplicationWOFA.getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				ApplicationWOFA.getCurrentActivity().showGoalBetNotification();
				
			}
		});
    }
    
    private void showInCustomAppBar(){ 	
    	
    	
    	// The queue size is checked on the UI thread when the runnable runs, so it counts any
    	// pushes added after this one was queued.
    	ApplicationWOFA.getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(((ApplicationWOFA) getApplication()).getNotificationQueue().size() == 1){
					ApplicationWOFA.getCurrentActivity().showCustomNotificationBar();
				}
				
			}
		});
    	
    }
}
