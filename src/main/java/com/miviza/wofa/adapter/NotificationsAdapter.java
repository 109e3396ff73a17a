/*
 * Shows a JSONArray of user notifications as list rows and responds to taps on them. The
 * constructor stores the array and reads the saved user id and token from private preferences.
 * getView recycles rows through a ViewHolder, and setValuesForUI builds each row's text by
 * matching the notification type and joining localized strings with fields from the nested data
 * object. A row whose JSON lacks a required field throws, and getView then hides it. As the item
 * click listener, onItemClick remembers the tapped object for getLastNotifObjectClicked, and for
 * player-goal and bet-win types it starts a GetGameStatusTask.
 */
package com.miviza.wofa.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.asynctask.GetGameStatusTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	
	/**
	 * Caches a row's child views; fullItemLayout is the row root, used both for the "new"
	 * highlight and for hiding a failed row.
	 */
	private static class ViewHolder {
		TextView descText;
		TextView dateText;
		
		RelativeLayout fullItemLayout;
	} 

	private JSONArray notifArray;
	private LayoutInflater layoutInflater;
	Typeface typeface;
	private WOFAActivity parentActivity;
	private SharedPreferences prefs;
	private String userToken;
	private String userId;
	/**
	 * Last notification tapped, set by onItemClick. The local of the same name in setValuesForUI
	 * shadows it and never writes to it.
	 */
	private JSONObject notifObject;

	public NotificationsAdapter(JSONArray arrayNotifs, WOFAActivity activity) {
		
		this.notifArray = arrayNotifs;
		this.parentActivity = activity;
		layoutInflater = activity.getLayoutInflater();
		typeface = ((ApplicationWOFA)activity.getApplication()).getCustomTypeface();
		// Credentials are read once, here; a missing entry becomes "", and a value stored later is
		// not seen by this adapter.
		prefs = activity.getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
		userToken = prefs.getString(GeneralEnums.USER_TOKEN.toString(), "");
		userId = prefs.getString(GeneralEnums.USER_ID.toString(), "");
	} 

	public int getCount() {
		return notifArray.length();
	}

	public Object getItem(int position) {
		return notifArray.opt(position);
	}

	public long getItemId(int position) {
		return 0;
	 }

	private void loadHolder(ViewHolder holder, View convertView) {
		holder.dateText = (TextView) convertView.findViewById(R.id.text_date_notif);
		holder.descText = (TextView) convertView.findViewById(R.id.text_notif_description);
		holder.fullItemLayout = (RelativeLayout) convertView.findViewById(R.id.layout_item_notif);
	}
	
	private void setValuesForUI(ViewHolder holder, int position) throws JSONException{
		JSONObject notifObject = notifArray.optJSONObject(position);
		if (null != notifObject) {
			
			// getString throws JSONException when the type or creation date is missing, which
			// hides the row in getView.
			String notifType = notifObject.getString(HTTPValues.VAR_IN_JSON_NOTIF_TYPE.getString());
			holder.dateText.setText(notifObject.getString(HTTPValues.VAR_IN_JSON_NOTIF_CREATED_AT.getString()));
			
		// Unread notifications get a translucent highlight; getBoolean throws if the flag is
		// absent.
		if (notifObject.getBoolean(HTTPValues.VAR_IN_JSON_NOTIF_IS_NEW.getString())){
			holder.fullItemLayout.setBackgroundColor(parentActivity.getResources().getColor(R.color.white_alpha_item));
		}else{
			// Fully transparent, clearing a highlight a recycled row may still carry.
			holder.fullItemLayout.setBackgroundColor(Color.TRANSPARENT);
		}
				
		// compareTo(...) == 0 is an exact, case-sensitive match; only the custom type below is
		// compared ignoring case. A type that matches no branch leaves descText as it was.
		if (notifType.compareTo(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_DAYLY_COINS.getString()) == 0){
			holder.descText.setText(parentActivity.getString(R.string.text_notif_daily_login_1) + " "
			+ notifObject.getJSONObject(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).getString(HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString()) 
			+ " " + parentActivity.getString(R.string.text_coins_end));
			
		}else if(notifType.compareTo(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_LEVEL_UP.getString()) == 0){
			holder.descText.setText(parentActivity.getString(R.string.text_notif_gain_level) + " "
			+ notifObject.getJSONObject(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).getString(HTTPValues.VAR_IN_JSON_NOTIF_LEVEL.getString()));
		}else if(notifType.compareTo(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_PLAYERS_AVALIABLE.getString()) == 0){
			JSONArray listPlayers = notifObject.getJSONObject(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).
					getJSONArray(HTTPValues.VAR_IN_JSON_NOTIF_PLAYERS_AVALIABLE.getString());
			// Joins names with ", " and no trailing separator: ["A","B","C"] gives "A, B, C", a
			// single name gives "A", and an empty list gives "".
			int length = listPlayers.length();
			String listString = "";
			if (length == 1){
				listString = listPlayers.getString(0);
			}else{
				for (int i = 0; i < length; i++){
					
					if (i < length -1){
						listString += listPlayers.getString(i) + ", ";
					}else{
						listString += listPlayers.getString(i);
					}
				}
			}
			
			holder.descText.setText(listString + " " + parentActivity.getString(R.string.text_notif_new_players_avaliable));
		}else if(notifType.compareTo(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_COIN_RECEIVED.getString()) == 0){
			holder.descText.setText(parentActivity.getString(R.string.text_notif_received_coins_from_1) + " "
			+ notifObject.getJSONObject(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).getString(HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString())
			+ " " + parentActivity.getString(R.string.text_notif_received_coins_from_2) + " " 
			+ notifObject.getJSONObject(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).getString(HTTPValues.VAR_IN_JSON_NOTIF_USER_NAME.getString()));
		}else if(notifType.compareTo(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_COIN_REQUEST.getString()) == 0){
			holder.descText.setText(notifObject.getJSONObject(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).getString(HTTPValues.VAR_IN_JSON_NOTIF_USER_NAME.getString())
			+ " " + parentActivity.getString(R.string.text_notif_coin_request) + " " + notifObject.getJSONObject(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).getString(HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString())
			+ " " + parentActivity.getString(R.string.text_coins_end));
		}else if(notifType.compareTo(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_PLAYER_GOAL.getString()) == 0){
			holder.descText.setText(notifObject.getJSONObject(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).getString(HTTPValues.VAR_IN_JSON_NOTIF_PLAYER_NAME.getString())
			+ " " + parentActivity.getString(R.string.text_notif_goal_report) + " " + notifObject.getJSONObject(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).getString(HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString())
			+ " " + parentActivity.getString(R.string.text_coins_end));
			
		}else if(notifType.compareTo(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_BET_WIN.getString()) == 0){
			holder.descText.setText(parentActivity.getString(R.string.text_notif_bet_win_1) + " "
			+ notifObject.getJSONObject(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).getString(HTTPValues.VAR_IN_JSON_NOTIF_PLAYER_NAME.getString()) 
			+ " " + parentActivity.getString(R.string.text_notif_bet_win_2) + " " + notifObject.getJSONObject(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).getString(HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString())
			+ " " + parentActivity.getString(R.string.text_coins_end));
			
		}else if(notifType.compareTo(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_GAME_STARTED.getString()) == 0){
			holder.descText.setText(parentActivity.getString(R.string.text_notif_game) 
			+ " " + notifObject.getJSONObject(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).getString(HTTPValues.VAR_IN_JSON_NOTIF_GAME_TEXT.getString()) 
			+ " " + parentActivity.getString(R.string.text_notif_game_start));
		}else if(notifType.compareTo(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_GAME_FINISHED.getString()) == 0){
			holder.descText.setText(parentActivity.getString(R.string.text_notif_game) 
			+ " " + notifObject.getJSONObject(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).getString(HTTPValues.VAR_IN_JSON_NOTIF_GAME_TEXT.getString()) 
			+ " " + parentActivity.getString(R.string.text_notif_game_finished));
		}else if(notifType.equalsIgnoreCase(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_CUSTOM.getString())){
			// The key for the message field comes from getCustomNotifString, which takes the
			// activity.
			holder.descText.setText(
				notifObject.getJSONObject(
					HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).getString(HTTPValues.VAR_IN_JSON_NOTIF_MESSAGE.getCustomNotifString(parentActivity)
			));
			
		}
			
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// here int position is the index of the item to display
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_notif, null);
			holder = new ViewHolder();
			loadHolder(holder, convertView);
			convertView.setTag(holder);
			GeneralUtilitiesWOFA.setTypeFace(typeface, (ViewGroup) convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// Visibility is reset on every bind, because a recycled row may have been hidden after
			// an earlier failure.
			holder.fullItemLayout.setVisibility(View.VISIBLE);
			setValuesForUI(holder, position);

		} catch (Exception e) {
			// INVISIBLE, unlike GONE, keeps the row's space in the list, so the broken row shows
			// as a blank gap.
			holder.fullItemLayout.setVisibility(View.INVISIBLE);
			Log.e("loading data notif error", e.getLocalizedMessage());
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Returns the adapter's own array, not a copy.
	 */
	public JSONArray getNotifArray(){
		return this.notifArray;
	}
	
	private void getGameStatus(JSONObject notifObject){
		
		// Passes user id, token, player id and game id as the task's four string arguments, in
		// that order; a missing id field gives "".
		new GetGameStatusTask(parentActivity, HTTPValues.SERVICE_GET_GAME_STATUS).execute(new String[]{userId, userToken, 
				notifObject.optJSONObject(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).optString(HTTPValues.VAR_IN_JSON_NOTIF_PLAYER_ID.getString()),
				notifObject.optJSONObject(HTTPValues.VAR_IN_JSON_NOTIF_DATA.getString()).optString(HTTPValues.VAR_IN_JSON_NOTIF_GAME_ID.getString())});
		
	}
	
	
	public void onItemClick(
			AdapterView<?> parent, 
			View view,
			int position, 
			long id) {
		// Stored before any type check, so getLastNotifObjectClicked returns the tapped item even
		// for types that start nothing. It is null when the position holds no object.
		notifObject = notifArray.optJSONObject(position);
		String notifType;
		if (null != notifObject) {
			// optString gives "" for a missing type, so no branch matches.
			notifType = notifObject.optString(HTTPValues.VAR_IN_JSON_NOTIF_TYPE.getString());
			System.out.println("notif type clicked: " + notifType);
			if (notifType.compareTo(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_LEVEL_UP.getString()) == 0){
				
			}else if(notifType.compareTo(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_PLAYERS_AVALIABLE.getString()) == 0){
						
			}else if(notifType.compareTo(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_COIN_REQUEST.getString()) == 0){
				
				
			//Player goal		
			}else if(notifType.compareTo(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_PLAYER_GOAL.getString()) == 0){
				// Only the player-goal and bet-win types start a network task when tapped; the
				// other listed types do nothing here.
				getGameStatus(notifObject);
			
			//Bet win			
			}else if(notifType.compareTo(HTTPValues.VAL_IN_JSON_TYPE_NOTIF_BET_WIN.getString()) == 0){
				
				getGameStatus(notifObject);
			
				
			}
			
			
		}
		
	}

	/**
	 * Returns null before the first tap, or after a tap on an entry that is not an object.
	 */
	public JSONObject getLastNotifObjectClicked(){
		return notifObject;
	}
	
}
