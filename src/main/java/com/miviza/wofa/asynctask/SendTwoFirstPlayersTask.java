/*
 * Sends the user's two initial picks (data[2] under the bronze field, data[3] under the silver
 * field) to the server on a background thread and hands the JSON reply to the owning activity or
 * fragment. A wait dialog is shown before the request and dismissed before the result is
 * dispatched. A reply whose error field is 0 goes to taskSucess. Every other outcome goes to
 * taskUnsuccess, together with any exception caught on the worker thread.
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

public class SendTwoFirstPlayersTask extends AsyncTask<String, Void, JSONObject>{

	
	/**
	 * Exactly one owner is set by the chosen constructor; the notify methods check the activity
	 * before the fragment.
	 */
	WOFAActivity activityParent = null;
	WOFAFragment fragmentParent = null;

	/**
	 * Written in doInBackground when the request or parse throws, then handed to taskUnsuccess; it
	 * is null otherwise.
	 */
	Exception exception;
	HTTPValues serviceURL;
	WaitDialog dialog;

	public SendTwoFirstPlayersTask(WOFAActivity activity,HTTPValues service){
		activityParent=activity;
		this.serviceURL = service;

	}

	public SendTwoFirstPlayersTask(WOFAFragment fragment, HTTPValues service){
		fragmentParent=fragment;
		this.serviceURL = service;
	}
	
	@Override
	protected void onPreExecute() {
		dialog = new WaitDialog();

		// When started from a fragment, the fragment must be attached, since its activity supplies
		// both the title string and the fragment manager.
		if (activityParent != null) {
			dialog.setTitleText(activityParent
					.getString(R.string.text_register_two_first));
			dialog.show(activityParent.getFragmentManager(), "wait");
		} else {
			dialog.setTitleText(fragmentParent.getActivity().getString(
					R.string.text_register_two_first));
			dialog.show(fragmentParent.getActivity().getFragmentManager(),
					"wait");
		}
	}
	@Override
	protected JSONObject doInBackground(String... data) {
		HttpService srvc = new HttpService(serviceURL,GeneralEnums.RESPONSE_STRING);

		// Expects at least four strings: user id, token, bronze value, silver value. Missing
		// entries throw before the try, so no callback is made.
		srvc.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID, data[0]);
		srvc.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN, data[1]);
		srvc.AddParam(HTTPValues.VAR_OUT_JSON_INITIAL_BRONZE, data[2]);
		srvc.AddParam(HTTPValues.VAR_OUT_JSON_INITIAL_SILVER, data[3]);
		for (int i = 0; i < data.length; i++) {
			// the token (index 1) is masked
			System.out.println("data to send " + (i == 1 ? "***" : data[i]));
		}

		JSONObject responce = null;
		// A network or parse failure is caught here, so the task returns null instead of throwing.
		try {
			srvc.execute(GeneralEnums.POST);

			String res = srvc.getResponse();
			Log.d("response", res);
			responce = new JSONObject(res);

		} catch (Exception e) {
			exception = e;
		}

		return responce;
	}

	@Override
	protected void onPostExecute(JSONObject responseJson) {
		try {
			// Stays -1 unless an int error field is read; a null reply therefore reports -1.
			int errorVal = -1;

			// Dismissing before notifying keeps the dialog from outliving the task, even if the
			// owner's state is already saved.
			if (dialog != null)
				dialog.dismissAllowingStateLoss();
			if (responseJson == null) {

				notifyUnsuccess(responseJson, errorVal);
				return;
			}

			try {
				// For example, {error: 0} leads to taskSucess, {error: 5} to taskUnsuccess with 5,
				// and a reply lacking the field to taskUnsuccess with -1.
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
		} catch (Exception e) {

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
