/*
 * Requests splash advertisement data by POSTing a user id and token in the background, then
 * reports the parsed JSON reply to the activity or fragment that created the task. No wait dialog
 * is shown, so the request runs without blocking the screen. Any failure during the request or
 * parsing becomes a null result, which onPostExecute reports as error -1.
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

public class GetSplashAdTask extends AsyncTask<String, Void, JSONObject> {

	HTTPValues serviceURL;
	WOFAActivity activityParent = null;
	WOFAFragment fragmentParent = null;
	Exception exception;
	WaitDialog dialog;
	
	public GetSplashAdTask(WOFAActivity activity, HTTPValues serviceURL){
		activityParent = activity;
		this.serviceURL = serviceURL;
	}
	
	public GetSplashAdTask(WOFAFragment fragment, HTTPValues serviceURL){
		fragmentParent = fragment;
		this.serviceURL = serviceURL;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		HttpService client = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);
		// Expects the user id then the token as the first two strings; fewer throws outside the
		// try block.
		client.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID, params[0]);
		client.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN, params[1]);
		
		JSONObject jsonRes = null;
		
		try {
			client.execute(GeneralEnums.POST);
			String res = client.getResponse();
			Log.d("response", res);
			jsonRes = new JSONObject(res);
		} catch (Exception ex) {
            jsonRes = null;
        }
		return jsonRes;
	}
	
	@Override
	protected void onPostExecute(JSONObject json) {
		try{
            if (json != null){
            	int error = -1;
            	try{
            		// A missing or non-integer error field keeps error at -1 and is reported as
            		// unsuccessful; only an explicit 0 counts as success.
            		error = json.getInt(HTTPValues.VAR_IN_JSON_ERROR.getString());
            		if(error == 0 ){
            			notifySucess(json); 
            		}else{
            			notifyUnsuccess(json, error);
            		}
            	}catch (JSONException e) {
            		notifyUnsuccess(json, error);
				} catch (Exception e) {
					notifyUnsuccess(json, error);
				}
            }else{
            	notifyUnsuccess(json, -1);
            }
        }catch(Exception ex){
        }
	}
	
	private void notifySucess(JSONObject json){
		if(activityParent != null){
			activityParent.taskSucess(serviceURL, json);
		}else{
			if(fragmentParent!= null){
				fragmentParent.taskSucess(serviceURL, json);
			}
		}
	}
	
	private void notifyUnsuccess(JSONObject json, int error){
		if(activityParent != null){
			activityParent.taskUnsuccess(serviceURL, json, exception, error);
		}else{
			if(fragmentParent!= null){
				fragmentParent.taskUnsuccess(serviceURL, json, exception, error);
			}
		}
	} 
}
