/*
 * Reports an ad click for a user to the server, showing no wait dialog, and passes the JSON reply
 * to the owning activity or fragment. doInBackground posts only the user id and token.
 * onPostExecute chooses between taskSucess and taskUnsuccess by the reply's error field, passing
 * along any exception stored on the worker thread.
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

public class SendUserClickAdTask extends AsyncTask<String, Void, JSONObject>{
	WOFAActivity activityParent = null;
	WOFAFragment fragmentParent = null;

	Exception exception;
	HTTPValues serviceURL;
	@SuppressWarnings("unused")
	WaitDialog dialog;

	public SendUserClickAdTask(WOFAActivity activity,HTTPValues service){
		activityParent=activity;
		this.serviceURL = service;

	}

	public SendUserClickAdTask(WOFAFragment fragment, HTTPValues service){
		fragmentParent=fragment;
		this.serviceURL = service;
	}
	
	/**
	 * Left empty, so this request runs with no visible progress.
	 */
	@Override
	protected void onPreExecute() {
		
	}
	@Override
	protected JSONObject doInBackground(String... data) {
		HttpService srvc = new HttpService(serviceURL,GeneralEnums.RESPONSE_STRING);

		// Needs at least two strings, user id then token; a shorter array throws before the try,
		// so neither callback runs.
		srvc.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID, data[0]);
		srvc.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN, data[1]);
		for (int i = 0; i < data.length; i++) {
			// the token (index 1) is masked
			System.out.println("data to send " + (i == 1 ? "***" : data[i]));
		}

		JSONObject responce = null;
		try {
			srvc.execute(GeneralEnums.POST);

			String res = srvc.getResponse();
			// The reply is parsed before it is logged, so a body that is not valid JSON is never
			// logged; the parse failure is kept in exception instead.
			responce = new JSONObject(res);
			Log.d("response", res);
			

		} catch (Exception e) {
			exception = e;
		}

		return responce;

	}
	
	@Override
	protected void onPostExecute(JSONObject responseJson) {
		
        // No dialog is dismissed here. -1 is passed when the reply is null or has no int error
        // field.
        int errorVal = -1;
		try{
		if (responseJson == null) {

			notifyUnsuccess(responseJson, errorVal);
			
		}
		else{
		try {
			// Only 0 is success: a reply with error 2 reaches taskUnsuccess with 2, and a reply
			// without the field reaches it with -1.
			errorVal = responseJson.getInt(HTTPValues.VAR_IN_JSON_ERROR
					.getString());
			if (errorVal == 0) {
				notifySucess(responseJson);
			} else
				notifyUnsuccess(responseJson, errorVal);
		} catch (JSONException e) {
			notifyUnsuccess(responseJson, errorVal);

		} catch (Exception ex) {
			notifyUnsuccess(responseJson, errorVal);

		}
		}
		}catch(Exception e){
			
		}

		
		
	}
	
	private void notifySucess(JSONObject responseJson) {
		if (activityParent != null)
			activityParent.taskSucess(serviceURL, responseJson);
		else if (fragmentParent != null)
			fragmentParent.taskSucess(serviceURL, responseJson);
	}

	private void notifyUnsuccess(JSONObject responseJson, int errorval) {
		if (activityParent != null)
			activityParent.taskUnsuccess(serviceURL, responseJson, exception,
					errorval);
		else if (fragmentParent != null)
			fragmentParent.taskUnsuccess(serviceURL, responseJson, exception,
					errorval);
	}

}
