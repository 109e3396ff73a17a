/*
 * Logs in as a guest by POSTing a device description, plus a device id when one is known, and
 * hands the parsed JSON reply to the owning activity or support fragment. A wait dialog titled
 * with the guest-login text is shown before the request and dismissed on the UI thread once it
 * finishes. Failures during the request are kept in the exception field, so taskUnsuccess receives
 * the cause together with error -1.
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

public class GuestLoginTask extends AsyncTask<String, Void, JSONObject> {

	HTTPValues serviceURL;
	WOFAActivity activityParent = null;
	WOFASupportFragment fragmentParent = null;
	Exception exception;
	WaitDialog dialog;
	
	public GuestLoginTask(WOFAActivity activity, HTTPValues serviceURL){
		activityParent = activity;
		this.serviceURL = serviceURL;
	}
	
	public GuestLoginTask(WOFASupportFragment fragment, HTTPValues serviceURL){
		fragmentParent = fragment;
		this.serviceURL = serviceURL;
	}
	
	@Override
	protected void onPreExecute() {
		dialog = new WaitDialog();
		// The activity owner wins when set; otherwise the fragment must already be attached, since
		// its host activity supplies both the string and the fragment manager.
		if(activityParent!= null){
			dialog.setTitleText(activityParent.getString(R.string.text_login_guest));
			dialog.show(activityParent.getFragmentManager(), "wait");
		}else{
			dialog.setTitleText(fragmentParent.getActivity().getString(R.string.text_login_guest));
			dialog.show(fragmentParent.getActivity().getFragmentManager(), "wait");
		}
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		// params[0] is the device id and may be empty, params[1] is the device description; both
		// must exist, and a null first entry would throw before the try block.
		HttpService client = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);
		// the device id is only sent when one is already known
		if(!params[0].isEmpty()){
			client.AddParam(HTTPValues.VAR_OUT_JSON_GUEST_LOGIN_DEVICE_ID, params[0]);
		}
		client.AddParam(HTTPValues.VAR_OUT_JSON_GUEST_LOGIN_DEVICE, params[1]);
		for (int i = 0 ; i < params.length ; i++ ){
			System.out.println("data to send " + params[i]);
		}
		JSONObject jsonRes = null;
		
		try {
			client.execute(GeneralEnums.POST);
			String res = client.getResponse();
			Log.d("response", res);
			jsonRes = new JSONObject(res);
		} catch (Exception ex) {
            jsonRes = null;
            // Recorded here on the background thread and read later by notifyUnsuccess on the UI
            // thread, which AsyncTask runs only after this method returns.
            exception = ex;
        }
		return jsonRes;
	}
	
	@Override
	protected void onPostExecute(JSONObject json) {
		try{
			if(dialog != null ){
				dialog.dismissAllowingStateLoss();
			}
            if (json == null){
            	notifyUnsuccess(json, -1);
            }else{
            	// -1 is kept when the reply lacks an integer error field, so such a reply still
            	// reaches taskUnsuccess.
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
