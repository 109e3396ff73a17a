/*
 * Requests the worldwide leaderboard as soon as the fragment is created, using the stored user id
 * and token, and shows it in a horizontal list. The response is cached in WorldPlayers. Because
 * the instance is retained, a view built again after a configuration change is redrawn from the
 * cache without a new request. loadFirstplayers and loadMyNears switch the list between the
 * top-players array and the general array of that cache. loadWorldList also passes the response to
 * MyStatusActivity.setMyUserInfo, so the host must be that activity.
 */
package com.miviza.wofa.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.MyStatusActivity;
import com.miviza.wofa.adapter.StatusWorldAdapter;
import com.miviza.wofa.asynctask.GetLeaderBoard;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.dialog.WaitDialog;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

import it.sephiroth.android.library.widget.HListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusWorldPlayersFragment extends WOFASupportFragment {

	View view;
	/**
	 * Last leaderboard response; null until the first success arrives.
	 */
	JSONObject WorldPlayers;
	ProgressBar loading;
	
	SharedPreferences prefs;
	WaitDialog waitDialogFB;
	
	boolean isGuest = true;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Set in onCreate, so the leaderboard request below runs once per fragment instance, not
		// once per view.
		setRetainInstance(true);
		loadWorldPlayers();
		
		super.onCreate(savedInstanceState);
	}
	
	public void loadWorldPlayers() {
		
		
		prefs = getActivity().getSharedPreferences(
				GeneralEnums.WOFA_PREFERENCES.toString(),
				Context.MODE_PRIVATE);

		String userToken = prefs.getString(
				GeneralEnums.USER_TOKEN.toString(), "");
		String userId = prefs.getString(GeneralEnums.USER_ID.toString(), "");
		
		 
		GetLeaderBoard get = new GetLeaderBoard(this,HTTPValues.SERVICE_GET_LEADERBOARD);
		// The world leaderboard takes only user id and token; the result arrives in taskSucess
		// under SERVICE_GET_LEADERBOARD.
		get.execute(userId,userToken);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.fragment_status_world_players, container, false);
		
		hztalListFB = (HListView) view.findViewById(R.id.list_status_world);
		
		loading = (ProgressBar) view.findViewById(R.id.progress_status_world);
		
		
		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity().getApplication()).getCustomTypeface(), (ViewGroup) view);

		// A view made again for the retained instance shows the leaderboard already loaded.
		if (WorldPlayers != null)
			loadWorldList(WorldPlayers);
		return view;
	}
	
	@SuppressWarnings("deprecation")
	void loadWorldList(JSONObject elements)
	{
		JSONArray players;
		try {
		
			// Cached before parsing, so the response is kept even when the leaderboard key is
			// missing and the JSONException skips the rest.
			WorldPlayers = elements;
			
			((MyStatusActivity) getActivity()).setMyUserInfo(elements);
			
			players =  elements.getJSONArray(HTTPValues.VAL_IN_JSON_LEADERBOARD.getString());
			
			// An empty leaderboard leaves the progress bar showing and the list unchanged.
			if (players != null && players.length() > 0) {		
				loading.setVisibility(View.GONE);
				hztalListFB.setVisibility(View.VISIBLE);
				
				StatusWorldAdapter adap = new StatusWorldAdapter();
				adap.SetValues(players,(this),
						prefs.getString(GeneralEnums.USER_ID.toString(), ""),
						prefs.getString(
								GeneralEnums.USER_FIRST_NAME.toString(), ""));
				
				hztalListFB.setAdapter(adap);
			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Reads the top-players array from the cached response; on a missing key the list is left as
	 * it was.
	 */
	public void loadFirstplayers() {

		JSONArray players = new JSONArray();

		try {
			players = WorldPlayers
					.getJSONArray(HTTPValues.VAL_IN_JSON_LEADERBOARD_TOP
							.getString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		if (players != null && players.length() > 0) {		
			loading.setVisibility(View.GONE);
			hztalListFB.setVisibility(View.VISIBLE);
			StatusWorldAdapter adap = new StatusWorldAdapter();
			adap.SetValues(players,(this),
					prefs.getString(GeneralEnums.USER_ID.toString(), ""),
					prefs.getString(
							GeneralEnums.USER_FIRST_NAME.toString(), ""));
			hztalListFB.setAdapter(adap);

		}
	}

	
	/**
	 * Same as loadFirstplayers, but reads the general leaderboard array.
	 */
	public void loadMyNears() {
		JSONArray players = new JSONArray();

		try {

			players = WorldPlayers
					.getJSONArray(HTTPValues.VAL_IN_JSON_LEADERBOARD
							.getString());


		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (players != null && players.length() > 0) {
			loading.setVisibility(View.GONE);
			hztalListFB.setVisibility(View.VISIBLE);

			StatusWorldAdapter adap = new StatusWorldAdapter();
			adap.SetValues(players,(this),
					prefs.getString(GeneralEnums.USER_ID.toString(), ""),
					prefs.getString(
							GeneralEnums.USER_FIRST_NAME.toString(), ""));
			hztalListFB.setAdapter(adap);

		}

	}
	
	
	@Override
	public void taskSucess(HTTPValues serviceURL, Object response) {

		switch (serviceURL) {



		case SERVICE_GET_LEADERBOARD:

			loadWorldList((JSONObject) response);

			break;

		default:
			break;
		}
	}

	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception exception, int jsonErrorCode) {
		// No failure is handled, so after an error the progress bar keeps showing.
		switch (serviceURL) {


		default:
			break;
		}

	}
	
}
