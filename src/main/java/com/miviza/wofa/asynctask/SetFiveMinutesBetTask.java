/*
 * Asks the server whether a five-minute bet is available for a player in a game, holding the
 * screen behind a wait dialog the user cannot cancel while the request runs. The reply is parsed
 * to JSON on the worker thread. On the main thread the dialog is dismissed and the result goes to
 * the owning activity's or fragment's taskSucess when the error field is 0, otherwise to
 * taskUnsuccess with that code and any stored exception.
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

public class SetFiveMinutesBetTask extends AsyncTask<String, Void, JSONObject>{

	WOFAActivity activityParent = null;
	WOFAFragment fragmentParent = null;

	Exception exception;
	HTTPValues serviceURL;
	WaitDialog dialog;

	public SetFiveMinutesBetTask(WOFAActivity activity,HTTPValues service){
		activityParent=activity;
		this.serviceURL = service;

	}

	public SetFiveMinutesBetTask(WOFAFragment fragment, HTTPValues service){
		fragmentParent=fragment;
		this.serviceURL = service;

	}
	
	@Override
	protected void onPreExecute() {

		dialog = new WaitDialog();
		// Not cancelable, so the back key cannot close the dialog while the check is pending; only
		// onPostExecute dismisses it.
		dialog.setCancelable(false);

		// A fragment owner must be attached, because the dialog title and fragment manager come
		// from its activity.
		if (activityParent != null) {
			dialog.setTitleText(activityParent
					.getString(R.string.text_checking_bet_5_mins_avaliable));
			dialog.show(activityParent.getFragmentManager(), "wait");
		} else {
			dialog.setTitleText(fragmentParent.getActivity().getString(
					R.string.text_checking_bet_5_mins_avaliable));
			dialog.show(fragmentParent.getActivity().getFragmentManager(),
					"wait");
		}
		
	}
	
	@Override
	protected JSONObject doInBackground(String... data) {
		HttpService srvc = new HttpService(serviceURL,GeneralEnums.RESPONSE_STRING);

		// Expects at least four strings: user id, token, player id, game id. Player comes before
		// game here, the reverse of the order in the bet-sending task.
		srvc.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID, data[0]);
		srvc.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN, data[1]);
		srvc.AddParam(HTTPValues.VAR_OUT_JSON_BET_5_MINS_PLAYER_ID, data[2]);
		srvc.AddParam(HTTPValues.VAR_OUT_JSON_BET_5_MINS_GAME_ID, data[3]);
		for (int i = 0; i < data.length; i++) {
			// the token (index 1) is masked
			System.out.println("data to send " + (i == 1 ? "***" : data[i]));
		}

		JSONObject responce = null;
		try {
			srvc.execute(GeneralEnums.POST);

			String res = srvc.getResponse();
			// Parsing happens before logging, so an unparsable body goes straight to the catch and
			// is not logged.
			responce = new JSONObject(res);
			Log.d("response", res);

		} catch (Exception e) {
			exception = e;
		}

		return responce;

	}
	
	@Override
	protected void onPostExecute(JSONObject responseJson) {
		
		try {
			// -1 is reported when the reply is null or its error field is missing or not an int.
			int errorVal = -1;

			// Dismissed before either callback, allowing state loss so it still works after the
			// owner's state has been saved.
			if (dialog != null)
				dialog.dismissAllowingStateLoss();
			if (responseJson == null) {

				notifyUnsuccess(responseJson, errorVal);
				return;
			}
			else{
				
				try {
					// Example: an error field of 0 calls taskSucess with the whole reply, while an
					// error field of 7 calls taskUnsuccess with errorval 7.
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
