/*
 * Registers a device for push messages by POSTing the user id, session token and push device id in
 * the background, with no wait dialog, and reports the parsed JSON reply to the owning activity or
 * fragment. Request or parse failures are stored in the exception field and surface through
 * taskUnsuccess with error -1, while a parsed reply is judged only by its integer error field.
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

public class RegisterDevicePushTask extends AsyncTask<String, Void, JSONObject> {

	HTTPValues serviceURL;
	WOFAActivity activityParent = null;
	WOFAFragment fragmentParent = null;
	Exception exception;
	WaitDialog dialog;
	
	public RegisterDevicePushTask(WOFAActivity activity, HTTPValues serviceURL){
		activityParent = activity;
		this.serviceURL = serviceURL;
	}
	
	public RegisterDevicePushTask(WOFAFragment fragment, HTTPValues serviceURL){
		fragmentParent = fragment;
		this.serviceURL = serviceURL;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		HttpService client = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);
		// Parameter names are passed as their string values here, and the three strings must
		// arrive in the order user id, token, push device id.
		client.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID.getString(), params[0]);
		client.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN.getString(), params[1]);
		client.AddParam(HTTPValues.VAR_OUT_JSON_PUSH_DEVICE_ID.getString(), params[2]);
		
		JSONObject jsonRes = null;
		
		try {
			client.execute(GeneralEnums.POST);
			String res = client.getResponse();
			Log.d("response", res);
			jsonRes = new JSONObject(res);
		} catch (Exception ex) {
            jsonRes = null;
            exception = ex;
        }
		return jsonRes;
	}
	
	@Override
	protected void onPostExecute(JSONObject json) {
		try{
            if (json == null){
            	// Reached when doInBackground caught a failure; the stored exception travels with
            	// this call.
            	notifyUnsuccess(json, -1);
            }else{
            	int error = -1;
            	try{
            		// For instance an error value of 0 leads to taskSucess, any other integer to
            		// taskUnsuccess with that value, and a missing field to taskUnsuccess with -1.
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
