/*
 * Downloads the players the user already owns and reports the parsed reply to the owning activity
 * or fragment, optionally behind a wait dialog. The dialogActivate flag, on by default, is read in
 * onPreExecute to decide whether to show the dialog and in onPostExecute to decide whether to
 * dismiss it. doInBackground posts the user id and token, and onPostExecute sends a reply whose
 * error field is 0 to taskSucess and anything else to taskUnsuccess.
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

/**
 * Task to download my players that I already bought
 *
 */
public class DownloadMyPlayersTask extends AsyncTask<String, Void, JSONObject> {
	WOFAActivity activityParent = null;
	WOFASupportFragment fragmentParent = null;
	
	HTTPValues serviceURL;
	Exception exception;
	WaitDialog dialog;
	/**
	 * Must be set before execute, since both the show and the dismiss steps read it.
	 */
	boolean dialogActivate = true;
	
	public DownloadMyPlayersTask(WOFAActivity activityParent, HTTPValues service) {
		this.activityParent = activityParent;
		this.serviceURL = service;
	}
	
	public DownloadMyPlayersTask(WOFASupportFragment fragmentParent, HTTPValues service) {
		this.fragmentParent = fragmentParent;
		this.serviceURL = service;
	}

	@Override
	protected void onPreExecute() {
		// When the flag is off, dialog stays null and onPostExecute skips dismissing.
		if(dialogActivate) {
			dialog = new WaitDialog();
			dialog.setCancelable(false);

			if(activityParent!= null) {
				dialog.setTitleText(activityParent.getString(R.string.text_loading_your_players));
				dialog.show(activityParent.getFragmentManager(), "wait");
			}
			else {
				// With no activity owner the fragment must be attached; getActivity() supplies
				// both the title string and the fragment manager.
				dialog.setTitleText(fragmentParent.getActivity().getString(R.string.text_loading_your_players));
				dialog.show(fragmentParent.getActivity().getFragmentManager(), "wait");
			}
		}
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject responseJSON = null;

		HttpService service = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);
		// params[0] is the user id and params[1] the token; fewer than two strings throws here
		// before any request.
		service.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID.getString(), params[0]);
		service.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN.getString(), params[1]);

		for(int i=0; i<params.length; i++) {
			// the session token is not written to the log
			System.out.println ("data to send " + (i == 1 ? "****" : params[i]));		
		}	

		try {
			service.execute(GeneralEnums.POST);

			String response = service.getResponse();
			Log.d("response", response);
			
			// Invalid JSON throws here, so the method returns null and the failure is reported
			// with the stored exception.
			responseJSON = new JSONObject(response);

			

		} catch (Exception exc) {
			this.exception = exc;
			Log.e("exception in task thread", exc.toString());
		}

		return responseJSON;
	}
	
	@Override
	protected void onPostExecute(JSONObject responseJson) {
		try {
			// The dialog null check covers the case where the flag was on but the dialog was never
			// created.
			if(dialogActivate && dialog!=null)
				dialog.dismissAllowingStateLoss();
			
			// -1 is reported when no server code was read, e.g. a timed-out request; a reply with
			// error field 5 reports 5.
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
	 * Activity owner is preferred; when neither owner is set the result is dropped.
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

	/**
	 * Call before execute; switching it off later leaves a shown dialog undismissed because
	 * onPostExecute checks the flag again.
	 */
	public void setDialogActivate(boolean dialogActivate) {
		this.dialogActivate = dialogActivate;
	}

	public boolean isDialogActivate() {
		return dialogActivate;
	}
}
