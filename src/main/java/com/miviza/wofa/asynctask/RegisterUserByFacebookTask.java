/*
 * Registers a user from Facebook account details by POSTing nine values in the background behind a
 * non-cancelable wait dialog, then passes the parsed JSON reply to the owning activity or support
 * fragment. onPreExecute shows the dialog, doInBackground sends the request and parses the reply,
 * and onPostExecute dismisses the dialog before choosing taskSucess or taskUnsuccess from the
 * reply's integer error field. Failures are kept in the exception field for the unsuccessful
 * callback.
 */
package com.miviza.wofa.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.fragment.dialog.WaitDialog;
import com.miviza.wofa.services.http.HttpService;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserByFacebookTask extends AsyncTask<String, Void, JSONObject> {

	HTTPValues serviceURL;
	WOFAActivity activityParent = null;
	Exception exception;
	WaitDialog dialog;
	WOFASupportFragment fragmentSupportParent = null;
	
	public RegisterUserByFacebookTask(WOFAActivity activity, HTTPValues serviceURL){
		activityParent = activity;
		this.serviceURL = serviceURL;
	}
	
	public RegisterUserByFacebookTask(WOFASupportFragment fragment, HTTPValues serviceURL){
		fragmentSupportParent = fragment;
		this.serviceURL = serviceURL;
	}
	
	@Override
	protected void onPreExecute() {
		dialog = new WaitDialog();
		if(activityParent!= null){
			dialog.setTitleText(activityParent.getString(R.string.text_facebook_registering));
			dialog.show(activityParent.getFragmentManager(), "wait");
		}else{
			dialog.setTitleText(fragmentSupportParent.getActivity().getString(R.string.text_facebook_registering));
			dialog.show(fragmentSupportParent.getActivity().getFragmentManager(), "wait");
		}
		dialog.setCancelable(false);
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		// Requires nine strings in this order: device id, device token, Facebook id, access token,
		// first name, last name, email, device version and the selected login account; fewer
		// throws before the try block.
		HttpService client = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);
		client.AddParam(HTTPValues.VAR_OUT_JSON_DEVICE_ID, params[0]);
		client.AddParam(HTTPValues.VAR_OUT_JSON_DEVICE_TOKEN, params[1]);
		client.AddParam(HTTPValues.VAR_OUT_JSON_FB_ID, params[2]);
		client.AddParam(HTTPValues.VAR_OUT_JSON_FB_ACCESS_TOKEN, params[3]);
		client.AddParam(HTTPValues.VAR_OUT_JSON_FB_FIRST_NAME, params[4]);
		client.AddParam(HTTPValues.VAR_OUT_JSON_FB_LAST_NAME, params[5]);
    	client.AddParam(HTTPValues.VAR_OUT_JSON_FB_EMAIL, params[6]);
		client.AddParam(HTTPValues.VAR_OUT_JSON_DEVICE_VERSION, params[7]);
		client.AddParam(HTTPValues.VAR_OUT_JSON_LOGIN_ACCOUNT_SELECTED, params[8]);
		
		JSONObject jsonRes = null;
		
		try {
			client.execute(GeneralEnums.POST);
			String res = client.getResponse();
			// Parsing comes before the log call, so a reply that is not valid JSON is never logged
			// and goes straight to the catch.
			jsonRes = new JSONObject(res);
			Log.d("response", res);
			
		} catch (Exception ex) {
            jsonRes = null;
            exception = ex;
        }
		return jsonRes;
	}
	
	@Override
	protected void onPostExecute(JSONObject json) {
		try{
			// Dismissing while allowing state loss lets the dialog close even if the host has
			// already saved its state.
			if(dialog != null ){
				dialog.dismissAllowingStateLoss();
			}
            if (json == null){
            	notifyUnsuccess(json, -1);
            }else{
            	// -1 remains when the error field is absent or not an integer.
            	int error = -1;
            	try{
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
		// Returning early makes the activity owner take precedence, so at most one callback runs.
		if(activityParent != null){
			activityParent.taskSucess(serviceURL, json);
			return;
		}
		if(fragmentSupportParent!= null){
			fragmentSupportParent.taskSucess(serviceURL, json);
		}
	}
	
	private void notifyUnsuccess(JSONObject json, int error){
		if(activityParent != null){
			activityParent.taskUnsuccess(serviceURL, json, exception,error);
			return;
		}
		if(fragmentSupportParent!= null){
			fragmentSupportParent.taskUnsuccess(serviceURL, json, exception,error);
		}
	} 
}
