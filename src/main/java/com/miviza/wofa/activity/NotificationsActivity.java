/*
 * Lists the user's pending notifications and, for one that is tapped, opens the screen that fits
 * the state of its match. onCreate loads a banner ad, reads the user id and token, clears the
 * application's notification queue, and starts a GetNotifTask whose result comes back through
 * taskSucess. A SERVICE_GET_NOTIFICATIONS result fills the list through NotificationsAdapter,
 * which is also the list's click listener. A SERVICE_GET_GAME_STATUS result goes to
 * goToBetOrMatch, which sets playerInfo from the last tapped notification and then opens the bet,
 * in-course or finished screen, closing this one.
 */
package com.miviza.wofa.activity;

import static com.miviza.wofa.enums.HTTPValues.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.adapter.NotificationsAdapter;
import com.miviza.wofa.asynctask.GetNotifTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List for the notifications pending of read and/or handle
 *
 */
public class NotificationsActivity extends WOFAActivity implements View.OnClickListener{

	/**
	 * Feeds the list and handles its clicks; goToBetOrMatch asks it for the last notification
	 * tapped.
	 */
	private NotificationsAdapter adapterAndListener;
	private String userToken;
	private String userId;
	SharedPreferences prefs;
	/**
	 * Set by goToBetOrMatch before any goTo method reads it.
	 */
	private JSONObject playerInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_notification);
		
		
		AdView mAdView = (AdView) findViewById(R.id.adViewNotifications);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		
		findViewById(R.id.img_back_notification).setOnClickListener(this);
		prefs = getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), MODE_PRIVATE);
		// Both default to an empty string when nothing is stored, and the task is still started
		// with them.
		userToken = prefs.getString(GeneralEnums.USER_TOKEN.toString(), "");
		userId = prefs.getString(GeneralEnums.USER_ID.toString(), "");
		// Cambiando la tipografía recursivamente
		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA)getApplication()).getCustomTypeface(),
				(ViewGroup) findViewById(R.id.layout_activity_notification));
		activateListenNotifications(true);
		((ApplicationWOFA)this.getApplication()).getNotificationQueue().clear();
		GetNotifTask task=new GetNotifTask(this, SERVICE_GET_NOTIFICATIONS);
		task.execute(userId,userToken);
		
        // The screen view is sent only when a tracker exists.
        if (getmGaTracker() != null) {
            // app Google Analytics
            getmGaTracker().setScreenName("Notifications Screen");
            getmGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
		
	}
	
	
	/**
	 * 
	 * @param response
	 * Se llama después de buscar las notificaciones de un usuario en la página web. 
	 */
	private void setUIList(JSONObject response)
	{
		try
		{
			// An empty array shows the "no notifications" text and keeps any earlier adapter. A
			// missing key throws JSONException, which is printed and leaves the screen as it was.
			if(response.getJSONArray(VAR_IN_JSON_LIST_NOTIF.getString()).length()==0)
			{
				findViewById(R.id.text_no_notif).setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE hides the text but keeps its space in the layout.
				findViewById(R.id.text_no_notif).setVisibility(View.INVISIBLE);
				// Each refresh builds a new adapter from the whole array, replacing the earlier
				// list and click listener.
				adapterAndListener = new NotificationsAdapter(response.getJSONArray(VAR_IN_JSON_LIST_NOTIF.getString()),this);
				ListView listNotif = (ListView) findViewById(R.id.list_notif);
				listNotif.setAdapter(adapterAndListener);
				listNotif.setOnItemClickListener(adapterAndListener);
			}
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Vuelve a pedir las notificaciones sin mostrar el diálogo de carga.
	 */
	public void updateUIList() throws JSONException
	{
		// Its result returns through taskSucess to setUIList, like the first load.
		GetNotifTask task=new GetNotifTask(this, SERVICE_GET_NOTIFICATIONS);
		task.setDialogActivate(false);
		task.execute(userId,userToken);
	}
	
	/**
	 * 
	 * @param matchResponse
	 * @throws JSONException 
	 * Se va a la pantalla donde el usuario apuesta lógicamente por el partido.
	 */
	private void goToBetMatch(JSONObject matchResponse) throws JSONException
	{
		// Needs playerInfo, which goToBetOrMatch sets first.
		Intent i = new Intent(NotificationsActivity.this,BetActivity.class);
		// playerInfo, user and game info are required; a missing user or game key throws
		// JSONException, which goToBetOrMatch catches, and no screen opens.
		i.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_SELECTED.toString(), playerInfo.toString());
		i.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_USER_INFO.toString(), matchResponse.getJSONObject(VAR_IN_JSON_USER.getString()).toString());
		i.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_MATCH_INFO.toString(), matchResponse.getJSONObject(VAR_IN_JSON_GAME_INFO.getString()).toString());
		JSONObject bets=matchResponse.optJSONObject(VAR_IN_JSON_GOAL_BETS.getString());
		// A match without bets yet may come without the object; the bet screen then starts empty.
		i.putExtra(GeneralEnums.EXTRA_JSON_BET.toString(), bets!=null ? bets.toString() : "{}");
		// finish comes before startActivity but does not stop the new screen; it only takes this
		// one off the back stack.
		finish();
		NotificationsActivity.this.startActivity(i);
	}
	
	/**
	 * 
	 * @param matchResponse
	 * @throws JSONException 
	 * Se va a la pantalla de juego en curso.
	 */
	private void goToRunningMatch(JSONObject matchResponse) throws JSONException
	{
		Intent i = new Intent(NotificationsActivity.this,GameInCourseActivity.class);
		i.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_SELECTED.toString(), playerInfo.toString());
		i.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_USER_INFO.toString(), matchResponse.getJSONObject(VAR_IN_JSON_USER.getString()).toString());
		i.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_MATCH_INFO.toString(), matchResponse.getJSONObject(VAR_IN_JSON_GAME_INFO.getString()).toString());
		// Unlike the bet screen, bets and game goals are required here; only the five-minute bet
		// is optional and added when present.
		i.putExtra(GeneralEnums.EXTRA_JSON_BET.toString(), matchResponse.getJSONObject(VAR_IN_JSON_GOAL_BETS.getString()).toString());
		i.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_MATCH_GOALS.toString(),matchResponse.getJSONObject(VAR_IN_JSON_GOAL_FROM_GAME.getString()).toString());
		JSONObject fiveMinutesBet=matchResponse.optJSONObject(VAR_IN_JSON_FIVE_MINUTES_BET.getString());
		if(fiveMinutesBet!=null)i.putExtra(GeneralEnums.EXTRA_JSON_FIVE_MINUTES_BET.toString(), fiveMinutesBet.toString());
		finish();
		NotificationsActivity.this.startActivity(i);
	}
	
	/**
	 * 
	 * @param matchResponse
	 * @throws JSONException 
	 * Se va a la pantalla de juegos finalizados.
	 */
	private void goToFinishedMatch(JSONObject matchResponse) throws JSONException
	{
		Intent i = new Intent(NotificationsActivity.this,LastGameActivity.class);
		i.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_SELECTED.toString(), playerInfo.toString());
		i.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_USER_INFO.toString(), matchResponse.getJSONObject(VAR_IN_JSON_USER.getString()).toString());
		i.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_MATCH_INFO.toString(), matchResponse.getJSONObject(VAR_IN_JSON_GAME_INFO.getString()).toString());
		i.putExtra(GeneralEnums.EXTRA_JSON_BET.toString(), matchResponse.getJSONObject(VAR_IN_JSON_GOAL_BETS.getString()).toString());
		// The win-report array, report object, total count and goals must all be present; any
		// missing one throws before finish, so this screen stays open.
		i.putExtra(GeneralEnums.EXTRA_JSON_WIN_REPORTS.toString(), matchResponse.getJSONArray(VAR_IN_JSON_WIN_REPORT.getString()).toString());
		i.putExtra(GeneralEnums.EXTRA_JSON_WIN_REPORTS_GAME.toString(), matchResponse.getJSONObject(VAR_IN_JSON_WIN_REPORT_GAME.getString()).toString());
		i.putExtra(GeneralEnums.EXTRA_JSON_WIN_REPORTS_TOTAL_GAME.toString(), matchResponse.getInt(VAR_IN_JSON_WIN_REPORT_TOTAL_GAME.getString()));
		i.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_MATCH_GOALS.toString(), matchResponse.getJSONObject(VAR_IN_JSON_GOAL_FROM_GAME.getString()).toString());


		finish();
		NotificationsActivity.this.startActivity(i);

	}
	
	/**
	 * 
	 * @param matchResponse
	 * Si el estado del partido es no iniciado y hemos pulsado en la notificación
	 * nos vamos a la activity para apostar.
	 * Si el estado del partido es juego en curso entramos en GameInCourseActivity.
	 * Si el estado es finalizado nos vamos a la pantalla de juegos
	 * finalizados, entramos en LastGameActivity.
	 */
	private void goToBetOrMatch(JSONObject matchResponse)
	{
		try {
			JSONObject matchInfo = matchResponse.getJSONObject(VAR_IN_JSON_GAME_INFO.getString());
			String gameStatus=matchInfo.getString(VAR_IN_JSON_GAME_STATUS.getString());
			System.out.println("gameStatus: "+ gameStatus);
			// Looks up the stored player by the integer player id in the tapped notification's
			// data object; it must be set before the goTo calls, which all read playerInfo.
			playerInfo = ((ApplicationWOFA)getApplication()).getHashMyPlayers().get(adapterAndListener.getLastNotifObjectClicked().optJSONObject(VAR_IN_JSON_NOTIF_DATA.getString())
					.getInt(VAR_IN_JSON_NOTIF_PLAYER_ID.getString()));
			// compareTo == 0 is a plain equality test; a status that matches none of the three
			// values opens nothing.
			if(gameStatus.compareTo(VAL_IN_JSON_GAME_STATUS_NOT_STARTED.getString())==0)goToBetMatch(matchResponse);
			else if(gameStatus.compareTo(VAL_IN_JSON_GAME_STATUS_IN_COURSE.getString())==0)goToRunningMatch(matchResponse);
			else if(gameStatus.compareTo(VAL_IN_JSON_GAME_STATUS_FINISHED.getString())==0)goToFinishedMatch(matchResponse);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
    
	@Override
	public void taskSucess(HTTPValues serviceURL, Object response) {
		// Only the two services are handled; any other result is ignored.
		switch(serviceURL)
    	{
    		case SERVICE_GET_NOTIFICATIONS:
				setUIList((JSONObject)response);
    		break;
    		
    		case SERVICE_GET_GAME_STATUS:
    			System.out.println("get game status");
    			goToBetOrMatch((JSONObject)response);
    		break;
    	}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_notification:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Failures are not handled, so the list or screen stays as it was.
	 */
	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception exception, int jsonErrorCode) {
		
	} 
}
