/*
 * Posts a bet to the server on a background thread and reports the JSON reply to whichever owner
 * started the task, an activity or a fragment. onPreExecute shows a wait dialog. doInBackground
 * sends the user, token, game, player and bets fields and parses the reply. onPostExecute
 * dismisses the dialog and routes the result to taskSucess or taskUnsuccess. A failure on the
 * worker thread is kept in the exception field so the unsuccess callback can pass it on.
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

/***************************************************
 * 
 * This task is used to send a bet to server in certain game
 * <p/>
 * Extends 'AsyncTask' of Android
 * 
 ***************************************************/
public class SendBetTask extends AsyncTask<String, Void, JSONObject> {

	/**
	 * Only one of the two owners is set, by whichever constructor ran, and the notify methods try
	 * the activity first.
	 */
	WOFAActivity activityParent = null;
	WOFAFragment fragmentParent = null;

	/**
	 * Set on the worker thread in doInBackground and read afterwards in onPostExecute; it stays
	 * null when the request and the parse both succeed.
	 */
	Exception exception;
	HTTPValues serviceURL;
	WaitDialog dialog;

	public SendBetTask(WOFAActivity activity,HTTPValues service) {
		this.activityParent = activity;
		this.serviceURL = service;
	}

	public SendBetTask(WOFAFragment fragment, HTTPValues service) {
		this.fragmentParent = fragment;
		this.serviceURL = service;

	}

	@Override
	protected void onPreExecute() {
		dialog = new WaitDialog();

		// The fragment branch goes through getActivity(), so the fragment must be attached when
		// the task is executed.
		if (activityParent != null) {
			dialog.setTitleText(activityParent
					.getString(R.string.text_sending_bet));
			dialog.show(activityParent.getFragmentManager(), "wait");
		} else {
			dialog.setTitleText(fragmentParent.getActivity().getString(
					R.string.text_sending_bet));
			dialog.show(fragmentParent.getActivity().getFragmentManager(),
					"wait");
		}
	}

	@Override
	protected JSONObject doInBackground(String... data) {
		HttpService srvc = new HttpService(serviceURL,GeneralEnums.RESPONSE_STRING);
		
		// data must hold at least five strings in this order: user id, token, game id, player id,
		// bets. A shorter array fails here, outside the try, so no callback runs.
		srvc.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID, data[0]);
		srvc.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN, data[1]);
		srvc.AddParam(HTTPValues.VAR_OUT_JSON_BET_GAME_ID, data[2]);
		srvc.AddParam(HTTPValues.VAR_OUT_JSON_BET_PLAYER_ID, data[3]);
		srvc.AddParam(HTTPValues.VAR_OUT_JSON_BET_BETS, data[4]);
		for (int i = 0; i < data.length; i++) {
			// the token (index 1) is masked
			System.out.println("data to send " + (i == 1 ? "***" : data[i]));
		}

		JSONObject responce = null;
		try {
			// Any failure from the request or from parsing leaves responce null and stores the
			// cause, which onPostExecute turns into an unsuccess call.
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
			// -1 means no error field was read: it is what taskUnsuccess receives when the
			// response is null or the field cannot be read as an int.
			int errorVal = -1;

			// The dialog is dismissed before dispatch, so the owner's callbacks run with it gone;
			// allowing state loss keeps the dismissal from failing if the owner's state was
			// already saved.
			if (dialog != null)
				dialog.dismissAllowingStateLoss();
			if (responseJson == null) {

				notifyUnsuccess(responseJson, errorVal);
				return;
			}

			try {
				// Only an error field of 0 counts as success. Any other value, e.g. 3, is passed
				// on as errorval 3, while a missing field throws JSONException and sends -1.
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

	/**
	 * Both notifiers do nothing when neither owner is set.
	 */
	private void notifyUnsuccess(JSONObject responseJson, int errorval) {
		if (activityParent != null)
			activityParent.taskUnsuccess(serviceURL, responseJson, exception,
					errorval);
		else if (fragmentParent != null)
			fragmentParent.taskUnsuccess(serviceURL, responseJson, exception,
					errorval);
	}

}
