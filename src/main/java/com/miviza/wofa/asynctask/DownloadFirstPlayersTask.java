/*
 * Posts a request to the first-players endpoint and hands the parsed reply to the owning activity
 * or fragment, without showing any dialog. doInBackground prints the strings passed to execute,
 * runs the POST and parses the reply; onPostExecute reads the reply's error field and calls
 * taskSucess when it is 0, otherwise taskUnsuccess with that code, or with -1 when no code could
 * be read.
 */
package com.miviza.wofa.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFAFragment;
import com.miviza.wofa.fragment.dialog.WaitDialog;
import com.miviza.wofa.services.http.HttpService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Task to download the first players 
 *
 */
public class DownloadFirstPlayersTask extends AsyncTask<String, Void, JSONObject> {
	/**
	 * Exactly one owner is set by the chosen constructor; if it is null, results are dropped
	 * silently.
	 */
	WOFAActivity activityParent = null;
	WOFAFragment fragmentParent = null;
	
	HTTPValues serviceURL;
	/**
	 * Captured in doInBackground when the request or parsing fails and passed on to taskUnsuccess.
	 */
	Exception exception;
	WaitDialog dialog;
	
	public DownloadFirstPlayersTask(WOFAActivity activityParent, HTTPValues service) {
		this.activityParent = activityParent;
		this.serviceURL = service;
	}
	
	public DownloadFirstPlayersTask(WOFAFragment fragmentParent, HTTPValues service) {
		this.fragmentParent = fragmentParent;
		this.serviceURL = service;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject responseJSON = null;

		HttpService service = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);

		for(int i=0; i<params.length; i++) {
			System.out.println ("data to send " + params[i]);		
		}	

		try {
			service.execute(GeneralEnums.POST);

			String response = service.getResponse();

			// An unparseable reply throws here and leaves responseJSON null, which onPostExecute
			// reports as a connection failure.
			responseJSON = new JSONObject(response);

			Log.d("response", response);
			

		} catch (Exception exc) {
			this.exception = exc;
			Log.e("exception in task thread", exc.toString());
		}

		return responseJSON;
	}
	
	@Override
	protected void onPostExecute(JSONObject responseJson) {
		try {

			// Stays -1 when the reply is null or its error field is missing or not a number, so
			// owners can tell that case from a server-sent code.
			int errorVal = -1;

			if(responseJson != null) {
				try {
					errorVal = responseJson.getInt(HTTPValues.VAR_IN_JSON_ERROR.getString());

					if(errorVal == 0) {
						notifySucess(responseJson);
					}
					else {
						// error in the json or answer
						notifyUnsuccess(responseJson, errorVal);
					}
				}
				catch(JSONException jsonException) {
					// error in the json or answer
					notifyUnsuccess(responseJson, errorVal);
				} catch(Exception exc) {
					// error in the json or answer
					notifyUnsuccess(responseJson, errorVal);
				}
			}
			else {
				// error doing the connection
				notifyUnsuccess(responseJson, errorVal);
			}
		} catch(Exception exc) {

		}
	}
	
	/**
	 * The activity owner wins when both are somehow set; with neither set nothing is called.
	 */
	private void notifySucess(JSONObject responseJson) {
		if(activityParent!= null) {
			activityParent.taskSucess(serviceURL, responseJson);
		}
		else if(fragmentParent!= null){
			fragmentParent.taskSucess(serviceURL, responseJson);
		}
	}
	
	private void notifyUnsuccess(JSONObject responseJson, int errorVal) {
		if(activityParent!= null) {
			activityParent.taskUnsuccess(serviceURL, responseJson, exception, errorVal);
		}
		else if(fragmentParent!= null){
			fragmentParent.taskUnsuccess(serviceURL, responseJson, exception, errorVal);
		}
	}
}
