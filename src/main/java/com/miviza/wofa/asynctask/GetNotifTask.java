/*
 * Fetches notifications by POSTing a user id and token to the configured service in the
 * background, then reports the parsed JSON reply to whichever owner, activity or fragment, built
 * the task. onPreExecute can show a non-cancelable wait dialog, doInBackground sends the request
 * and parses the reply, and onPostExecute closes the dialog and routes the result to taskSucess or
 * taskUnsuccess. Both the pre and post steps read the dialog flag, so set it before execute and
 * leave it unchanged until the task completes.
 */
package com.miviza.wofa.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFAFragment;
import com.miviza.wofa.fragment.dialog.WaitDialog;
import com.miviza.wofa.services.http.HttpService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNotifTask extends AsyncTask<String, Void, JSONObject> {

	HTTPValues serviceURL;
	WOFAActivity activityParent = null;
	WOFAFragment fragmentParent = null;
	Exception exception;
	WaitDialog dialog;
	boolean dialogActivate = true;
	
	public GetNotifTask(WOFAActivity activity, HTTPValues serviceURL){
		activityParent = activity;
		this.serviceURL = serviceURL;
	}
	
	public GetNotifTask(WOFAFragment fragment, HTTPValues serviceURL){
		fragmentParent = fragment;
		this.serviceURL = serviceURL;
	}
	
	@Override
	protected void onPreExecute() {
		// When the flag is off no dialog is created, and onPostExecute skips dismissal because it
		// checks the same flag.
		if(dialogActivate){
			dialog = new WaitDialog();
			if(activityParent!= null){
				dialog.setTitleText(activityParent.getString(R.string.text_getting_notif));
				dialog.show(activityParent.getFragmentManager(), "wait");
			}else{
				dialog.setTitleText(fragmentParent.getActivity().getString(R.string.text_getting_notif));
				dialog.show(fragmentParent.getActivity().getFragmentManager(), "wait");
			}
			dialog.setCancelable(false);
		}
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		// Expects at least two strings, the user id then the token; fewer throws here, before the
		// try block, so that failure never becomes a null result.
		HttpService client = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);
		client.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID, params[0]);
		client.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN, params[1]);
		
		JSONObject jsonRes = null;
		
		try {
			client.execute(GeneralEnums.POST);
			String res = client.getResponse();
			Log.d("response", res);
			jsonRes = new JSONObject(res);
		} catch (IOException ex) {
			Log.e("error", ex.getMessage() != null ? ex.getMessage() : "no desc");
            jsonRes = null;
        } catch (JSONException e) {
        	e.printStackTrace();
        	jsonRes = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonRes = null;
		}
		return jsonRes;
	}
	
	@Override
	protected void onPostExecute(JSONObject json) {
		try{
			if(dialogActivate){
				if(dialog != null ){
					dialog.dismissAllowingStateLoss();
				}
			}
            // A null result stands for any request or parse failure in doInBackground and is
            // reported with error -1.
            if (json == null){
            	notifyUnsuccess(json, -1);
            }else{
            	// Starts at -1 so a reply lacking an integer error field is reported as -1; for
            	// example a value of 0 goes to taskSucess while 5 goes to taskUnsuccess with 5.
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
	
	public boolean isDialogActivate() {
		return dialogActivate;
	}

	public void setDialogActivate(boolean dialogActivate) {
		this.dialogActivate = dialogActivate;
	} 
}
