/*
 * Downloads the players that can be bought in the Make Offer flow while a non-cancelable wait
 * dialog is shown, and reports the outcome to whichever owner built the task. onPreExecute shows
 * the dialog, doInBackground posts the user id and token and parses the reply into a JSONObject,
 * and onPostExecute dismisses the dialog and routes on the reply's error field. A field equal to 0
 * goes to taskSucess; a non-zero code, an unreadable field or a failed request goes to
 * taskUnsuccess.
 */
package com.miviza.wofa.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.fragment.dialog.WaitDialog;
import com.miviza.wofa.services.http.HttpService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to download players for buy in the Make Offer
 *
 */
public class DownloadBuyablePlayersTask extends AsyncTask<String, Void, JSONObject> {

	/**
	 * Only one of the two owners is set, depending on which constructor ran; the notify methods
	 * check the activity first.
	 */
	WOFAActivity activityParent = null;
	WOFASupportFragment fragmentParent = null;

	HTTPValues serviceURL;
	/**
	 * Set only when the request or the parsing throws, then handed to taskUnsuccess; it stays null
	 * for a reply that parsed but carried a non-zero error code.
	 */
	Exception exception;
	WaitDialog dialog;

	/**
	 * Used as the dialog title, so setTitle has to be called before execute or the title is null.
	 */
	String title;

	public DownloadBuyablePlayersTask(WOFAActivity activityParent, HTTPValues service) {
		this.activityParent = activityParent;
		this.serviceURL = service;
	}

	public DownloadBuyablePlayersTask(WOFASupportFragment fragmentParent, HTTPValues service) {
		this.fragmentParent = fragmentParent;
		this.serviceURL = service;
	}

	public void setTitle(String text) {
		this.title = text;
	}

	@Override
	protected void onPreExecute() {
		dialog = new WaitDialog();		
		// Without an activity, fragmentParent must be attached, because its getActivity() supplies
		// the fragment manager.
		if(activityParent != null){			
			dialog.setTitleText(title);
			dialog.show(activityParent.getFragmentManager(), "wait");
		}
		else{			
			dialog.setTitleText(title);
			dialog.show(fragmentParent.getActivity().getFragmentManager(), "wait");
		}
		dialog.setCancelable(false);
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject responseJSON = null;

		HttpService service = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);
		// Callers pass at least two strings, user id first and token second; with fewer this
		// throws before the request, outside the try below.
		service.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID.getString(), params[0]);
		service.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN.getString(), params[1]);

		for(int i=0; i<params.length; i++) {
			// the session token is not written to the log
			System.out.println ("data to send " + (i == 1 ? "****" : params[i]));
		}		

		try {
			service.execute(GeneralEnums.POST);

			String response = service.getResponse();

			// A reply that is not valid JSON throws here, so null is returned and onPostExecute
			// treats it as a connection failure.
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
			// dismissAllowingStateLoss closes the dialog even if the owner's state was already
			// saved, where plain dismiss would throw.
			if(dialog!=null)
				dialog.dismissAllowingStateLoss();

			// -1 means no server code was read; for example a reply whose error field holds 3
			// reaches taskUnsuccess with 3, while a failed request reaches it with -1 and the
			// stored exception.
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
