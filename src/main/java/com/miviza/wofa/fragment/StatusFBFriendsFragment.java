/*
 * Shows a leaderboard limited to the user's Facebook friends. Guests see a Facebook login button;
 * registered users fetch their friend list from the Graph API at once. The friend ids are joined
 * into one comma-separated string and sent with the stored user id and token through
 * GetLeaderBoard, and its response fills the horizontal list. After a login,
 * manageDataFromFacebook fetches friends and starts the merge dialog. Register and merge responses
 * either store the server's user in preferences and clear the guest flag, or open a conflict
 * dialog. arrayFriends holds the Graph friend data for findUserName, and facePlayers holds the
 * last leaderboard response for loadFirstplayers and loadMyNears.
 */
package com.miviza.wofa.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.MyStatusActivity;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.adapter.StatusWorldAdapter;
import com.miviza.wofa.asynctask.GetLeaderBoard;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.dialog.WaitDialog;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.miviza.wofa.utils.GraphUser;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.widget.LoginButton;

import it.sephiroth.android.library.widget.HListView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusFBFriendsFragment extends WOFASupportFragment {

	View view;
	/**
	 * Last friends leaderboard response; null until setFriendsList runs, and read again by
	 * loadFirstplayers and loadMyNears.
	 */
	JSONObject facePlayers;
	
	SharedPreferences prefs;
	WaitDialog waitDialogFB;
	
	boolean isGuest = true;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When no activity is attached, the container is returned in place of the inflated layout.
		View rootView = container;
		this.view = inflater.inflate(R.layout.fragment_status_my_friends, container, false);
		
		hztalListFB = (HListView) view.findViewById(R.id.list_status_fb_friends);
		if(getActivity() != null)
		{

			prefs = getActivity().getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);

			authButton = (LoginButton) 	view.findViewById(R.id.button_status_register_fb);
			// A missing guest flag counts as guest, so the login button is wired with read
			// permissions and the superclass login handling.
			if (prefs.getBoolean(GeneralEnums.USER_GUEST.toString(),true)){
				authButton.setFragment(this);
				authButton.setReadPermissions(Arrays.asList("email","user_birthday", "read_friendlists"));
				joinFacebookLogin(authButton, this);
			}
			else
			{ 
				System.out.println("FACEBOOK REGISTERED USER!");
				// Registered users skip login: the fetch starts, the button is hidden and the
				// progress bar stays visible until setFriendsList or the no-friends branch hides
				// it.
				loadFriendsData();
				
				view.findViewById(R.id.button_status_register_fb).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.progress_status_fb_friends).setVisibility(View.VISIBLE);
			}
			
			GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity().getApplication()).getCustomTypeface(), (ViewGroup) view);
			rootView = view;
		}
		return rootView;
	}

	/**
	 * Replaced by the Graph response's data array; findUserName searches it by id.
	 */
	JSONArray arrayFriends = new JSONArray();
	
	private void loadFriendsData()
	{
		if(getActivity() != null)
		{			
			// Uses the current Facebook access token; the callback runs when the request
			// completes.
			GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET,
					new GraphRequest.Callback() {

				public void onCompleted(GraphResponse response) {
					try {

						// A response with no JSON body or no data array raises an exception inside
						// this try, which is logged and stops the leaderboard request.
						arrayFriends = response.getJSONObject().optJSONArray("data");

						loadFriendsList();

					}
					catch (Exception e) {

						Log.e("loadFriendsData ->", e.getMessage()!=null?e.getMessage():"no desc");

					}
				}
			});

			graphRequest.executeAsync();
		}
	}
	
	void loadFriendsList()
	{
		String facebookIDS = "";
		
		// Builds one id and a comma per friend, scanning from the end; with ids 11 then 22 the
		// string becomes "22,11,". Entries that are not objects are skipped.
		for (int i = arrayFriends.length() - 1; i >= 0; i--)
		{
		    JSONObject friend = null;
			try {
				friend = arrayFriends.getJSONObject(i);
				facebookIDS = facebookIDS + friend.optString("id").toString() +"," ;
			} catch (JSONException e) {
			
			}
		}
		// This compares references: it is false only when nothing was appended, because
		// facebookIDS then still refers to the initial literal.
		if(facebookIDS!="")
		{
			// Drops the trailing comma, so "22,11," becomes "22,11".
			facebookIDS =facebookIDS.substring(0, facebookIDS.length()-1);
			
			if(getActivity() != null)
			{
				prefs =  getActivity().getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
				String userToken = prefs.getString(GeneralEnums.USER_TOKEN.toString(), "");
				String userId = prefs.getString(GeneralEnums.USER_ID.toString(), "");
				
				GetLeaderBoard get = new GetLeaderBoard(this, HTTPValues.SERVICE_GET_LEADERBOARD_FRIENDS );
				// The friends leaderboard takes a third argument, the id list, in addition to user
				// id and token.
				get.execute(userId, userToken, facebookIDS);
			}
		}
		else
		{
			// No friend ids means no request, so the empty message replaces the progress bar.
			view.findViewById(R.id.text_fb_friends_none).setVisibility(View.VISIBLE);
		    view.findViewById(R.id.progress_status_fb_friends).setVisibility(View.GONE);
		}
			
	}
	
	
	/**
	 * Reads the top-players array from the cached response; if that key is missing, the caught
	 * exception leaves an empty array.
	 */
	public void loadFirstplayers() {

		JSONArray players = new JSONArray();

		try {
			players = facePlayers
					.getJSONArray(HTTPValues.VAL_IN_JSON_LEADERBOARD_TOP
							.getString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		// An empty or missing array leaves the current adapter in place.
		if (players != null && players.length() > 0) {		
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
	 * Like loadFirstplayers, but reads the array under the general leaderboard key.
	 */
	public void loadMyNears() {
		JSONArray players = new JSONArray();

		try {

			players = facePlayers
					.getJSONArray(HTTPValues.VAL_IN_JSON_LEADERBOARD
							.getString());


		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (players != null && players.length() > 0) {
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
	 * Caches the whole response for the two view switchers. A missing leaderboard key still shows
	 * the list, using an empty array.
	 */
	void setFriendsList(JSONObject response)
	{
		
		JSONArray responseFriends = new JSONArray();
		JSONArray WorldPlayers = new JSONArray();
		facePlayers= response;
		try {
			responseFriends = response.getJSONArray(HTTPValues.VAL_IN_JSON_LEADERBOARD.getString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		view.findViewById(R.id.progress_status_fb_friends).setVisibility(View.GONE);	
		view.findViewById(R.id.list_status_fb_friends).setVisibility(View.VISIBLE);			
			StatusWorldAdapter adap = new StatusWorldAdapter();
			adap.SetValues(responseFriends,(this),
					prefs.getString(GeneralEnums.USER_ID.toString(), ""),
					prefs.getString(GeneralEnums.USER_FIRST_NAME.toString(), ""));
			
			hztalListFB.setAdapter(adap);
		
	}
	
	/**
	 * Matches on "id" and returns "first_name", or "" when no friend matches.
	 */
	String findUserName(String faceID)
	{
		
		
		// Scanning from the end means the last entry with a matching id is the one returned.
		for (int i = arrayFriends.length() - 1; i >= 0; i--){
			try {
				if(arrayFriends.getJSONObject(i).optString("id").equals(faceID))
				{
					return arrayFriends.getJSONObject(i).optString("first_name");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return "";
	}
	
	/**
	 * A non-null user is passed to MyStatusActivity as "first last" plus id, and the friend fetch
	 * starts. The merge dialog starts whenever an activity is attached, even if user is null.
	 */
	@Override
	public void manageDataFromFacebook(GraphUser user)
	{
		super.manageDataFromFacebook(user);
		
		if(getActivity() != null)
		{

			if (user != null) {
				((MyStatusActivity) getActivity()).LoadMyData(user.getFirstName() + " " + user.getLastName(), user.getId());

				view.findViewById(R.id.button_status_register_fb).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.progress_status_fb_friends).setVisibility(View.VISIBLE);
				loadFriendsData();
			}

			((WOFAActivity)getActivity()).startDialogMerge();
		}
	}
	
	/**
	 * The presence of a user object decides the outcome. A missing or non-object key throws
	 * JSONException, and any other exception, such as a null response, also opens the conflict
	 * dialog.
	 */
	private void checkMergeConficltsAccounts(JSONObject response)
	{
		if(getActivity() != null)
		{

			try {
				JSONObject user = response.getJSONObject(HTTPValues.VAR_IN_JSON_USER.getString());

				sucessMergeAccounts(response);

			} catch (JSONException e) {

				System.out.println("user not received, possible account conflicts...showing popup for resolve");
				((WOFAActivity)getActivity()).startDialogConflictMerge(response);


			}catch (Exception e) {

				System.out.println("user not received, possible account conflicts...showing popup for resolve");
				((WOFAActivity)getActivity()).startDialogConflictMerge(response);

			}

		}
	}


	/**
	 * The user object is stored in the application, and the Facebook profile plus server user id
	 * and token are written with the guest flag set to false. commit writes synchronously before
	 * friends and world players are reloaded.
	 */
	private void sucessMergeAccounts(JSONObject response)
	{
		if(getActivity() != null)
		{
			JSONObject user = response.optJSONObject(HTTPValues.VAR_IN_JSON_USER.getString());
			
			if (user != null) {

				((ApplicationWOFA) getActivity().getApplication()).setUserObject(user);
				((ApplicationWOFA) getActivity().getApplication()).setUserObject(user);

				// prefs is set in onCreateView only when an activity was attached, so it is loaded
				// here if still null.
				if(prefs == null)
				{
					prefs = getActivity().getSharedPreferences( GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
				}

				putFacebookProfile(prefs.edit())
				.putString(GeneralEnums.USER_ID.toString(), response.optJSONObject(HTTPValues.VAR_IN_JSON_USER.getString()).optString(HTTPValues.VAR_IN_JSON_USER_ID.getString()))
				.putString(GeneralEnums.USER_TOKEN.toString(), response.optJSONObject(HTTPValues.VAR_IN_JSON_USER.getString()).optString(HTTPValues.VAR_IN_JSON_USER_TOKEN.getString()))
				.putBoolean(GeneralEnums.USER_GUEST.toString(), false)
				.commit();
				
				loadFriendsData();
				((MyStatusActivity) getActivity()).loadWorldPlayers();
			}
		}
	}




	/**
	 * Registration goes through the conflict check, while both merge-selection responses are
	 * treated as already resolved.
	 */
	@Override
	public void taskSucess(HTTPValues serviceURL, Object response) {

		switch (serviceURL) {

		case SERVICE_GET_LEADERBOARD_FRIENDS:

			setFriendsList((JSONObject) response);

			break;

		case SERVICE_FACEBOOK_REGISTER:

			checkMergeConficltsAccounts((JSONObject) response);

			break;

		case SERVICE_FACEBOOK_MERGE_SELECT:

			sucessMergeAccounts((JSONObject) response);

			break;

		case SERVICE_GUEST_MERGE_SELECT:

			sucessMergeAccounts((JSONObject) response);

			break;
		default:
			break;
		}
	}

	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception exception, int jsonErrorCode) {
		// Only the friends leaderboard failure is logged, with its error code; the progress bar is
		// not hidden here.
		switch (serviceURL) {
		
		case SERVICE_GET_LEADERBOARD_FRIENDS:
			
			Log.e("task", String.valueOf(jsonErrorCode));

			break;


		default:
			break;
		}

	}

}
