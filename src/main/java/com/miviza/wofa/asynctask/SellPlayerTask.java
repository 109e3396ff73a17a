/*
 * Sells a player by POSTing the user id, token and player id in the background while a wait dialog
 * titled with the selling text is shown, then reports the parsed JSON reply to the owning activity
 * or fragment. Request or parse failures turn into a null result with the cause kept in the
 * exception field, and onPostExecute dismisses the dialog before routing the outcome.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SellPlayerTask extends AsyncTask<String, Void, JSONObject> {

	HTTPValues serviceURL;
	WOFAActivity activityParent = null;
	WOFAFragment fragmentParent = null;
	Exception exception;
	WaitDialog dialog;
	
	public SellPlayerTask(WOFAActivity activity, HTTPValues serviceURL){
		activityParent = activity;
		this.serviceURL = serviceURL;
	}
	
	public SellPlayerTask(WOFAFragment fragment, HTTPValues serviceURL){
		fragmentParent = fragment;
		this.serviceURL = serviceURL;
	}
	
	@Override
	protected void onPreExecute() {
		dialog = new WaitDialog();
		// Uses the activity when it owns the task, otherwise the fragment's host activity, which
		// must be attached when execute is called.
		if(activityParent!= null){
			dialog.setTitleText(activityParent.getString(R.string.text_selling_player));
			dialog.show(activityParent.getFragmentManager(), "wait");
		}else{
			dialog.setTitleText(fragmentParent.getActivity().getString(R.string.text_selling_player));
			dialog.show(fragmentParent.getActivity().getFragmentManager(), "wait");
		}
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		HttpService client = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);
		// The three strings must arrive as user id, token, then player id; parameter names are
		// passed as their string values.
		client.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID.getString(), params[0]);
		client.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN.getString(), params[1]);
		client.AddParam(HTTPValues.VAR_OUT_SELL_PLAYER_ID.getString(), params[2]);
		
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
			if(dialog != null ){
				// The dialog is checked for null because onPreExecute is the only place that
				// creates it.
				dialog.dismissAllowingStateLoss();
			}
            if (json == null){
            	notifyUnsuccess(json, -1);
            }else{
            	// Example: a reply whose error field holds 0 calls taskSucess; one holding 2 calls
            	// taskUnsuccess with 2; a reply without the field calls it with -1.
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
}
